/*
 * Keeps one stateless shared instance whose showDialog builds and shows a new message dialog on
 * each call. Confirm calls executeEvent on the given callback, and cancel just closes the dialog.
 */
package cn.rongcloud.guoliao.server.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.rongcloud.guoliao.R;

/**
 * A yes/no prompt: confirming runs the callback's executeEvent.
 */
public class DialogWithYesOrNoUtils {
    private static final DialogWithYesOrNoUtils INSTANCE = new DialogWithYesOrNoUtils();

    /**
     * Implementers must provide all three methods, though showDialog calls only executeEvent.
     */
    public interface DialogCallBack {
        void executeEvent();

        void executeEditEvent(String editText);

        void updatePassword(String oldPassword, String newPassword);
    }

    public static DialogWithYesOrNoUtils getInstance() {
        return INSTANCE;
    }

    public void showDialog(Context context, String message, final DialogCallBack callBack) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback is dereferenced only here, so a null callback fails only
                        // when confirm is tapped.
                        callBack.executeEvent();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
