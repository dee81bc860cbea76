package cn.rongcloud.guoliao.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import cn.rongcloud.guoliao.R;

/**
 * A progress dialog a screen keeps for its requests; the request's observer dismisses it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_load_dialog);
        setCanceledOnTouchOutside(false);
    }
}
