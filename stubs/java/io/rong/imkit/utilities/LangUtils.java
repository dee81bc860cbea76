// Stand-in for io.rong.imkit.utilities.LangUtils of the IM UI kit: the app language chosen by the user.
package io.rong.imkit.utilities;

import android.content.Context;

import java.util.Locale;

import io.rong.imkit.RongConfigurationManager;

public class LangUtils {
    static final String PREFS = "rc_locale";
    static final String KEY = "app_locale";

    public enum RCLocale {
        LOCALE_CHINA("zh"), LOCALE_US("en"), LOCALE_AUTO("auto");

        private final String value;

        RCLocale(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }

        public Locale toLocale() {
            if (this == LOCALE_CHINA) {
                return Locale.CHINA;
            }
            if (this == LOCALE_US) {
                return Locale.US;
            }
            return RongConfigurationManager.getInstance().getSystemLocale();
        }

        public static RCLocale fromValue(String value) {
            for (RCLocale locale : values()) {
                if (locale.value.equals(value)) {
                    return locale;
                }
            }
            return null;
        }
    }

    /** The stored choice; without one, Chinese for a Chinese system language and English otherwise. */
    public static RCLocale getAppLocale(Context context) {
        RCLocale stored = RCLocale.fromValue(
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null));
        if (stored != null) {
            return stored;
        }
        String language = RongConfigurationManager.getInstance().getSystemLocale().getLanguage();
        return Locale.CHINESE.getLanguage().equals(language) ? RCLocale.LOCALE_CHINA : RCLocale.LOCALE_US;
    }

    public static void saveAppLocale(Context context, RCLocale locale) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, locale.value()).apply();
    }
}
