package cn.rongcloud.guoliao.bean;

/**
 * One claim of a red packet: who took it, how much (fen) and when ("yyyy-MM-ddTHH:mm:ss").
 */
public class getRedBean {
    private String userNo;
    private long amount;
    private String nickName;
    private String receiveTime;
    private String avatar;

    public String getUserNo() {
        return userNo;
    }

    public long getAmount() {
        return amount;
    }

    public String getNickName() {
        return nickName;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public String getAvatar() {
        return avatar;
    }
}
