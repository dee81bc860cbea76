/*
 * Orders ContactsBean entries by user name, with "@" before every other name, "#" after every
 * other name, and the rest in plain String order. A single shared comparator is created on first
 * use and returned by getInstance.
 */
package cn.rongcloud.guoliao.server.pinyin;

import cn.rongcloud.guoliao.bean.ContactsBean;

import java.util.Comparator;

/** 拼音比较器 */
public class ContactsComparator implements Comparator<ContactsBean> {
    public static ContactsComparator instance;

    public static ContactsComparator getInstance() {
        if (instance == null) {
            instance = new ContactsComparator();
        }
        return instance;
    }

    public int compare(ContactsBean o1, ContactsBean o2) {
        // Equal names are tested first, so two "@" entries or two "#" entries tie at 0.
        if (o1.getUserName().equals(o2.getUserName())) {
            return 0;
        } else if (o1.getUserName().equals("@") || o2.getUserName().equals("#")) {
            return -1;
        } else if (o1.getUserName().equals("#") || o2.getUserName().equals("@")) {
            return 1;
        } else {
            return o1.getUserName().compareTo(o2.getUserName());
        }
    }
}
