/*
 * Orders db Friend records by their letters string. "@" comes before every other value, "#" comes
 * after every other value, and all other values use String order. getInstance returns one shared
 * comparator.
 */
package cn.rongcloud.guoliao.server.pinyin;

import cn.rongcloud.guoliao.db.Friend;

import java.util.Comparator;

/** 拼音比较器 */
public class PinyinComparator implements Comparator<Friend> {
    public static PinyinComparator instance;

    public static PinyinComparator getInstance() {
        if (instance == null) {
            instance = new PinyinComparator();
        }
        return instance;
    }

    public int compare(Friend o1, Friend o2) {
        // Example: letters "B" against "#" takes the second branch and returns -1, so "B" sorts
        // first.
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
