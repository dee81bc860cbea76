/*
 * Shows a bottom-anchored, full-width sheet with three option rows and a cancel row, and reports
 * the chosen option to the caller as an index through OnPhotoListener. The constructor records the
 * chat flag; onCreate inflates the layout, wires every row to the shared onClick and hides the
 * tv_share row when the flag is false. setOnPhotoListener must be called before the dialog is
 * shown, because onClick calls the listener directly for every row except cancel.
 */
package cn.rongcloud.guoliao.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.rongcloud.guoliao.R;

public class ShareCodeDialog extends Dialog implements
        View.OnClickListener {
    private TextView mTvTakePicture;
    private TextView mTvShareWechat;
    private TextView mTvShare;
    private TextView mTvCancel;
    private Context mContext;
    private OnPhotoListener onPhotoListener;
    /**
     * When false, initView hides tv_share, so index 2 can never be reported.
     */
    private boolean isChat = true;

    public ShareCodeDialog(Context context, boolean isChat) {
        super(context, R.style.AlertDialogStyle);
        // The no-title feature has to be requested before any content is set, which is why it sits
        // in the constructor, ahead of setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mContext = context;
        this.isChat = isChat;
    }

    public void setOnPhotoListener(OnPhotoListener onPhotoListener) {
        this.onPhotoListener = onPhotoListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup rootView = (ViewGroup) View.inflate(mContext,
                R.layout.layout_share_code_dialog, null);
        initView(rootView);
        setContentView(rootView);
        setLayout();
    }

    private void initView(View root) {
        mTvTakePicture = root.findViewById(R.id.tv_take_picture);
        mTvShareWechat = root.findViewById(R.id.tv_share_wechat);
        mTvShare = root.findViewById(R.id.tv_share);
        mTvCancel = root.findViewById(R.id.tv_cancel);
        mTvCancel.setOnClickListener(this);
        mTvTakePicture.setOnClickListener(this);
        mTvShareWechat.setOnClickListener(this);
        mTvShare.setOnClickListener(this);
        if (!isChat) {
            mTvShare.setVisibility(View.GONE);
        }
    }

    private void setLayout() {
        // Bottom gravity with a MATCH_PARENT width and a WRAP_CONTENT height makes the sheet span
        // the screen width and stay only as tall as its rows.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams para = getWindow().getAttributes();
        para.width = WindowManager.LayoutParams.MATCH_PARENT;
        para.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(para);
    }

    /**
     * Index mapping used by onClick: 0 for tv_take_picture, 1 for tv_share_wechat, 2 for tv_share.
     */
    public static interface OnPhotoListener {
        void selectIndex(int index);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share_wechat:
                onPhotoListener.selectIndex(1);
                dismiss();
                break;
            case R.id.tv_take_picture:
                onPhotoListener.selectIndex(0);
                dismiss();
                break;
            // Unlike the other option rows, this one leaves the dialog open, so the caller decides
            // when to dismiss it.
            case R.id.tv_share:
                onPhotoListener.selectIndex(2);
                break;
            // Cancel closes the dialog without notifying the listener.
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }
}
