/*
 * Orders bean Friend objects by their letters string. "@" is placed first, "#" is placed last, and
 * all other values use natural String order. One instance is shared through getInstance.
 */
package cn.rongcloud.guoliao.server.pinyin;

import cn.rongcloud.guoliao.bean.Friend;

import java.util.Comparator;

/** 拼音比较器  */
public class PinyinNewComparator implements Comparator<Friend> {
    public static PinyinNewComparator instance;

    public static PinyinNewComparator getInstance() {
        if (instance == null) {
            instance = new PinyinNewComparator();
        }
        return instance;
    }

    public int compare(Friend o1, Friend o2) {
        // Example: "@" against "A" returns -1, and "A" against "@" returns 1, so "@" leads either
        // way.
        if (o1.getLetters().equals(o2.getLetters())) {
            return 0;
        } else if (o1.getLetters().equals("@") || o2.getLetters().equals("#")) {
            return -1;
        } else if (o1.getLetters().equals("#") || o2.getLetters().equals("@")) {
            return 1;
        } else {
            return o1.getLetters().compareTo(o2.getLetters());
        }
    }
}
