package cn.rongcloud.guoliao.server.request_new;

/**
 * Request body for creating an account; validateToken is the token the code validation returned
 * for this mobile.
 */
public class RegisterBean {

    private String agentNo;
    private String inviteCode;
    private String deviceId;
    private int deviceType;
    private String mobile;
    private String validateToken;
    private String password;//MD5

    public RegisterBean(String agentNo, String inviteCode, String deviceId, int deviceType, String mobile, String validateToken, String password) {
        this.agentNo = agentNo;
        this.inviteCode = inviteCode;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.mobile = mobile;
        this.validateToken = validateToken;
        this.password = password;
    }
}
