/*
 * Holds one server reply with a group's basics as seen by the asking member. Only a reflective
 * JSON reader fills the fields, and callers read them through getters. The group-wide values and
 * the member's own type, group nickname and picture all come together in one DataBean.
 */
package cn.rongcloud.guoliao.server.response_new;

/**
 * A group's basics as its member sees them: name, notice, code, and the member's own type (0
 * member, 1 owner, 2 admin), group nickname and picture.
 */
public class GroupBasicReponse {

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

    @Override
    public String toString() {
        // Prints only the status and message; the group data in DataBean is left out of the text.
        return "GroupBasicReponse{code='" + code + "', msg='" + msg + "'}";
    }

    public static class DataBean {
        private String groupNo;
        private String groupName;
        private String groupNotice;
        private String groupCode;
        /**
         * Holds the asking member's own role in this group, not a value shared by every member.
         */
        private int userType;
        private String groupNickName;
        private String avatar;

        public String getGroupNo() {
            return groupNo;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getGroupNotice() {
            return groupNotice;
        }

        public String getGroupCode() {
            return groupCode;
        }

        public int getUserType() {
            return userType;
        }

        public String getGroupNickName() {
            return groupNickName;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
