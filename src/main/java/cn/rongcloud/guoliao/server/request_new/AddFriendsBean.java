/*
 * Holds the fields of an add-friend request: device type, mobile, remark, source, user number and
 * an application message. The constructors fill different subsets of these fields. Any int not
 * passed stays 0, and any String not passed stays null.
 */
package cn.rongcloud.guoliao.server.request_new;

public class AddFriendsBean {

    private int deviceType;
    private String mobile;
    private String remark;
    private int source;
    private String userNo;
    /**
     * No constructor sets this field, so it stays null unless setAddMsg is called.
     */
    private String addMsg;//申请说明


    public AddFriendsBean() {
    }
    public AddFriendsBean(String mobile, String remark) {
        this.mobile = mobile;
        this.remark = remark;
    }

    public AddFriendsBean(int deviceType, String mobile, String userNo) {
        this.deviceType = deviceType;
        this.mobile = mobile;
        this.userNo = userNo;
    }

    /**
     * The parameters come in the order deviceType, source, mobile, userNo, which differs from the
     * five-argument constructor. Check argument order when switching between the two.
     */
    public AddFriendsBean(int deviceType, int source, String mobile, String userNo) {
        this.deviceType = deviceType;
        this.mobile = mobile;
        this.userNo = userNo;
        this.source = source;
    }

    public AddFriendsBean(String mobile) {
        this.mobile = mobile;
    }

    /**
     * The only constructor that sets deviceType, mobile, remark, source and userNo together.
     * addMsg is still left unset.
     */
    public AddFriendsBean(int deviceType, String mobile, String remark, int source, String userNo) {
        this.deviceType = deviceType;
        this.mobile = mobile;
        this.remark = remark;
        this.source = source;
        this.userNo = userNo;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getAddMsg() {
        return addMsg;
    }

    public void setAddMsg(String addMsg) {
        this.addMsg = addMsg;
    }
}
