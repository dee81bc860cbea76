package cn.rongcloud.guoliao.message.provider;

import android.content.Context;

/**
 * Size conversions for views laid out in code.
 */
public class BitmapUtils {

    /** dp as pixels on this screen, rounded. */
    public static int dip2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
