package cn.rongcloud.guoliao.server.response_new;

import java.util.List;

/**
 * Response wrapper: a status code ("000000" = success), a message and the service accounts.
 */
public class GetAssistantReponse {

    private String code;
    private String msg;
    private List<String> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /** The service accounts' numbers. */
    public List<String> getData() {
        return data;
    }
}
