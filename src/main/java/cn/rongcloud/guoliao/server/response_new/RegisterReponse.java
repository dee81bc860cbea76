package cn.rongcloud.guoliao.server.response_new;

/**
 * Answer to a login: a status code, a message, and the new session in data.
 */
public class RegisterReponse {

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
     * The logged-in user's number, the IM token, the API token for later requests, and whether
     * the profile is complete (0 = not yet).
     */
    public static class DataBean {
        private String userNo;
        private String imToken;
        private String token;
        private int hasPerfect;

        public String getUserNo() {
            return userNo;
        }

        public String getImToken() {
            return imToken;
        }

        public String getToken() {
            return token;
        }

        public int getHasPerfect() {
            return hasPerfect;
        }
    }
}
