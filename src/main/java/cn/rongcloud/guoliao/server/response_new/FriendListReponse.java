package cn.rongcloud.guoliao.server.response_new;

import java.util.List;

import cn.rongcloud.guoliao.bean.Friend;

/**
 * Response wrapper: a status code ("000000" = success), a message and the user's friends.
 */
public class FriendListReponse {

    private String code;
    private String msg;
    private List<Friend> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Friend> getData() {
        return data;
    }
}
