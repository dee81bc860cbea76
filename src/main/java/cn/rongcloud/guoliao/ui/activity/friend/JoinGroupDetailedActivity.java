/*
 * Shows a group's details for a group code passed in the launching Intent and lets the current
 * user ask to join it. onCreate binds the views, reads the code from EXTRA_TEXT and calls
 * getGroupDetail. That request fills in the avatar, name and member count and stores the chat-side
 * group number in mGroupNo. If the server reports the user as already a member, the activity opens
 * the group chat and closes. join sends a join request with both group identifiers and the current
 * user's number, so it relies on getGroupDetail having succeeded first.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.response_new.GroupDetailedReponse;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.ui.dialog.ToastDialog;
import cn.rongcloud.guoliao.utils.Config;
import cn.rongcloud.guoliao.utils.SavePicUtils;

import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;

public class JoinGroupDetailedActivity extends BaseActivity {
    @BindView(R.id.iv_avatar)
    CircleImageView mivAvatar;//图像
    @BindView(R.id.tvName)
    TextView mtvName;//名称
    @BindView(R.id.tvMembers)
    TextView mtvMembers;//群人数
    private String mGroupCode;//群编号
    /**
     * Set only by a successful getGroupDetail and null until then; join sends it in the request
     * and returns it in the result Intent.
     */
    private String mGroupNo;//融云群编号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        ButterKnife.bind(this);
        // The group code is the only input and arrives as EXTRA_TEXT; it is passed to
        // groupDetailed unchanged.
        mGroupCode = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        setTitle("加入群聊");
        getGroupDetail();
    }

    private void getGroupDetail() {
        // The dialog shown here is the one handed to CommonObserver through getLoadDialog below.
        LoadDialog.show(this);
        RxHttpUtils.createApi(ApiService.class)
                .groupDetailed(mGroupCode)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<GroupDetailedReponse>(LoadDialog.getLoadDialog()) {
                    @Override
                    protected void onError(int errorCode, String msg) {
                        NToast.shortToast(mContext.getApplicationContext(), msg);
                    }

                    @Override
                    protected void onSuccess(GroupDetailedReponse response) {
                        // Views and mGroupNo are filled only when the code is "000000" and data is
                        // present; any other response only toasts the server message, so the
                        // screen stays empty.
                        if (response.getCode().equals("000000") && response.getData() != null) {
                            ImageLoader.getInstance().displayImage(SavePicUtils.getImageUrl(response.getData().getGroupAvatar()), mivAvatar, App.getOptionsGroup());
                            mtvName.setText(response.getData().getGroupName());
                            // For example, a userNums of 12 is shown as "(共12人)".
                            mtvMembers.setText("(共" + response.getData().getUserNums() + "人)");
                            mGroupNo = response.getData().getGroupNo();
                            // A hasJoined of 1 skips the join screen: the chat opens and this
                            // activity finishes, so the join button is never used.
                            if (response.getData().getHasJoined() == 1) {
                                // Uses the name just set on mtvName, so the chat title matches
                                // what was displayed.
                                RongIM.getInstance().startGroupChat(mContext, mGroupNo, mtvName.getText().toString());
                                finish();
                            }
                        } else {
                            NToast.shortToast(mContext.getApplicationContext(), response.getMsg());
                        }
                    }

                });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Bound to the de_login_sign view; builds the request from the fields that onCreate and
     * getGroupDetail filled in.
     */
    @OnClick(R.id.de_login_sign)
    public void join(View view) {
        LoadDialog.show(this);
        HashMap<String, Object> map = new HashMap<>();
        map.put("groupCode", mGroupCode);
        map.put("groupNo", mGroupNo);
        // The request sends an empty "type" value, and userNos is a one-element list holding only
        // the current user, read from App storage under Config.userNo and defaulting to an empty
        // string.
        map.put("type", "");
        ArrayList<String> list = new ArrayList<>();
        list.add(App.getString(Config.userNo, ""));
        map.put("userNos", list);
        RxHttpUtils.createApi(ApiService.class)
                .joinGroupNew(map)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>(LoadDialog.getLoadDialog()) {
                    @Override
                    protected void onError(int errorCode, String msg) {
                        NToast.shortToast(mContext, msg);
                    }

                    @Override
                    protected void onSuccess(CurreryReponse response) {
                        // The response code selects one of three outcomes. A dialog that waits for
                        // a tap, or a result and immediate finish, close the screen; a plain toast
                        // leaves it open so the user can try again.
                        switch (response.getCode()) {
                            //请求提交成功
                            case "000000":
                                //发送请求 等待审核
                                if ("0".equals(response.getData())) {
                                    // The activity finishes only when the dialog is tapped, so the
                                    // pending-review message stays visible until then.
                                    ToastDialog toastDialog = new ToastDialog(JoinGroupDetailedActivity.this, "请求发送成功，等待管理员审核");
                                    toastDialog.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            finish();
                                        }
                                    });
                                    toastDialog.show();
                                } else {
                                    // Any data value other than "0" returns RESULT_OK with
                                    // mGroupNo in EXTRA_TEXT to the caller and closes at once.
                                    NToast.shortToast(mContext, "已提交入群申请");
                                    Intent intent = new Intent();
                                    intent.putExtra(Intent.EXTRA_TEXT, mGroupNo);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                                break;
                            // The server message is shown in a dialog, and the activity finishes
                            // on tap, as in the pending-review case.
                            case "000008":
                                ToastDialog toastDialog = new ToastDialog(JoinGroupDetailedActivity.this, response.getMsg());
                                toastDialog.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finish();
                                    }
                                });
                                toastDialog.show();
                                break;
                            default:
                                // All other codes only toast the message and keep the activity
                                // open.
                                NToast.shortToast(mContext, response.getMsg());
                                break;
                        }
                    }

                });
    }
}
