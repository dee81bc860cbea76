package cn.rongcloud.guoliao.server.response;

/**
 * Answer of the old token service: a numeric code (200 = success) and the IM token in result.
 */
public class GetTokenResponse {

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
