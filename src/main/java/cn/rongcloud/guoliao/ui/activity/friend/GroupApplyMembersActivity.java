/*
 * Lists requests to join a group, fetched each time the screen resumes, and lets the user approve
 * pending ones that are at most a day old. getRemoteDate requests the list for the group id taken
 * from the intent. On the success code, initDate binds the list to a fresh CommonAdapter whose
 * convert sets each row's avatar, name and status button. Tapping an active confirm button calls
 * sure with the applicant's user number stored in the button tag. A successful approval fetches
 * the list again, so the row shows its new status.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.response_new.GroupApplyMembersResponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.server.widget.SelectableRoundedImageView;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.utils.DateUtils;
import cn.rongcloud.guoliao.utils.SavePicUtils;

import com.fingerth.commonadapter.baseadapter.CommonAdapter;
import com.fingerth.commonadapter.baseadapter.ViewHolder;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import io.rong.imageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GroupApplyMembersActivity extends BaseActivity{
    private ArrayList<GroupApplyMembersResponse.DataBean> mDatas;
    private ListView mRcList;
    private TextView mtvEmpty;
    private String fromConversationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_group_admin);
        // The group id is read once and used both for listing and for approving.
        fromConversationId = getIntent().getStringExtra("targetId");
        setTitle("群聊申请列表");
        initView();
    }

    private void initView() {
        mRcList = findViewById(R.id.rc_list);
        mtvEmpty = findViewById(R.id.tvEmpty);
    }

    CommonAdapter commonAdapter;

    private void initDate(final ArrayList<GroupApplyMembersResponse.DataBean> data) {
        // A null list leaves the screen as it was; an empty one shows the empty text.
        if (data == null) {
            return;
        }
        mDatas = data;
        if (data.isEmpty()) {
            mtvEmpty.setVisibility(View.VISIBLE);
        } else {
            mtvEmpty.setVisibility(View.GONE);
        }
        // A new adapter is built on each fetch and replaces the old one.
        commonAdapter = new CommonAdapter<GroupApplyMembersResponse.DataBean>(GroupApplyMembersActivity.this, data, R.layout.item_apply_group) {
            @Override
            public void convert(ViewHolder helper, GroupApplyMembersResponse.DataBean item) {
                SelectableRoundedImageView imageView = (SelectableRoundedImageView) helper.getView(R.id.frienduri);
                String uri = SavePicUtils.getImageUrl(item.getAvatar());
                ImageLoader.getInstance().displayImage(uri, imageView, App.getOptions());
                helper.setText(R.id.friendname, item.getNickName());
                Button btn = (Button) helper.getView(R.id.de_login_sign);
                // addStatus 0 is pending, 1 approved, and any other value is shown as rejected.
                int addStatus = item.getAddStatus();
                switch (addStatus) {
                    case 0:
                        // An addTime that fails to parse with this pattern gives null, and the row
                        // is marked as invalid data.
                        Date date = DateUtils.stringToDate(item.getAddTime(), "yyyy-MM-dd HH:mm:ss");
                        if (date == null) {
                            setButtonText(btn, "非法数据");
                        } else {
                            // Pending requests older than 24 hours count as expired: an addTime 25
                            // hours ago lies before dayAgo and shows the expired label, while one
                            // 23 hours ago gets the confirm button.
                            Calendar dayAgo = Calendar.getInstance();
                            dayAgo.add(Calendar.DATE, -1);
                            long timeInMillis = dayAgo.getTimeInMillis();
                            if (dayAgo.getTimeInMillis() > date.getTime()) {
                                setButtonText(btn, "已过期");
                            } else {
                                btn.setBackgroundResource(R.drawable.rs_select_btn_send_message);
                                btn.setText("确认");
                                btn.setTextColor(Color.WHITE);
                                // The tag carries the applicant's user number to sure.
                                btn.setTag(item.getUserNo());
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        Object tag = view.getTag();
                                        NLog.d("TA", "onClick tag:" + tag);
                                        sure(view);
                                    }
                                });
                            }
                        }

                        break;
                    case 1:
                        setButtonText(btn, "已同意");
                        break;
                    default:
                        setButtonText(btn, "已拒绝");
                        break;
                }
            }

            // Clears the background and the click listener so a recycled row that once held a
            // confirm button becomes plain text.
            private void setButtonText(Button button, String text) {

                button.setBackground(null);
                button.setText(text);
                button.setOnClickListener(null);
                button.setTextColor(Color.BLACK);
            }
        };
        mRcList.setAdapter(commonAdapter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume reloads the list whenever the screen comes back to the front.
        getRemoteDate();
    }


    private void getRemoteDate() {
        LoadDialog.show(this);
        RxHttpUtils.createApi(ApiService.class).groupApplyList(fromConversationId)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<GroupApplyMembersResponse>(LoadDialog.getLoadDialog()) {
            @Override
            protected void onError(int errorCode, String msg) {
                NToast.shortToast(GroupApplyMembersActivity.this, "发生错误: "+msg+"("+errorCode+")");
            }

            @Override
            protected void onSuccess(GroupApplyMembersResponse response) {
                switch (response.getCode()) {
                    case "000000":
                        initDate(response.getData());
                        break;
                    default:
                        NToast.shortToast(GroupApplyMembersActivity.this, response.getMsg());
                        break;
                }
            }
        });
    }


    private void sure(View view) {
        Object tag = view.getTag();
        // Without a tag no request is made.
        if (tag==null){
            return;
        }
        LoadDialog.show(this);
        // Sends the applicant's user number, the group id and "1"; the success toast reports the
        // request as accepted.
        RxHttpUtils.createApi(ApiService.class).handleApply(tag.toString(),fromConversationId,"1")
                .compose(Transformer.switchSchedulers()).subscribe(new CommonObserver<CurreryReponse>() {
            @Override
            protected void onError(int errorCode, String msg) {
                LoadDialog.dismiss(GroupApplyMembersActivity.this);
                NToast.shortToast(GroupApplyMembersActivity.this, "发生错误: "+msg+"("+errorCode+")");
            }

            @Override
            protected void onSuccess(CurreryReponse reponse) {
                switch (reponse.getCode()) {
                    case "000000":

                        getRemoteDate();
                        NToast.shortToast(GroupApplyMembersActivity.this, "你已经同意该申请");
                        break;
                    default:
                        LoadDialog.dismiss(GroupApplyMembersActivity.this);
                        NToast.shortToast(GroupApplyMembersActivity.this, reponse.getMsg());
                        break;
                }
            }
        });
    }
}
