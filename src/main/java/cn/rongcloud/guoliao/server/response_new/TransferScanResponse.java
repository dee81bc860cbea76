package cn.rongcloud.guoliao.server.response_new;

/**
 * Response wrapper: a status code ("000000" = success), a message and the payee of a scanned
 * transfer code.
 */
public class TransferScanResponse {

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

    @Override
    public String toString() {
        return "TransferScanResponse{code='" + code + "', msg='" + msg + "'}";
    }

    /** The payee; amount in fen (0 = the payer chooses); avatar as a full URL. */
    public static class DataBean {
        private String userNo;
        private String nickName;
        private String avatar;
        private String remark;
        private long amount;

        public String getUserNo() {
            return userNo;
        }

        public String getNickName() {
            return nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getRemark() {
            return remark;
        }

        public long getAmount() {
            return amount;
        }
    }
}
