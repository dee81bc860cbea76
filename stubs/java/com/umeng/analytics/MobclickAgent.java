// Stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics): no analytics here, the calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
