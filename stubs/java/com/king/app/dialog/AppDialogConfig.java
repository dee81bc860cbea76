/*
 * Stand-in for com.king.app.dialog.AppDialogConfig of the AppUpdater library (1.0.x): what the
 * update dialog shows (title, text, button labels) and what its OK button does.
 */
package com.king.app.dialog;

import android.view.View;

public class AppDialogConfig {
    String title, content, ok, cancel;
    View.OnClickListener onClickOk;

    public AppDialogConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public AppDialogConfig setContent(String content) {
        this.content = content;
        return this;
    }

    public AppDialogConfig setOk(String ok) {
        this.ok = ok;
        return this;
    }

    public AppDialogConfig setCancel(String cancel) {
        this.cancel = cancel;
        return this;
    }

    public AppDialogConfig setOnClickOk(View.OnClickListener onClickOk) {
        this.onClickOk = onClickOk;
        return this;
    }
}
