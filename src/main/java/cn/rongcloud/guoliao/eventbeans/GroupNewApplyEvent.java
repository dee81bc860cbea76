package cn.rongcloud.guoliao.eventbeans;

/**
 * Posted when a request to join a group arrives (GroupPushes); group management shows its badge.
 */
public class GroupNewApplyEvent {
    private final String targetId;

    public GroupNewApplyEvent(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetId() {
        return targetId;
    }
}
