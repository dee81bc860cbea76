package cn.rongcloud.guoliao.server.response_new;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.guoliao.bean.GroupMemberBean;

/**
 * Response wrapper: a status code ("000000" = success), a message and a group's details.
 */
public class GetGroupMemberReponse {

    private String code;
    private String msg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /** The group's members (an ArrayList: callers remove from it and pass it in intents). */
    public static class DataBean {
        private ArrayList<GroupMemberBean> groupMembers;

        public List<GroupMemberBean> getGroupMembers() {
            return groupMembers;
        }
    }
}
