/*
 * Orders Group objects by their letters string, with "@" first, "#" last, and all other values in
 * String order. One lazily created instance is shared through getInstance.
 */
package cn.rongcloud.guoliao.server.pinyin;

import java.util.Comparator;

/** 拼音比较器 */
public class GroupPinyinComparator implements Comparator<Group> {
    public static GroupPinyinComparator instance;

    public static GroupPinyinComparator getInstance() {
        if (instance == null) {
            instance = new GroupPinyinComparator();
        }
        return instance;
    }

    public int compare(Group o1, Group o2) {
        // Equality is checked first, so two "#" entries tie instead of each ranking below the
        // other.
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
