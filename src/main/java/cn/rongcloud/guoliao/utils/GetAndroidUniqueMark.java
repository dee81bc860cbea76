/*
 * Gives a stable device identifier: the system ANDROID_ID when it is present, otherwise a random
 * id made once and reused from the "config" preferences.
 */
package cn.rongcloud.guoliao.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class GetAndroidUniqueMark {

    private static final String KEY = "deviceUniqueId";

    /** The device's ANDROID_ID, or a random id made once and kept in the preferences. */
    public static String getUniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        id = sp.getString(KEY, "");
        if (TextUtils.isEmpty(id)) {
            // A UUID without its dashes is 32 hex characters. apply updates the in-memory
            // preferences at once, so later calls in this process get the same id.
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
