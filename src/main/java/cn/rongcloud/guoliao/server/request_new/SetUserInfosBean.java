package cn.rongcloud.guoliao.server.request_new;

/**
 * Request body for changing the profile. Fields left unset stay null and are not sent, so the
 * server changes only the fields present.
 */
public class SetUserInfosBean {

    private String countryCode;
    private String avatar;
    private String nickName;
    private Integer sex;//1 男 2 女
    private String area;
    private String userNo;

    public SetUserInfosBean() {
    }

    public SetUserInfosBean(String nickName) {
        this.nickName = nickName;
    }

    public SetUserInfosBean(String countryCode, String avatar, String nickName, int sex) {
        this.countryCode = countryCode;
        this.avatar = avatar;
        this.nickName = nickName;
        this.sex = sex;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
