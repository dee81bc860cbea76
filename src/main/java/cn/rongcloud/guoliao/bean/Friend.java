/*
 * Holds one friend entry and carries it through a Parcel. writeToParcel and the Parcel
 * constructor, which CREATOR calls, share one layout: four strings, the two int flags, then
 * letters. Name, number and avatar have setters, while starFriend, friendStatus and letters have
 * only getters. userNo has a setter but no getter, yet it still travels in the parcel.
 */
package cn.rongcloud.guoliao.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A friend as the server lists it and the app caches it (Gson). starFriend 1 = starred,
 * friendStatus 1 = blacklisted; letters is the index letter used for sorting.
 */
public class Friend implements Parcelable {

    private String friendNo;
    private String userNo;
    private String friendNickName;
    private String friendAvatar;
    private int starFriend;
    private int friendStatus;
    private String letters;

    /**
     * Leaves both ints at 0, which by the class's codes means not starred and not blacklisted.
     * letters has no setter, so a bean built this way keeps it null.
     */
    public Friend() {
    }

    /**
     * Reads must stay in step with writeToParcel: four strings, two ints, then letters.
     */
    protected Friend(Parcel in) {
        friendNo = in.readString();
        userNo = in.readString();
        friendNickName = in.readString();
        friendAvatar = in.readString();
        starFriend = in.readInt();
        friendStatus = in.readInt();
        letters = in.readString();
    }

    public String getFriendNo() {
        return friendNo;
    }

    public void setFriendNo(String friendNo) {
        this.friendNo = friendNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getFriendNickName() {
        return friendNickName;
    }

    public void setFriendNickName(String friendNickName) {
        this.friendNickName = friendNickName;
    }

    public String getFriendAvatar() {
        return friendAvatar;
    }

    public void setFriendAvatar(String friendAvatar) {
        this.friendAvatar = friendAvatar;
    }

    public int getStarFriend() {
        return starFriend;
    }

    public int getFriendStatus() {
        return friendStatus;
    }

    public String getLetters() {
        return letters;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(friendNo);
        dest.writeString(userNo);
        dest.writeString(friendNickName);
        dest.writeString(friendAvatar);
        dest.writeInt(starFriend);
        dest.writeInt(friendStatus);
        // letters goes last, after the two ints, matching the final readString in the Parcel
        // constructor.
        dest.writeString(letters);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Friend> CREATOR = new Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel in) {
            return new Friend(in);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };
}
