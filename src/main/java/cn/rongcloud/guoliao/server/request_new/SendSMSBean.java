package cn.rongcloud.guoliao.server.request_new;

/**
 * Request body for sending an SMS code. type: 0 register, 1 new-device login, 2 reset password.
 */
public class SendSMSBean {

    private String mobile;
    private int type;

    public SendSMSBean(String mobile, int type) {
        this.mobile = mobile;
        this.type = type;
    }
}
