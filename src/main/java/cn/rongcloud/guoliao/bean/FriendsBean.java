/*
 * Holds one found or profiled user and moves it through a Parcel. writeToParcel and the Parcel
 * constructor, which CREATOR calls, both handle five strings followed by sex, isFriend and source.
 * Every field except source has a getter and a setter, so a bean can be filled from a profile
 * after the empty constructor. source can be set, but it is read back only when the bean is
 * unparceled.
 */
package cn.rongcloud.guoliao.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user found by search (GetSearchReponse) or built from a profile for the details screen:
 * mobile is null when the user was found by account; isFriend 0 = not a friend; sex 0 unknown,
 * 1 man, 2 woman; source is how the user was found (0 phone/contacts, 1 account, 2 scan, 3 group).
 */
public class FriendsBean implements Parcelable {
    private String userNo;
    private String nickName;
    private String mobile;
    private String avatar;
    private String area;
    private int sex;
    private int isFriend;
    private int source;

    /**
     * Starts with sex 0 (unknown), isFriend 0 (not a friend) and source 0, so ints left unset
     * already carry those codes.
     */
    public FriendsBean() {
    }

    /**
     * Any change to field order here needs the same change in writeToParcel. Otherwise values
     * shift into the wrong fields without any error.
     */
    protected FriendsBean(Parcel in) {
        userNo = in.readString();
        nickName = in.readString();
        mobile = in.readString();
        avatar = in.readString();
        area = in.readString();
        sex = in.readInt();
        isFriend = in.readInt();
        source = in.readInt();
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * null is a valid value here, since a user found by account has no mobile. Parcel strings keep
     * null across the round trip.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    public void setSource(int source) {
        this.source = source;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userNo);
        dest.writeString(nickName);
        dest.writeString(mobile);
        dest.writeString(avatar);
        dest.writeString(area);
        dest.writeInt(sex);
        dest.writeInt(isFriend);
        // source has no getter, so this write and its matching read are how its value reaches a
        // receiving component.
        dest.writeInt(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FriendsBean> CREATOR = new Creator<FriendsBean>() {
        @Override
        public FriendsBean createFromParcel(Parcel in) {
            return new FriendsBean(in);
        }

        @Override
        public FriendsBean[] newArray(int size) {
            return new FriendsBean[size];
        }
    };
}
