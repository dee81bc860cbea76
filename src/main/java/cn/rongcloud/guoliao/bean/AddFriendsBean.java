/*
 * Carries one incoming friend request between Android components by writing its five fields to a
 * Parcel and reading them back. writeToParcel and the Parcel constructor work as a pair: both walk
 * userNo, nickName, avatar and addMsg, then addSource, and CREATOR hands each parcel to that
 * constructor. There are no setters, so the values stay as they were filled in.
 */
package cn.rongcloud.guoliao.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A friend request the user received (GetNewFriendsReponse): who asks, their message, and
 * addSource, how they found the user (0 phone, 1 account, 2 scan, 3 group).
 */
public class AddFriendsBean implements Parcelable {
    private String userNo;
    private String nickName;
    private String avatar;
    private String addMsg;
    private int addSource;

    /**
     * Reads in the exact order writeToParcel writes. Reordering one side, or reading a String
     * where the int sits, shifts every later value, so both methods must change together.
     */
    protected AddFriendsBean(Parcel in) {
        userNo = in.readString();
        nickName = in.readString();
        avatar = in.readString();
        addMsg = in.readString();
        addSource = in.readInt();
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

    public String getAddMsg() {
        return addMsg;
    }

    public int getAddSource() {
        return addSource;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings survive the round trip, because Parcel.writeString accepts null and
        // readString returns it.
        dest.writeString(userNo);
        dest.writeString(nickName);
        dest.writeString(avatar);
        dest.writeString(addMsg);
        dest.writeInt(addSource);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no CONTENTS_FILE_DESCRIPTOR bit is reported.
        return 0;
    }

    public static final Creator<AddFriendsBean> CREATOR = new Creator<AddFriendsBean>() {
        @Override
        public AddFriendsBean createFromParcel(Parcel in) {
            return new AddFriendsBean(in);
        }

        @Override
        public AddFriendsBean[] newArray(int size) {
            return new AddFriendsBean[size];
        }
    };
}
