// Stand-in for io.rong.imkit.utilities.PromptPopupDialog of the IM UI kit: a prompt drawn from the layout
// given to setLayoutRes (views popup_dialog_title, popup_dialog_message, popup_dialog_button_ok,
// popup_dialog_button_cancel); ok calls onPositiveButtonClicked, both buttons dismiss.
package io.rong.imkit.utilities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class PromptPopupDialog extends Dialog {
    private final String mMessage;
    private int mLayoutRes;
    private OnPromptButtonClickedListener mListener;

    public interface OnPromptButtonClickedListener {
        void onPositiveButtonClicked();
    }

    protected PromptPopupDialog(Context context, String message) {
        super(context);
        mMessage = message;
    }

    public static PromptPopupDialog newInstance(Context context, String message) {
        return new PromptPopupDialog(context, message);
    }

    public PromptPopupDialog setLayoutRes(int layoutRes) {
        mLayoutRes = layoutRes;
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
        TextView title = (TextView) find("popup_dialog_title");
        if (title != null) {
            title.setVisibility(View.GONE);
        }
        TextView message = (TextView) find("popup_dialog_message");
        if (message != null) {
            message.setText(mMessage);
        }
        find("popup_dialog_button_ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onPositiveButtonClicked();
                }
            }
        });
        View cancel = find("popup_dialog_button_cancel");
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    private View find(String id) {
        int res = RongUtils.resId(getContext(), "id", id);
        return res == 0 ? null : findViewById(res);
    }
}
