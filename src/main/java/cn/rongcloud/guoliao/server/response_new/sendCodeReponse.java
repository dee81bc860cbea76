package cn.rongcloud.guoliao.server.response_new;

/**
 * Answer to an SMS code request: a status code ("000000" = sent) and a message.
 */
public class sendCodeReponse {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
