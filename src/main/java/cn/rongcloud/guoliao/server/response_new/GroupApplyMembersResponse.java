/*
 * Holds one server reply listing a group's join requests. No field has a setter or constructor, so
 * a reflective JSON reader fills them and callers only read them back. data holds one DataBean per
 * request, giving the applicant's number, nickname, avatar, status and request time.
 */
package cn.rongcloud.guoliao.server.response_new;

import java.util.ArrayList;

/**
 * Response wrapper: a status code ("000000" = success), a message and a group's join requests.
 */
public class GroupApplyMembersResponse {

    private String code;
    private String msg;
    /**
     * Nothing in this class sets it, so it stays null unless the parsed reply supplies it; check
     * before iterating.
     */
    private ArrayList<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<DataBean> getData() {
        return data;
    }

    /** addStatus 0 pending, 1 agreed, else rejected; addTime "yyyy-MM-dd HH:mm:ss". */
    public static class DataBean {
        private String userNo;
        private String nickName;
        private String avatar;
        private int addStatus;
        private String addTime;

        public String getUserNo() {
            return userNo;
        }

        public String getNickName() {
            return nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getAddStatus() {
            return addStatus;
        }

        public String getAddTime() {
            return addTime;
        }
    }
}
