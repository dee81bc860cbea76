package cn.rongcloud.guoliao.db;

import android.text.TextUtils;

import java.util.Locale;

import io.rong.imkit.tools.CharacterParser;

/**
 * A friend as the app's own database keeps it (SealUserInfoManager): the name shown for the friend
 * (the remark, if the user set one) and its index letter, "#" when it does not start with A-Z.
 */
public class Friend {
    private final String userId;
    private final String displayName;
    private final String letters;

    public Friend(String userId, String displayName) {
        this.userId = userId;
        this.displayName = displayName;
        String spelling = CharacterParser.getInstance().getSelling(displayName);
        String first = TextUtils.isEmpty(spelling) ? "#" : spelling.substring(0, 1).toUpperCase(Locale.US);
        this.letters = first.matches("[A-Z]") ? first : "#";
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLetters() {
        return letters;
    }
}
