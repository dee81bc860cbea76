package cn.rongcloud.guoliao.bean;

/**
 * A phone contact as the server's contact match reports it (GetContactsReponse): the number as it
 * was sent, status 1 when an account has it (0 when none), and that account's number.
 */
public class ContentssBean {
    private String mobile;
    private int status;
    private String userNo;

    public String getMobile() {
        return mobile;
    }

    public int getStatus() {
        return status;
    }

    public String getUserNo() {
        return userNo;
    }
}
