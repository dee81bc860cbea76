/*
 * JSON reply for one group: a status code, a message, and a DataBean with the group's settings and
 * member list. The six settings from protectedMode to redPackAmountStatus have setters and can be
 * changed on the held copy; appendStatus, the message settings and the member list have getters
 * only.
 */
package cn.rongcloud.guoliao.server.response_new;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.guoliao.bean.GroupMemberBean;

/**
 * Response wrapper: a status code ("000000" = success), a message and a group's details.
 */
public class GetGroupMemberReponse {

    private String code;
    private String msg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * The group's settings ("1"/"0" strings and 1/0 ints), whether join requests wait
     * (appendStatus 1), the message settings (clearTime seconds, -1 off; printScreenNotify; the
     * time clearing was set, "yyyy-MM-dd HH:mm:ss") and the members (an ArrayList: callers remove
     * from it and pass it in intents).
     */
    public static class DataBean {
        /**
         * The string flags are compared as text, for example "1".equals(banned); audit and
         * redPackAmountStatus are ints and are compared with 1 directly.
         */
        private String protectedMode;
        private String qrStatus;
        private String nicknameProtect;
        private String banned;
        private int audit;
        private int redPackAmountStatus;
        private int appendStatus;
        private int clearTime;
        private int printScreenNotify;
        private String clearTimePoint;
        private ArrayList<GroupMemberBean> groupMembers;

        public String getProtectedMode() {
            return protectedMode;
        }

        /**
         * This changes only the copy in memory; nothing here sends the value to the server.
         */
        public void setProtectedMode(String protectedMode) {
            this.protectedMode = protectedMode;
        }

        public String getQrStatus() {
            return qrStatus;
        }

        public void setQrStatus(String qrStatus) {
            this.qrStatus = qrStatus;
        }

        public String getNicknameProtect() {
            return nicknameProtect;
        }

        public void setNicknameProtect(String nicknameProtect) {
            this.nicknameProtect = nicknameProtect;
        }

        public String getBanned() {
            return banned;
        }

        public void setBanned(String banned) {
            this.banned = banned;
        }

        public int getAudit() {
            return audit;
        }

        public void setAudit(int audit) {
            this.audit = audit;
        }

        public int getRedPackAmountStatus() {
            return redPackAmountStatus;
        }

        public void setRedPackAmountStatus(int redPackAmountStatus) {
            this.redPackAmountStatus = redPackAmountStatus;
        }

        public int getAppendStatus() {
            return appendStatus;
        }

        public int getClearTime() {
            return clearTime;
        }

        public int getPrintScreenNotify() {
            return printScreenNotify;
        }

        public String getClearTimePoint() {
            return clearTimePoint;
        }

        /**
         * Returns the stored ArrayList itself, not a copy, so a caller's removals change this
         * bean; the List it returns can be cast back to ArrayList.
         */
        public List<GroupMemberBean> getGroupMembers() {
            return groupMembers;
        }
    }
}
