package cn.rongcloud.guoliao.model;

/**
 * A group member as GroupNameComparator sorts it: by group name, display name, then name.
 */
public class GroupMemberInfo {
    private String groupName;
    private String displayName;
    private String name;

    public String getGroupName() {
        return groupName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getName() {
        return name;
    }
}
