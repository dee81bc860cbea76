/*
 * Static helpers with no shared state. One checks the system for the EMUI build property, one
 * writes the profile-completed flag to the app's preferences, and four parse numbers without
 * throwing on bad text.
 */
package cn.rongcloud.guoliao.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class CommonUtils {

    /** True on Huawei's EMUI, which sets the system property ro.build.version.emui. */
    public static boolean isEMUI() {
        try {
            // SystemProperties is not in the public SDK, so it is reached through reflection. Any
            // failure along the way, from a missing class to a refused call, reads as not EMUI.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, "ro.build.version.emui", "");
            return !TextUtils.isEmpty(value);
        } catch (Exception e) {
            return false;
        }
    }

    /** Records whether the user's profile is complete ("hasCompleted", read by SplashActivity). */
    public static void saveStatus(boolean completed) {
        SharedPreferences sp = SharedPreferencesContext.getInstance().getSharedPreferences();
        // Nothing is saved when the preferences are null. apply writes to disk asynchronously.
        if (sp != null) {
            sp.edit().putBoolean("hasCompleted", completed).apply();
        }
    }

    /**
     * Each parser trims the text first and returns the default for null, empty or unparsable text.
     * For example, " 12 " gives 12 and "12a" gives the default.
     */
    public static double parseDouble(String value, double defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int parseInt(String value, int defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            // Values out of range also fall back. "3000000000" exceeds int and gives the default
            // here, while parseLong accepts it.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String value, float defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            // Float and double parsing do not fail on size: "1e999" gives Infinity, not the
            // default.
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLong(String value, long defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
