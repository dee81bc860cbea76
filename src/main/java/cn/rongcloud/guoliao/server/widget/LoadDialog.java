package cn.rongcloud.guoliao.server.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import cn.rongcloud.guoliao.R;

/**
 * The one progress dialog shown while a request runs.
 */
public class LoadDialog extends Dialog {

    private static LoadDialog loadDialog;

    private LoadDialog(Context context, String message, boolean cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_load_dialog);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.load_dialog_text)).setText(TextUtils.isEmpty(message) ? "加载中..." : message);
    }

    public static void show(Context context) {
        show(context, null, true);
    }

    /** Shows the dialog over the given Activity (replacing one already shown); other contexts show nothing. */
    public static void show(Context context, String message, boolean cancelable) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        dismiss(context);
        loadDialog = new LoadDialog(context, message, cancelable);
        loadDialog.show();
    }

    /** Dismisses the current dialog, if any; any Context is accepted. */
    public static void dismiss(Context context) {
        LoadDialog dialog = loadDialog;
        loadDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                // its window already went away with its Activity
            }
        }
    }

    /** The dialog last shown and not yet dismissed through dismiss(Context), or null. */
    public static Dialog getLoadDialog() {
        return loadDialog;
    }
}
