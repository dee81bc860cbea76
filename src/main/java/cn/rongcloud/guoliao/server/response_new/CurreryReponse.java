package cn.rongcloud.guoliao.server.response_new;

/**
 * The common response: a status code ("000000" = success), a message, and a plain text data
 * value (a validation token, a new id, or nothing).
 */
public class CurreryReponse {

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
        return "CurreryReponse{code='" + code + "', msg='" + msg + "', data='" + data + "'}";
    }
}
