package cn.rongcloud.guoliao.server.response_new;

import cn.rongcloud.guoliao.bean.GroupMemberBean;

import java.util.List;

/**
 * The current user's groups: a status code, a message, and one entry per group in data.
 */
public class GroupListReponse {

    private String code;
    private String msg;
    private List<GroupMemberBean> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<GroupMemberBean> getData() {
        return data;
    }
}
