package cn.rongcloud.guoliao.server.response_new;

import java.util.List;

import cn.rongcloud.guoliao.bean.AddFriendsBean;

/**
 * The friend requests' reply: a status code ("000000" = success), a message and the requests.
 */
public class GetNewFriendsReponse {

    private String code;
    private String msg;
    private List<AddFriendsBean> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /** The pending friend requests, oldest first. */
    public List<AddFriendsBean> getData() {
        return data;
    }
}
