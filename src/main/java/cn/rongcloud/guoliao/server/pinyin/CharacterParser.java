package cn.rongcloud.guoliao.server.pinyin;

import android.text.TextUtils;

import cn.rongcloud.guoliao.bean.Friend;
import io.rong.imlib.model.UserInfo;

/**
 * The app's counterpart of the kit's CharacterParser: turns an IM user into the app's Friend.
 */
public class CharacterParser {
    private static final CharacterParser instance = new CharacterParser();

    public static CharacterParser getInstance() {
        return instance;
    }

    /** A Friend with the user's number, name and picture (the picture as its full URL). */
    public Friend generateFriendFromUserInfo(UserInfo info) {
        Friend friend = new Friend();
        friend.setFriendNo(info.getUserId());
        friend.setUserNo(info.getUserId());
        friend.setFriendNickName(info.getName());
        friend.setFriendAvatar(info.getPortraitUri() == null || TextUtils.isEmpty(info.getPortraitUri().toString())
                ? "" : info.getPortraitUri().toString());
        return friend;
    }
}
