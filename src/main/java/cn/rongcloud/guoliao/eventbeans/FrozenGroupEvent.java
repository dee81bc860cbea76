package cn.rongcloud.guoliao.eventbeans;

/**
 * Posted when the server says a group was frozen (GroupPushes); the group's screens close.
 */
public class FrozenGroupEvent {
    private final String targetId;

    public FrozenGroupEvent(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetId() {
        return targetId;
    }
}
