package cn.rongcloud.guoliao.server.pinyin;

import java.util.Comparator;

import cn.rongcloud.guoliao.bean.Friend;

/**
 * Orders friends by the letters of their names ("@" first, "#" last).
 */
public class FriendNameComparator implements Comparator<Friend> {
    @Override
    public int compare(Friend f1, Friend f2) {
        return PinyinNewComparator.getInstance().compare(f1, f2);
    }
}
