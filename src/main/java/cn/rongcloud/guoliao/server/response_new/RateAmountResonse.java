package cn.rongcloud.guoliao.server.response_new;

/**
 * Response wrapper: a status code ("000000" = success), a message and the smallest withdrawal.
 */
public class RateAmountResonse {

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

    public static class DataBean {
        /** In fen. */
        private long minCashAmount;

        public long getMinCashAmount() {
            return minCashAmount;
        }
    }
}
