package cn.rongcloud.guoliao.bean;

/**
 * A preset recharge amount (in yuan) and its unit.
 */
public class RechargeBean {
    private final int amount;
    private final String unit;

    public RechargeBean(int amount, String unit) {
        this.amount = amount;
        this.unit = unit;
    }

    public int getAmount() {
        return amount;
    }

    public String getUnit() {
        return unit;
    }
}
