package cn.rongcloud.guoliao.bean;

/**
 * A contact sorted by ContactsComparator.
 */
public class ContactsBean {
    private String userName;

    public String getUserName() {
        return userName;
    }
}
