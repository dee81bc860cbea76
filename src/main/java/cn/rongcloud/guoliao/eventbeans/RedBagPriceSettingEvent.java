package cn.rongcloud.guoliao.eventbeans;

/**
 * Posted when a group's red-packet amount setting changed (GroupPushes): whether the amount shows.
 */
public class RedBagPriceSettingEvent {
    private final String targetId;
    private final boolean needShow;

    public RedBagPriceSettingEvent(String targetId, boolean needShow) {
        this.targetId = targetId;
        this.needShow = needShow;
    }

    public String getTargetId() {
        return targetId;
    }

    public boolean isNeedShow() {
        return needShow;
    }
}
