package cn.rongcloud.guoliao.server.response_new;

/**
 * Response wrapper: a status code ("000000" = success), a message and the id of the card-binding
 * application.
 */
public class BindAppleyReponse {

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
}
