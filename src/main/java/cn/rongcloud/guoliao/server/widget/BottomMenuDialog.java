/*
 * Shows a full-width dialog docked to the bottom of the screen with three buttons. All click
 * handlers are attached in the constructor. The confirm and middle buttons forward to listeners
 * stored by the setters, and those fields are read at click time, so the setters can be called
 * after construction. Neither of those buttons closes the dialog itself, while cancel only
 * dismisses it.
 */
package cn.rongcloud.guoliao.server.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.rongcloud.guoliao.R;

/**
 * A bottom sheet with "拍照" (confirm), "从相册选择" (middle) and "取消".
 */
public class BottomMenuDialog extends Dialog {

    private View.OnClickListener mConfirmListener;
    private View.OnClickListener mMiddleListener;

    public BottomMenuDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_bottom_menu_dialog);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full width with wrap-content height makes the sheet span the screen bottom and only as
        // tall as its buttons.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.bottom_menu_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap does nothing and the dialog stays open.
                if (mConfirmListener != null) {
                    mConfirmListener.onClick(v);
                }
            }
        });
        findViewById(R.id.bottom_menu_middle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMiddleListener != null) {
                    mMiddleListener.onClick(v);
                }
            }
        });
        findViewById(R.id.bottom_menu_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses and reports nothing to the confirm or middle listeners.
                dismiss();
            }
        });
    }

    public void setConfirmListener(View.OnClickListener listener) {
        mConfirmListener = listener;
    }

    public void setMiddleListener(View.OnClickListener listener) {
        mMiddleListener = listener;
    }
}
