// Stand-in for io.rong.imkit.RongConfigurationManager of the IM UI kit: applies the chosen app language.
package io.rong.imkit;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import io.rong.imkit.utilities.LangUtils;

public class RongConfigurationManager {
    private static final RongConfigurationManager sInstance = new RongConfigurationManager();

    public static RongConfigurationManager getInstance() {
        return sInstance;
    }

    /** The device's language, whatever the app chose. */
    public Locale getSystemLocale() {
        return Resources.getSystem().getConfiguration().locale;
    }

    /** The context itself when its language is the app's, else a copy configured with the app's language. */
    public Context getConfigurationContext(Context base) {
        Locale locale = LangUtils.getAppLocale(base).toLocale();
        Configuration current = base.getResources().getConfiguration();
        if (locale.equals(current.locale)) {
            return base;
        }
        Configuration configuration = new Configuration(current);
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }

    /** Stores the choice and applies it to the context's (and the application's) resources. */
    public void switchLocale(LangUtils.RCLocale locale, Context context) {
        LangUtils.saveAppLocale(context, locale);
        apply(context.getResources(), locale.toLocale());
        Context app = context.getApplicationContext();
        if (app != null && app.getResources() != context.getResources()) {
            apply(app.getResources(), locale.toLocale());
        }
    }

    private static void apply(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
