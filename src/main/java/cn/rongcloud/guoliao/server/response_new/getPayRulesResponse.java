/*
 * Wraps a pay-rules reply as a String code, a message and a DataBean of limits. The limits cover
 * withdrawal, recharge, transfer and red-pack amounts, plus a cash rate and a channel account.
 * Every field is a plain value with a getter and setter. Nothing here checks ranges or relations
 * between the limits.
 */
package cn.rongcloud.guoliao.server.response_new;

public class getPayRulesResponse {

    private String code;
    private String msg;
    /**
     * Can be null when no data object was set, so callers should check it before reading limits.
     */
    private DataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Field declarations are mixed in among the accessors, so scan the whole class when adding a
     * field. The comments marked 分 mean the values are in fen, where 100 equals one yuan. For
     * example, minDefrayFee 150 means 1.50 yuan.
     */
    public static class DataBean {
        private long perCashAmount;//  提现手续费，单位：分
        private long maxDayCashAmount;// 单日提现最大值
        /**
         * A count of withdrawals, not an amount.
         */
        private long maxDayCount;//     单日提现最大次数
        private long perMinCashAmount;//最小提现金额
        private long rechargeOnceLimit;//         单次充值上限
        private long rechargeOnceMin;// 单次充值下限
        private long transferAccountsMax;// 转账单笔最大 单位分

        public long getTransferAccountsMax() {
            return transferAccountsMax;
        }

        public void setTransferAccountsMax(long transferAccountsMax) {
            this.transferAccountsMax = transferAccountsMax;
        }

        /**
         * Unlike transferAccountsMax, this is an int, and its getter name has no "s". Keep both in
         * mind when comparing it with the max or renaming it.
         */
        public int getTransferAccountMin() {
            return transferAccountMin;
        }

        public void setTransferAccountMin(int transferAccountMin) {
            this.transferAccountMin = transferAccountMin;
        }

        private int transferAccountMin;//转账单笔最小 单位分
        private long rechargeDayLimit;//         单日最大充值

        /**
         * Free-form string. Nothing in this class gives it a format.
         */
        private String channelAccount;

        public long getPerCashAmount() {
            return perCashAmount;
        }

        public void setPerCashAmount(long perCashAmount) {
            this.perCashAmount = perCashAmount;
        }

        public long getMaxDayCashAmount() {
            return maxDayCashAmount;
        }

        public void setMaxDayCashAmount(long maxDayCashAmount) {
            this.maxDayCashAmount = maxDayCashAmount;
        }

        public long getMaxDayCount() {
            return maxDayCount;
        }

        public void setMaxDayCount(long maxDayCount) {
            this.maxDayCount = maxDayCount;
        }

        public long getPerMinCashAmount() {
            return perMinCashAmount;
        }

        public void setPerMinCashAmount(long perMinCashAmount) {
            this.perMinCashAmount = perMinCashAmount;
        }

        public long getRechargeOnceLimit() {
            return rechargeOnceLimit;
        }

        public void setRechargeOnceLimit(long rechargeOnceLimit) {
            this.rechargeOnceLimit = rechargeOnceLimit;
        }

        public long getRechargeOnceMin() {
            return rechargeOnceMin;
        }

        public void setRechargeOnceMin(long rechargeOnceMin) {
            this.rechargeOnceMin = rechargeOnceMin;
        }

        public long getRechargeDayLimit() {
            return rechargeDayLimit;
        }

        public void setRechargeDayLimit(long rechargeDayLimit) {
            this.rechargeDayLimit = rechargeDayLimit;
        }

        public String getChannelAccount() {
            return channelAccount;
        }

        public void setChannelAccount(String channelAccount) {
            this.channelAccount = channelAccount;
        }

        /**
         * A double with no stated unit or scale, unlike the amounts stored as long.
         */
        public double getCashRate() {
            return cashRate;
        }

        public void setCashRate(double cashRate) {
            this.cashRate = cashRate;
        }

        public long getMinDefrayFee() {
            return minDefrayFee;
        }

        public void setMinDefrayFee(long minDefrayFee) {
            this.minDefrayFee = minDefrayFee;
        }

        public long getRedPackMax() {
            return redPackMax;
        }

        public void setRedPackMax(long redPackMax) {
            this.redPackMax = redPackMax;
        }

        private double cashRate;
        private long minDefrayFee;//最低收费金额 单位分
        /**
         * The Chinese label says payment amount limit, and no unit is given for it.
         */
        private long redPackMax;//    支付金额限制
    }
}
