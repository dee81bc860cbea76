/*
 * Sorts group members by the best name each one has, ignoring case. A single comparator is created
 * lazily behind a lock and handed out by getInstance.
 */
package cn.rongcloud.guoliao.server.pinyin;

import android.text.TextUtils;

import cn.rongcloud.guoliao.model.GroupMemberInfo;

import java.util.Comparator;

/** 拼音比较器 */
public class GroupNameComparator implements Comparator<GroupMemberInfo> {

    private static GroupNameComparator singleInstance;

    private GroupNameComparator() {
    }


    /**
     * 实例化
     *
     * @return result
     */
    public static GroupNameComparator getInstance() {
        if (singleInstance == null) {
            // The second null test inside the lock means that when two threads both pass the first
            // test, only one of them builds the instance.
            synchronized (FriendNameComparator.class) {
                if (singleInstance == null) {
                    singleInstance = new GroupNameComparator();
                }
            }
        }
        return singleInstance;
    }

    @Override
    public int compare(GroupMemberInfo g1, GroupMemberInfo g2) {
        // Picks the group name if it is non-empty, otherwise the display name, otherwise the plain
        // name. For example, an empty group name with display name "Bob" gives "Bob".
        String name1 = !TextUtils.isEmpty(g1.getGroupName()) ? g1.getGroupName() :
                !TextUtils.isEmpty(g1.getDisplayName()) ? g1.getDisplayName() : g1.getName();
        String name2 = !TextUtils.isEmpty(g2.getGroupName()) ? g2.getGroupName() :
                !TextUtils.isEmpty(g2.getDisplayName()) ? g2.getDisplayName() : g2.getName();
        // Case is ignored, so "alice" and "Alice" compare as 0.
        return name1.compareToIgnoreCase(name2);
    }
}
