package cn.rongcloud.guoliao.bean;

/**
 * A row of two group lists: an unclaimed red packet (id, sender, time, amount in fen, memo, type 1
 * lucky / 2 single / 3 directed) and a member who quit (userNo, nickName, avatar, createTime).
 */
public class RedBagBean {
    private String id;
    private String userNo;
    private String nickName;
    private String avatar;
    private String createTime;
    private long redAmount;
    private String redMsg;
    private int redType;

    public String getId() {
        return id;
    }

    public String getUserNo() {
        return userNo;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getRedAmount() {
        return redAmount;
    }

    public String getRedMsg() {
        return redMsg;
    }

    public int getRedType() {
        return redType;
    }
}
