package cn.rongcloud.guoliao.utils;

import android.content.Context;

/**
 * Remembers which push permissions the user was already sent to the settings for.
 */
public class PushSetAdvisorHistory {

    private static final String PREFS = "push_set_history";

    /** True once saveSetHistory was called for this permission. */
    public static boolean isCanSet(Context context, String permission) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(permission, false);
    }

    public static void saveSetHistory(Context context, String permission) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(permission, true).apply();
    }
}
