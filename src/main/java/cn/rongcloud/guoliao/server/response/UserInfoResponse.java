package cn.rongcloud.guoliao.server.response;

/**
 * A user's profile: a status code ("000000" = found), a message, and the profile in data.
 */
public class UserInfoResponse {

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
     * sex: 0 unknown, 1 man, 2 woman. avatar is a server path or URL, empty when none was set.
     */
    public static class DataBean {
        private String userNo;
        private String userName;
        private String nickName;
        private String avatar;
        private int sex;
        private String area;
        private String mobile;

        public String getUserNo() {
            return userNo;
        }

        public String getUserName() {
            return userName;
        }

        public String getNickName() {
            return nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getSex() {
            return sex;
        }

        public String getArea() {
            return area;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
