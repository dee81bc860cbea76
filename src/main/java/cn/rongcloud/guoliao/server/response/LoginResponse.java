package cn.rongcloud.guoliao.server.response;

/**
 * Answer of the old token service: a numeric code (0 = success) and the IM token in result.
 */
public class LoginResponse {

    private int code;
    private ResultEntity result;

    public int getCode() {
        return code;
    }

    public ResultEntity getResult() {
        return result;
    }

    public static class ResultEntity {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
