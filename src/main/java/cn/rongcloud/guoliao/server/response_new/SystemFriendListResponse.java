/*
 * Holds one server reply with a list of special accounts. Only a reflective JSON reader fills the
 * fields, and callers read them through getters.
 */
package cn.rongcloud.guoliao.server.response_new;

import java.util.List;

/**
 * The special accounts (such as the assistant): a status code, a message, and the accounts.
 */
public class SystemFriendListResponse {

    private String code;
    private String msg;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One account: the user number used to address it, plus the nickname and avatar to show for
     * it.
     */
    public static class DataBean {
        private String userNo;
        private String nickName;
        private String avatar;

        public String getUserNo() {
            return userNo;
        }

        public String getNickName() {
            return nickName;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
