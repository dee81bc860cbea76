// Stand-in for io.rong.imkit.userInfoCache.RongUserInfoManager of the IM UI kit: the user and group info cache.
package io.rong.imkit.userInfoCache;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class RongUserInfoManager {
    private static final RongUserInfoManager sInstance = new RongUserInfoManager();
    private final Map<String, UserInfo> mUsers = new HashMap<String, UserInfo>();
    private final Map<String, Group> mGroups = new HashMap<String, Group>();
    private final Map<String, GroupUserInfo> mGroupUsers = new HashMap<String, GroupUserInfo>();
    private RongIM.UserInfoProvider mProvider;

    public static RongUserInfoManager getInstance() {
        return sInstance;
    }

    /** The cached user, else the app's provider's answer (not cached). */
    public synchronized UserInfo getUserInfo(String userId) {
        UserInfo info = mUsers.get(userId);
        return info != null || mProvider == null ? info : mProvider.getUserInfo(userId);
    }

    public synchronized void setUserInfoProvider(RongIM.UserInfoProvider provider) {
        mProvider = provider;
    }

    public synchronized void setUserInfo(UserInfo userInfo) {
        mUsers.put(userInfo.getUserId(), userInfo);
    }

    public synchronized Group getGroupInfo(String groupId) {
        return mGroups.get(groupId);
    }

    public synchronized void setGroupInfo(Group group) {
        mGroups.put(group.getId(), group);
    }

    /** A member's nickname in a group, or null. */
    public synchronized GroupUserInfo getGroupUserInfo(String groupId, String userId) {
        return mGroupUsers.get(groupId + "/" + userId);
    }

    public synchronized void setGroupUserInfo(GroupUserInfo info) {
        mGroupUsers.put(info.getGroupId() + "/" + info.getUserId(), info);
    }

    /** Forgets everything (RongIM.init). */
    public synchronized void clear() {
        mUsers.clear();
        mGroups.clear();
        mGroupUsers.clear();
    }
}
