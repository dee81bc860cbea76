/*
 * Builds a two-button prompt. Its texts are fixed at construction, and the layout, cancel colour
 * and listener are set by chained setters before the dialog is shown. onCreate inflates the chosen
 * layout, fills its views and wires both buttons. setLayoutRes must be called before the first
 * show; otherwise setContentView receives resource id 0.
 */
package cn.rongcloud.guoliao.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.rongcloud.guoliao.R;

/**
 * A prompt with a title, a message and two buttons, drawn from the layout given to setLayoutRes
 * (views popup_dialog_title, popup_dialog_message, popup_dialog_button_ok, popup_dialog_button_cancel).
 * The ok button calls onPositiveButtonClicked, the cancel button onNegativeButtonClicked; both dismiss.
 */
public class PromptPopupDialog extends Dialog {

    private final String mTitle;
    private final String mMessage;
    private final String mPositiveText;
    private final String mNegativeText;
    /**
     * The layout id and cancel colour are read only in onCreate, so changing them after the first
     * show has no effect.
     */
    private int mLayoutRes;
    private int mCancelTextColor;
    /**
     * A separate flag is needed because any int, including 0, is a valid colour. Without it the
     * layout's own cancel colour would always be overwritten.
     */
    private boolean mHasCancelTextColor;
    /**
     * The listener is read when a button is clicked, so it can be set or replaced after showing.
     * When it is null, the buttons only dismiss.
     */
    private OnPromptButtonClickedListener mListener;

    public interface OnPromptButtonClickedListener {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }

    private PromptPopupDialog(Context context, String title, String message, String positiveText, String negativeText) {
        super(context);
        mTitle = title;
        mMessage = message;
        mPositiveText = positiveText;
        mNegativeText = negativeText;
    }

    /**
     * Creates a message-only prompt: the title view is hidden and the layout's own button texts
     * stay.
     */
    public static PromptPopupDialog newInstance(Context context, String message) {
        return new PromptPopupDialog(context, null, message, null, null);
    }

    public static PromptPopupDialog newInstance(Context context, String title, String message, String positiveText) {
        return new PromptPopupDialog(context, title, message, positiveText, null);
    }

    public static PromptPopupDialog newInstance(Context context, String title, String message, String positiveText, String negativeText) {
        return new PromptPopupDialog(context, title, message, positiveText, negativeText);
    }

    public PromptPopupDialog setLayoutRes(int layoutRes) {
        mLayoutRes = layoutRes;
        return this;
    }

    public PromptPopupDialog setCancelTextColor(int color) {
        mCancelTextColor = color;
        mHasCancelTextColor = true;
        return this;
    }

    public PromptPopupDialog setPromptButtonClickedListener(OnPromptButtonClickedListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mLayoutRes);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView title = findViewById(R.id.popup_dialog_title);
        if (title != null) {
            // A null or empty title hides the title view instead of leaving a blank line. The
            // message gets no such check.
            if (TextUtils.isEmpty(mTitle)) {
                title.setVisibility(View.GONE);
            } else {
                title.setText(mTitle);
            }
        }
        TextView message = findViewById(R.id.popup_dialog_message);
        if (message != null) {
            message.setText(mMessage);
        }
        // The ok view is used without a null check, so every layout given to setLayoutRes must
        // contain popup_dialog_button_ok. The title, message and cancel views are optional.
        TextView ok = findViewById(R.id.popup_dialog_button_ok);
        if (mPositiveText != null) {
            ok.setText(mPositiveText);
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons dismiss the dialog before the listener runs.
                dismiss();
                if (mListener != null) {
                    mListener.onPositiveButtonClicked();
                }
            }
        });
        // A layout without a cancel view gives a one-button prompt, and the negative text and
        // cancel colour are then ignored.
        TextView cancel = findViewById(R.id.popup_dialog_button_cancel);
        if (cancel != null) {
            if (mNegativeText != null) {
                cancel.setText(mNegativeText);
            }
            if (mHasCancelTextColor) {
                cancel.setTextColor(mCancelTextColor);
            }
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mListener != null) {
                        mListener.onNegativeButtonClicked();
                    }
                }
            });
        }
    }
}
