/*
 * Holds one server reply resolving a group code to a group. Only a reflective JSON reader fills
 * the fields, and callers read them through getters. DataBean gives the group number for later
 * calls plus the name, picture and member count.
 */
package cn.rongcloud.guoliao.server.response_new;

/**
 * The group behind a group code: name, picture, member count, whether the user is in it.
 */
public class GroupDetailedReponse {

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
        // Prints only the status and message; DataBean is left out of the text.
        return "GroupDetailedReponse{code='" + code + "', msg='" + msg + "'}";
    }

    public static class DataBean {
        private String groupNo;
        private String groupName;
        private String groupAvatar;
        private int userNums;
        /**
         * Kept as an int flag straight from the reply, not as a boolean.
         */
        private int hasJoined;

        public String getGroupNo() {
            return groupNo;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getGroupAvatar() {
            return groupAvatar;
        }

        public int getUserNums() {
            return userNums;
        }

        public int getHasJoined() {
            return hasJoined;
        }
    }
}
