/*
 * Builds the address-book list for sharing. One query reads every phone-number row, each row
 * becomes a bean with a display name and an index letter taken from the name's spelling, and the
 * list is sorted once at the end. The caller gets a new list, which is empty when the provider
 * gives no cursor.
 */
package cn.rongcloud.guoliao.ui.contactslist;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import io.rong.imkit.tools.CharacterParser;

/**
 * Reads the device's address book.
 */
public class ContactsManager {

    /** Every phone number with its contact's name, sorted by index letter ("#" last), then name. */
    public static ArrayList<ShareContactsBean> getPhoneContacts(Context context) {
        ArrayList<ShareContactsBean> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String phone = cursor.getString(1);
                // Rows without a number are skipped. A contact with several numbers has one row
                // per number, so it yields one bean per number.
                if (TextUtils.isEmpty(phone)) {
                    continue;
                }
                // A contact with no name uses its number as the name, so the row still has text to
                // spell and sort.
                name = TextUtils.isEmpty(name) ? phone : name;
                String spelling = CharacterParser.getInstance().getSelling(name).toUpperCase(Locale.US);
                // The letter is used only when the spelling starts with A to Z. An empty spelling
                // or any other first character gives "#".
                String initial = spelling.length() > 0 && spelling.charAt(0) >= 'A' && spelling.charAt(0) <= 'Z'
                        ? spelling.substring(0, 1) : "#";
                list.add(new ShareContactsBean(name, phone, initial));
            }
        } finally {
            cursor.close();
        }
        Collections.sort(list, new Comparator<ShareContactsBean>() {
            @Override
            public int compare(ShareContactsBean a, ShareContactsBean b) {
                // Beans with different letters sort by letter, with "#" after every letter, so the
                // order is "B", "Z", "#". Beans with the same letter sort by name with plain
                // String.compareTo, which is case-sensitive and does not use the spelling.
                if (!a.getInitial().equals(b.getInitial())) {
                    if (a.getInitial().equals("#")) return 1;
                    if (b.getInitial().equals("#")) return -1;
                    return a.getInitial().compareTo(b.getInitial());
                }
                return a.getName().compareTo(b.getName());
            }
        });
        return list;
    }
}
