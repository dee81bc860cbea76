package cn.rongcloud.guoliao.server.response;

/**
 * A friend's details: a status code ("000000" = success), a message and the details in data.
 */
public class GetUserInfoByIdResponse {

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

    /**
     * friendNote is the user's remark for the friend ("" when none); sex 0 unknown, 1 man,
     * 2 woman; friendStatus 1 = blacklisted by the user; the chat's message settings: clearTime
     * (seconds, -1 off), printScreenNotify, clearTimePoint (when clearing was set).
     */
    public static class DataBean {
        private String area;
        private String friendNote;
        private String friendNickName;
        private String friendAvatar;
        private int sex;
        private int friendStatus;
        private int clearTime;
        private int printScreenNotify;
        private String clearTimePoint;

        public String getArea() {
            return area;
        }

        public String getFriendNote() {
            return friendNote;
        }

        public String getFriendNickName() {
            return friendNickName;
        }

        public String getFriendAvatar() {
            return friendAvatar;
        }

        public int getSex() {
            return sex;
        }

        public int getFriendStatus() {
            return friendStatus;
        }

        public int getClearTime() {
            return clearTime;
        }

        public int getPrintScreenNotify() {
            return printScreenNotify;
        }

        public String getClearTimePoint() {
            return clearTimePoint;
        }
    }
}
