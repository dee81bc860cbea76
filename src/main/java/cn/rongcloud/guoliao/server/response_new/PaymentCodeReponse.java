package cn.rongcloud.guoliao.server.response_new;

/**
 * Response wrapper: a status code ("000000" = success), a message and the text of a receive code
 * (what its QR code holds).
 */
public class PaymentCodeReponse {

    private String code;
    private String msg;
    private String data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "PaymentCodeReponse{code='" + code + "', msg='" + msg + "', data='" + data + "'}";
    }
}
