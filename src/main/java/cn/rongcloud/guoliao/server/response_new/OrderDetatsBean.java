package cn.rongcloud.guoliao.server.response_new;

/**
 * Response wrapper: a status code ("000000" = success), a message and the card an order used.
 */
public class OrderDetatsBean {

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

    /** The card's number and bank name; both empty for an order paid from the balance. */
    public static class DataBean {
        private String cardNo;
        private String cardName;

        public String getCardNo() {
            return cardNo;
        }

        public String getCardName() {
            return cardName;
        }
    }
}
