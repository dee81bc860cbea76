package cn.rongcloud.guoliao.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the app's "config" preferences; App calls init(Context) once at start.
 */
public class SharedPreferencesContext {

    private static final SharedPreferencesContext INSTANCE = new SharedPreferencesContext();

    private Context mContext;
    private SharedPreferences mPreferences;

    public static SharedPreferencesContext getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        mPreferences = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** The application context given to init, or null before it. */
    public Context getContext() {
        return mContext;
    }

    /** The "config" preferences, or null before init. */
    public SharedPreferences getSharedPreferences() {
        return mPreferences;
    }
}
