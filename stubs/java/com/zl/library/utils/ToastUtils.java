/*
 * Stand-in for com.zl.library.utils.ToastUtils of the RxHttpUtils library: a short toast on the
 * application's context (the library's own init keeps that context; here it is the running app).
 */
package com.zl.library.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {
    private ToastUtils() {
    }

    public static void showToast(String msg) {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
