package cn.rongcloud.guoliao.server.request_new;

/**
 * One phone number from the address book, sent to find which contacts have accounts.
 */
public class ContactsRequestBean {

    private String mobile;

    public ContactsRequestBean(String mobile) {
        this.mobile = mobile;
    }
}
