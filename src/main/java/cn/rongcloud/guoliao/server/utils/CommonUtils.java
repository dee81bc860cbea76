/*
 * Holds two static Android helpers: a network check through ConnectivityManager and a keyboard
 * opener through the window and InputMethodManager.
 */
package cn.rongcloud.guoliao.server.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class CommonUtils {

    /**
     * Returns true only when an active network exists and reports itself connected; a missing
     * service or no active network gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Shows the soft keyboard for the screen's focused field (also when focus comes later). */
    public static void showKeyboard(Activity activity) {
        // Setting the window's soft input mode first lets the keyboard open even when no field has
        // focus yet.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        View focus = activity.getCurrentFocus();
        // When nothing has focus, the soft input mode set above is the only effect.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
