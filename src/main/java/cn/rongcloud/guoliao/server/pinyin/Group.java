package cn.rongcloud.guoliao.server.pinyin;

/**
 * A group as GroupPinyinComparator sorts it, by the letters of its name.
 */
public class Group {
    private String letters;

    public String getLetters() {
        return letters;
    }
}
