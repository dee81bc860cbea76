package cn.rongcloud.guoliao.server.request_new;

/**
 * Request body for a receive-money QR code; amount is in fen as text ("0.0" = payer chooses).
 */
public class PaymentCodeBean {

    private String amount;
    private String deviceId;
    private int deviceType;
    private String remark;
    private String userNo;

    public PaymentCodeBean(String amount, String deviceId, int deviceType, String remark, String userNo) {
        this.amount = amount;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.remark = remark;
        this.userNo = userNo;
    }
}
