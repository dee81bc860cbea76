/*
 * An immutable event that pairs a chat's target id with its saved message-clearing setting, held
 * as an int. Both values are fixed at construction and only read afterwards.
 */
package cn.rongcloud.guoliao.eventbeans;

/**
 * Posted when a chat's message-clearing setting is saved (HistoryMessagesClearUtils).
 */
public class ClearMessagesSettingEvent {
    private final int setting;
    private final String targetId;

    public ClearMessagesSettingEvent(int setting, String targetId) {
        this.setting = setting;
        this.targetId = targetId;
    }

    public int getSetting() {
        return setting;
    }

    public String getTargetId() {
        return targetId;
    }
}
