/*
 * JSON reply listing group members, with a code and msg; toString reports only the status and
 * leaves the member list out.
 */
package cn.rongcloud.guoliao.server.response_new;

import java.util.ArrayList;

import cn.rongcloud.guoliao.bean.GroupMemberBean;

/**
 * A group's members inactive in the asked period.
 */
public class ActivityMembersResponse {

    private String code;
    private String msg;
    private ArrayList<GroupMemberBean> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<GroupMemberBean> getData() {
        return data;
    }

    /**
     * Prints code and msg only; data is left out whatever its size.
     */
    @Override
    public String toString() {
        return "ActivityMembersResponse{code='" + code + "', msg='" + msg + "'}";
    }
}
