package cn.rongcloud.guoliao.server.response_new;

import cn.rongcloud.guoliao.bean.FriendsBean;

/**
 * The user search's reply: a status code ("000000" = success), a message and the user found.
 */
public class GetSearchReponse {

    private String code;
    private String msg;
    private FriendsBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /** The user found, or null when nobody has that account or phone. */
    public FriendsBean getData() {
        return data;
    }
}
