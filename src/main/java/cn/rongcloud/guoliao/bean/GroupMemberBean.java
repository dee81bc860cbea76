/*
 * Carries either a group member or a group entry, because one bean serves both lists.
 * writeToParcel writes all ten fields whichever shape the bean holds: member fields first, then
 * group fields. The Parcel constructor, reached from CREATOR, reads them back in the same order.
 * userType is the only field with a setter.
 */
package cn.rongcloud.guoliao.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One Gson bean for two server lists: a group member (groupUser, groupNickName, avatar, userType
 * 0 member / 1 owner / 2 admin) and a group of the user's group list (groupNo, groupName,
 * groupAvatar, groupNote, groupNotice, isJoinAddress 1 = saved to contacts).
 */
public class GroupMemberBean implements Parcelable {

    private String groupUser;
    private String groupNickName;
    private String avatar;
    private int userType;
    private String groupNo;
    private String groupName;
    private String groupAvatar;
    private String groupNote;
    private String groupNotice;
    private int isJoinAddress;

    /**
     * Member fields come first and group fields after, with ints in the fourth and tenth places.
     * This must mirror writeToParcel exactly.
     */
    protected GroupMemberBean(Parcel in) {
        groupUser = in.readString();
        groupNickName = in.readString();
        avatar = in.readString();
        userType = in.readInt();
        groupNo = in.readString();
        groupName = in.readString();
        groupAvatar = in.readString();
        groupNote = in.readString();
        groupNotice = in.readString();
        isJoinAddress = in.readInt();
    }

    public String getGroupUser() {
        return groupUser;
    }

    public String getGroupNickName() {
        return groupNickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getUserType() {
        return userType;
    }

    /**
     * Changes the role in this object only. Nothing here checks that the value is 0, 1 or 2.
     */
    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getGroupNo() {
        return groupNo;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupAvatar() {
        return groupAvatar;
    }

    public String getGroupNote() {
        return groupNote;
    }

    public String getGroupNotice() {
        return groupNotice;
    }

    public int getIsJoinAddress() {
        return isJoinAddress;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupUser);
        dest.writeString(groupNickName);
        dest.writeString(avatar);
        // userType sits between the member strings and the group strings. Moving it breaks the
        // readInt position in the Parcel constructor.
        dest.writeInt(userType);
        dest.writeString(groupNo);
        dest.writeString(groupName);
        dest.writeString(groupAvatar);
        dest.writeString(groupNote);
        dest.writeString(groupNotice);
        dest.writeInt(isJoinAddress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupMemberBean> CREATOR = new Creator<GroupMemberBean>() {
        @Override
        public GroupMemberBean createFromParcel(Parcel in) {
            return new GroupMemberBean(in);
        }

        @Override
        public GroupMemberBean[] newArray(int size) {
            return new GroupMemberBean[size];
        }
    };
}
