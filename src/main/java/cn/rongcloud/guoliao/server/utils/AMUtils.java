/*
 * Closes the soft keyboard for one EditText by using that field's window token.
 */
package cn.rongcloud.guoliao.server.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class AMUtils {

    /** Hides the soft keyboard shown for the given field. */
    public static void onInactive(Context context, EditText editText) {
        // getSystemService can return null, so the manager is checked before use.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // A flags value of 0 hides the keyboard whether it was shown on request or on its own.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
