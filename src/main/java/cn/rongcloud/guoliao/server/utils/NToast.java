/*
 * Shows toasts from a string resource id or from message text. Every path ends in showToast with
 * String text. Calls do nothing when the context is null, when it is an Activity that is
 * finishing, or when the text is empty or only whitespace.
 */
package cn.rongcloud.guoliao.server.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class NToast {

    /**
     * 短Toast
     *
     * @param context 上下文
     * @param res     res资源文件id
     */
    public static void shortToast(Context context, int res) {
        showToast(context, res, Toast.LENGTH_SHORT);
    }

    /**
     * 短Toast
     *
     * @param context 上下文
     * @param msg     提示信息
     */
    public static void shortToast(Context context, String msg) {
        // Blank or whitespace-only text is dropped here, and showToast repeats the same test.
        if (!TextUtils.isEmpty(msg) && !"".equals(msg.trim()))
            showToast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 长Toast
     *
     * @param context 上下文
     * @param res     res资源文件id
     */
    public static void longToast(Context context, int res) {
        showToast(context, res, Toast.LENGTH_LONG);
    }

    /**
     * 长Toast
     *
     * @param context 上下文
     * @param msg     提示信息
     */
    public static void longToast(Context context, String msg) {
        if (!TextUtils.isEmpty(msg) && !"".equals(msg.trim()))
            showToast(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * The resource id is resolved with context.getString only after the null and finishing checks
     * pass, then the String overload does the showing.
     */
    public static void showToast(Context context, int res, int length) {
        if (context == null) {
            return;
        }
        if (context != null) {
            if (context instanceof Activity) {
                // Skips finishing Activities so that no toast is queued for a screen that is
                // closing.
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }
        }
        showToast(context, context.getString(res), length);
    }

    public static void showToast(Context context, String msg, int length) {
        if (context == null)
            return;
        if (context != null) {
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing()) return;
            }
        }
        if (!TextUtils.isEmpty(msg) && !"".equals(msg.trim())) {
            Toast toast = Toast.makeText(context, msg, length);
            // Places the toast at the top of the screen with a vertical offset of 300 pixels
            // instead of the default bottom position.
            toast.setGravity(Gravity.TOP, 0, 300);
            toast.show();
        }
    }
}
