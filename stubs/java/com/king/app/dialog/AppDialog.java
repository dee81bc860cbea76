/*
 * Stand-in for com.king.app.dialog.AppDialog of the AppUpdater library (1.0.x): shows one dialog
 * at a time from an AppDialogConfig; OK runs the config's listener, cancel closes it.
 */
package com.king.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public enum AppDialog {
    INSTANCE;

    private AlertDialog dialog;

    public void showDialog(Context context, final AppDialogConfig config) {
        dismissDialog();
        dialog = new AlertDialog.Builder(context)
                .setTitle(config.title)
                .setMessage(config.content)
                .setNegativeButton(config.cancel, null)
                .setPositiveButton(config.ok, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(config.onClickOk);
            }
        });
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
