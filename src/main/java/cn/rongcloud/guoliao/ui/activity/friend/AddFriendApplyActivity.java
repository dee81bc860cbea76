/*
 * Composes and sends a friend application for the user passed in the "bean" extra. The header's
 * right-hand text becomes the send button, and it submits the two typed fields together with the
 * "source" extra given by the caller. The screen closes only when the server returns the success
 * code; any other outcome leaves it open with a toast.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.FriendsBean;
import cn.rongcloud.guoliao.message.provider.BitmapUtils;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.request_new.AddFriendsBean;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.ui.widget.CustomClickListener;

import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

public class AddFriendApplyActivity extends BaseActivity {
    @BindView(R.id.etRemark)
    EditText mevRemark;

    @BindView(R.id.etFriendRemark)
    EditText metFriendRemark;

    /**
     * 0 or 1 from the caller, depending on whether the target has a mobile number; sent unchanged
     * in the request.
     */
    private int mSource;
    private FriendsBean mFriendsBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // A missing "source" extra counts as 0.
        mSource = getIntent().getIntExtra("source", 0);
        mFriendsBean = getIntent().getParcelableExtra("bean");
        // Without a target user there is nothing to apply to, so the screen closes before the
        // header is set up.
        if (mFriendsBean == null) {
            finish();
            return;
        }

        mHeadRightText.setText("发送");
        mHeadRightText.setVisibility(View.VISIBLE);
        mHeadRightText.setTextColor(Color.WHITE);
        // Horizontal padding of 15dp and vertical padding of 2dp, converted to pixels for the
        // current screen density.
        final int paddingTR = BitmapUtils.dip2px(AddFriendApplyActivity.this, 15);
        final int paddingTB = BitmapUtils.dip2px(AddFriendApplyActivity.this, 2);
        mHeadRightText.setPadding(paddingTR, paddingTB, paddingTR, paddingTB);
        mHeadRightText.setTextSize(16);
        mHeadRightText.setBackgroundResource(R.drawable.rs_select_btn_send_message);
        mHeadRightText.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                addFriend();
            }
        });
    }


    private void addFriend() {
        // The dialog shown here is also passed to the observer below.
        LoadDialog.show(AddFriendApplyActivity.this);
        AddFriendsBean addFriendsBean = new AddFriendsBean(0, mSource, mFriendsBean.getMobile(), mFriendsBean.getUserNo());
        // Both fields are sent as typed, even when empty.
        addFriendsBean.setAddMsg(mevRemark.getText().toString());
        addFriendsBean.setRemark(metFriendRemark.getText().toString());
        RxHttpUtils.createApi(ApiService.class).apply(addFriendsBean).compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>(LoadDialog.getLoadDialog()) {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NToast.shortToast(getApplicationContext(), "发送错误，详情：" + errorMsg);
                    }

                    @Override
                    protected void onSuccess(CurreryReponse data) {
                        // Only the exact code "000000" reaches the success branch. Any other code
                        // falls through to default, shows the server message and keeps the screen
                        // open so the user can try again.
                        switch (data.getCode().hashCode()) {
                            case 1420005888:
                                if (data.getCode().equals("000000")) {
                                    NToast.shortToast(getApplicationContext(), "发送好友申请成功！");
                                    LoadDialog.dismiss(AddFriendApplyActivity.this);
                                    AddFriendApplyActivity.this.finish();
                                    break;
                                }
                            default:
                                NToast.shortToast(getApplicationContext(), data.getMsg());
                                return;
                        }
                    }
                });
    }
}
