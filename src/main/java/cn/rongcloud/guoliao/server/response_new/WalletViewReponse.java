package cn.rongcloud.guoliao.server.response_new;

/**
 * Response wrapper: a status code ("000000" = success), a message and the wallet's state.
 */
public class WalletViewReponse {

    private String code;
    private String msg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /** walletStatus 1 = frozen; balance in fen; hasBindCard and hasPayPass are 0 or 1. */
    public static class DataBean {
        private int walletStatus;
        private long balance;
        private int hasBindCard;
        private int hasPayPass;

        public int getWalletStatus() {
            return walletStatus;
        }

        public long getBalance() {
            return balance;
        }

        public int getHasBindCard() {
            return hasBindCard;
        }

        public int getHasPayPass() {
            return hasPayPass;
        }
    }
}
