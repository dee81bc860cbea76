/*
 * Shows a centered, full-width message dialog with an optional title and an optional confirm
 * button row. The constructors only store the text and the showButtons flag. onCreate binds them
 * to layout_toast_currdialog, skipping the title or content when the string is empty. While
 * buttons are shown, the dialog cannot be closed with back or an outside tap, so confirm is the
 * way out; confirm dismisses and then calls the listener set through setOnClickListener.
 * showDialog shows the dialog and returns it for chaining.
 */
package cn.rongcloud.guoliao.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.guoliao.R;

public class ToastDialog extends Dialog {
    private TextView tvTitle, tvContent, tvConfirm;
    private LinearLayout mllButtons;
    private View line3;
    private String content = "";
    private String title = "";//如果要显示标题传值
    private Context mContext;
    private View.OnClickListener mOnClickListener;
    /**
     * Drives two things: whether the button row is visible, and, inverted, whether back or an
     * outside tap may cancel the dialog.
     */
    private boolean showButtons;

    /**
     * 创建实例 默认显示按钮
     *
     * @param context
     * @param msg     显示内容
     */
    public ToastDialog(Context context, String msg) {
        super(context, R.style.myDialogTheme2);
        this.mContext = context;
        this.content = msg;
        this.showButtons = true;
    }

    /**
     * 创建实例 控制是否显示按钮
     *
     * @param context
     * @param title   标题
     * @param msg     显示内容
     * @param isBtn   是否显示按钮
     */
    public ToastDialog(Context context, String title, String msg, boolean isBtn) {
        super(context, R.style.myDialogTheme2);
        this.mContext = context;
        this.title = title;
        this.content = msg;
        this.showButtons = isBtn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_toast_currdialog);
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        tvConfirm = findViewById(R.id.tv_confirm);
        line3 = findViewById(R.id.line3);
        mllButtons = findViewById(R.id.llButtons);
        mllButtons.setVisibility(showButtons ? View.VISIBLE : View.GONE);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling the listener, so the callback runs after the dialog has
                // been asked to close; with no listener set, confirm just closes the dialog.
                dismiss();
                if (mOnClickListener != null) mOnClickListener.onClick(v);
            }
        });
        // With a null or empty msg, tvContent keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }
        // The one-argument constructor leaves title as "", so the title view keeps the visibility
        // the layout defines.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        setLayout();
        // Must come after setLayout, which calls setCancelable(true); in the other order a dialog
        // with buttons would stay cancelable. Example: showButtons true gives
        // setCancelable(false), so the dialog closes only through confirm.
        setCancelable(!showButtons);
        setCanceledOnTouchOutside(!showButtons);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Returns this so creation and display can be chained, e.g. new ToastDialog(context,
     * msg).showDialog().
     */
    public ToastDialog showDialog() {
        show();
        return this;
    }

    private void setLayout() {
        getWindow().setGravity(Gravity.CENTER_HORIZONTAL |
                Gravity.CENTER_VERTICAL);
        getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams para = getWindow().getAttributes();
        para.width = WindowManager.LayoutParams.MATCH_PARENT;
        para.height = WindowManager.LayoutParams.WRAP_CONTENT;
        setCancelable(true);
        getWindow().setAttributes(para);
    }

    /**
     * Read when confirm is clicked, so it can be set before or after the dialog is shown.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }
}
