// Stand-in for com.fm.openinstall.OpenInstall, the install-attribution SDK: there is no attribution service
// here, so installs and wake-ups come with no channel and no data.
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

public final class OpenInstall {
    private static final String APP_KEY = "com.openinstall.APP_KEY";

    private OpenInstall() {
    }

    /**
     * For a wake-up intent (its data's scheme is the app's com.openinstall.APP_KEY meta-data) calls back
     * at once with empty data and returns true; any other intent gets no callback and false.
     */
    public static boolean getWakeUp(Intent intent, AppWakeUpAdapter adapter) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null || data.getScheme() == null || !data.getScheme().equals(appKey())) {
            return false;
        }
        adapter.onWakeUp(new AppData("", ""));
        return true;
    }

    /** Calls back at once with empty channel and data. */
    public static void getInstall(AppInstallAdapter adapter) {
        adapter.onInstall(new AppData("", ""));
    }

    public static void reportRegister() {
    }

    /** The app key from the manifest, found through the running application. */
    private static String appKey() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(APP_KEY);
        } catch (Exception e) {
            return null;
        }
    }
}
