package cn.rongcloud.guoliao;

import android.net.Uri;
import android.text.TextUtils;

import cn.rongcloud.guoliao.bean.Friend;
import cn.rongcloud.guoliao.bean.GroupMemberBean;
import cn.rongcloud.guoliao.utils.Config;
import cn.rongcloud.guoliao.utils.SavePicUtils;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

/**
 * The logged-in user's contacts as the IM screens see them: their names and pictures, from the
 * app's friend and group caches.
 */
public class SealUserInfoManager {
    private static final SealUserInfoManager instance = new SealUserInfoManager();
    private String userNo;

    public static SealUserInfoManager getInstance() {
        return instance;
    }

    /** Opens the data of the user now logged in. */
    public void openDB() {
        userNo = App.getString(Config.userNo, "");
    }

    /** Hands every cached friend and group to the IM user-info cache. */
    public void getAllUserInfo() {
        if (TextUtils.isEmpty(userNo)) {
            return;
        }
        for (Friend friend : App.getAllFriendList()) {
            RongIM.getInstance().refreshUserInfoCache(new UserInfo(friend.getFriendNo(), friend.getFriendNickName(),
                    Uri.parse(SavePicUtils.getImageUrl(friend.getFriendAvatar()))));
        }
        for (GroupMemberBean group : App.getAllGroupList()) {
            RongIM.getInstance().refreshGroupInfoCache(new Group(group.getGroupNo(), group.getGroupName(),
                    Uri.parse(SavePicUtils.getImageUrl(group.getGroupAvatar()))));
        }
    }
}
