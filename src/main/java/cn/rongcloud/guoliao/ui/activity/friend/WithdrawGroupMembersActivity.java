/*
 * Shows the members who have left a group conversation and opens a profile screen for a tapped
 * member. onCreate reads the conversation id from the "targetId" extra and binds the views. Each
 * onResume calls getRemoteDate, whose success handler passes the server list to initDate, which
 * builds a fresh adapter and click listener. A tapped member found in App's friend list opens
 * ChatInfosActivity at once. Otherwise getUserInfo fetches the profile and opens the same screen
 * with a FriendsBean built from the response.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.Friend;
import cn.rongcloud.guoliao.bean.FriendsBean;
import cn.rongcloud.guoliao.bean.RedBagBean;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response.UserInfoResponse;
import cn.rongcloud.guoliao.server.response_new.UncollectedRedbagResponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.server.widget.SelectableRoundedImageView;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.utils.SavePicUtils;

import com.fingerth.commonadapter.baseadapter.CommonAdapter;
import com.fingerth.commonadapter.baseadapter.ViewHolder;
import com.google.gson.Gson;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import io.rong.imageloader.core.ImageLoader;

import java.util.ArrayList;

public class WithdrawGroupMembersActivity extends BaseActivity {
    /**
     * Replaced by a new instance on every successful load rather than updated in place.
     */
    CommonAdapter commonAdapter;
    private ListView mRcList;
    /**
     * Holds the list last handed to initDate; the click handler indexes it by row position, so it
     * must be the same list the adapter shows.
     */
    private ArrayList<RedBagBean> mDatas;
    private TextView mtvEmpty;
    /**
     * Sent as the only argument of getWithdrawGroupMembers; it is null if the launching intent has
     * no "targetId" extra.
     */
    private String fromConversationId;
    private boolean is_change = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_group_admin);
        // Read here because getRemoteDate, called from onResume, needs it, and onResume always
        // runs after onCreate.
        fromConversationId = getIntent().getStringExtra("targetId");
        setTitle("退群成员列表");
        initView();

    }

    /**
     * Only binds views; no adapter is set until the first successful response, so the list stays
     * empty until then.
     */
    private void initView() {
        mRcList = findViewById(R.id.rc_list);
        mtvEmpty = findViewById(R.id.tvEmpty);
    }

    /**
     * A null list only shows the empty-state text and leaves any earlier adapter in place. A
     * non-null list replaces mDatas, shows tvEmpty exactly when the list is empty, and installs a
     * new adapter and listener. For example, a list of 0 members gives a visible tvEmpty over an
     * adapter with no rows.
     */
    private void initDate(final ArrayList<RedBagBean> list) {
        if (list != null) {
            mDatas = list;
            mtvEmpty.setVisibility(mDatas.isEmpty() ? View.VISIBLE : View.GONE);
            commonAdapter = new CommonAdapter<RedBagBean>(this, list, R.layout.item_withdraw_group) {
                @Override
                public void convert(ViewHolder holder, RedBagBean member) {
                    SelectableRoundedImageView avatarView = (SelectableRoundedImageView) holder.getView(R.id.frienduri);
                    // The stored avatar value is turned into a loadable URL by SavePicUtils before
                    // the shared ImageLoader draws it with App's display options.
                    String avatarUrl = SavePicUtils.getImageUrl(member.getAvatar());
                    ImageLoader.getInstance().displayImage(avatarUrl, avatarView, App.getOptions());
                    holder.setText(R.id.friendname, member.getNickName());
                    // createTime is shown exactly as the server sent it, with no formatting.
                    holder.setText(R.id.tvTime, member.getCreateTime());

                }


            };
            mRcList.setAdapter(commonAdapter);
            mRcList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // The position matches mDatas because the adapter was built over that same
                    // list.
                    String userNo = mDatas.get(position).getUserNo();
                    // Members already in App's cached friend list open without a network call;
                    // anyone else needs getUserInfo.
                    Friend friend = App.getFriendList(userNo);
                    if (friend == null) {
                        NLog.d("TAG", "friend1 is null");
                        // The early return keeps this handler from opening a second screen;
                        // getUserInfo opens the profile itself once the response arrives.
                        getUserInfo(userNo);
                        return;
                    }
                    Intent intent = new Intent(WithdrawGroupMembersActivity.this, ChatInfosActivity.class);
                    // This path sends a "type" extra of 6 with the cached Friend, while the
                    // getUserInfo path sends only the "bean".
                    intent.putExtra("type", 6);
                    intent.putExtra("bean", friend);
                    startActivity(intent);
                }
            });
        } else {
            mtvEmpty.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Only a response code of "000000" opens the profile; other codes do nothing visible, and
     * request errors show the server's message as a toast.
     */
    private void getUserInfo(String userno) {

        RxHttpUtils.createApi(ApiService.class)
                .getUserInfo(userno)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<UserInfoResponse>() {


                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NToast.shortToast(WithdrawGroupMembersActivity.this, errorMsg);

                    }

                    @Override
                    protected void onSuccess(UserInfoResponse response) {
                        NLog.i("获取到的用户信息：" + new Gson().toJson(response));
                        if (response.getCode().equals("000000")) {
                            // The bean carries only the fields the profile response supplies, plus
                            // fixed source and isFriend values.
                            FriendsBean fb = new FriendsBean();
                            fb.setUserNo(response.getData().getUserNo());
                            fb.setNickName(response.getData().getNickName());
                            fb.setAvatar(response.getData().getAvatar());
                            fb.setSex(response.getData().getSex());
                            fb.setSource(2);
                            fb.setIsFriend(0);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("bean", fb);
                            // skipIntent passes the bundle with the FriendsBean under "bean", the
                            // same key the cached-friend path uses.
                            skipIntent(WithdrawGroupMembersActivity.this, bundle, ChatInfosActivity.class);
                        }


                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getRemoteDate();
    }

    private void getRemoteDate() {
        // The dialog shown here is handed to the observer below; this class has no other call that
        // dismisses it.
        LoadDialog.show(this);
        RxHttpUtils.createApi(ApiService.class).getWithdrawGroupMembers(fromConversationId).compose(Transformer.switchSchedulers()).subscribe(new CommonObserver<UncollectedRedbagResponse>(LoadDialog.getLoadDialog()) {
                                                                                                                                               @Override
                                                                                                                                               protected void onError(int errorCode, String errorMsg) {
                                                                                                                                                   NLog.i("XHX", errorCode + "< ProhibitedMembersActivity onError " + errorMsg);
                                                                                                                                                   NToast.shortToast(WithdrawGroupMembersActivity.this, "发生错误: " + errorMsg + "(" + errorCode + ")");
                                                                                                                                               }

                                                                                                                                               @Override
                                                                                                                                               protected void onSuccess(UncollectedRedbagResponse response) {
                                                                                                                                                   NLog.i("XHX", "onSuccess：" + response.toString());
                                                                                                                                                   String code = response.getCode();
                                                                                                                                                   // Only "000000" reaches initDate; any other code
                                                                                                                                                   // shows the server message and keeps the list
                                                                                                                                                   // currently on screen.
                                                                                                                                                   switch (code) {
                                                                                                                                                       case "000000":
                                                                                                                                                           initDate(response.getData());
                                                                                                                                                           break;
                                                                                                                                                       default:
                                                                                                                                                           NToast.shortToast(WithdrawGroupMembersActivity.this, response.getMsg());
                                                                                                                                                   }
                                                                                                                                               }
                                                                                                                                           }

        );

    }


}
