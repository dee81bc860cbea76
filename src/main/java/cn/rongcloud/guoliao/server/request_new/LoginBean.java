package cn.rongcloud.guoliao.server.request_new;

/**
 * Request body for logging in by phone. code is needed only when the server answers that this
 * device logs in for the first time.
 */
public class LoginBean {

    private String deviceId;
    private int deviceType;
    private String mobile;
    private String password;//MD5
    private String code;

    public LoginBean(String deviceId, int deviceType, String mobile, String password) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.mobile = mobile;
        this.password = password;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
