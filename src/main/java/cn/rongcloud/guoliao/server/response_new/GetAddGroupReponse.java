/*
 * JSON reply to creating a group: a status code, a message, and in data the new group's number and
 * name.
 */
package cn.rongcloud.guoliao.server.response_new;

/**
 * The group just created: its number and name.
 */
public class GetAddGroupReponse {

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
     * Prints only code and msg; the group number and name in data are not included.
     */
    @Override
    public String toString() {
        return "GetAddGroupReponse{code='" + code + "', msg='" + msg + "'}";
    }

    public static class DataBean {
        private String groupNo;
        private String groupName;

        public String getGroupNo() {
            return groupNo;
        }

        public String getGroupName() {
            return groupName;
        }
    }
}
