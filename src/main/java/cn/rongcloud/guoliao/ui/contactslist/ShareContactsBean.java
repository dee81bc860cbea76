package cn.rongcloud.guoliao.ui.contactslist;

/**
 * A contact of the device's address book: name, phone number as stored, and index letter.
 */
public class ShareContactsBean {
    private final String name;
    private final String phone;
    private final String initial;

    public ShareContactsBean(String name, String phone, String initial) {
        this.name = name;
        this.phone = phone;
        this.initial = initial;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getInitial() {
        return initial;
    }
}
