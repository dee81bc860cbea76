/*
 * Shows one user's profile and lets the current user act on that person in ways that depend on how
 * the screen was opened. onCreate reads an int "type" extra and a parcelable "bean" into one of
 * three fields, and initView binds the views and fills in name, avatar, labels and buttons from
 * that field. onResume then derives mFriendId and either fetches friend details or public user
 * info from the server, or for TYPE_GROUP_ADD shows what the bean already holds. Clicks, the star
 * and blacklist checkboxes and the card-send result send requests through RxHttpUtils with
 * ApiService, or open other screens; a reply code of "000000" counts as success, and any other
 * code shows the server's message. The clicks and checkbox requests use the mFriendId that
 * onResume set.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.SealUserInfoManager;
import cn.rongcloud.guoliao.bean.AddFriendsBean;
import cn.rongcloud.guoliao.bean.Friend;
import cn.rongcloud.guoliao.bean.FriendsBean;
import cn.rongcloud.guoliao.model.SealSearchConversationResult;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.broadcast.BroadcastManager;
import cn.rongcloud.guoliao.server.response.GetUserInfoByIdResponse;
import cn.rongcloud.guoliao.server.response.UserInfoResponse;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.ui.activity.MainActivity;
import cn.rongcloud.guoliao.ui.activity.SealSearchChattingDetailActivity;
import cn.rongcloud.guoliao.ui.activity.user.SetMemoActivity;
import cn.rongcloud.guoliao.ui.dialog.ShowPicDialog;
import cn.rongcloud.guoliao.utils.SavePicUtils;

import com.google.gson.Gson;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.contactcard.activities.ContactDetailActivity;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.PromptPopupDialog;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 好友信息详情
 */
public class ChatInfosActivity extends BaseActivity implements View.OnClickListener {
    //手机号搜索
    public static final int TYPE_SEARCH_MOMBER = 1;
    //二维码扫描
    public static final int TYPE_SEARCH_SCAN = 2;
    // 通讯录搜索
    public static final int TYPE_SEARCH_PHONE = 3;
    //历史聊天
    public static final int TYPE_CHAT = 4;
    // 待办事项
    public static final int TYPE_APLY_LIST = 5;
    // 通讯录
    public static final int TYPE_CONTACTS = 6;
    //群成员详情
    public static final int TYPE_GROUP_ADD = 7;
    // 账号查询
    public static final int TYPE_SEARCH_MOMBER_USER_NAME = 8;
    /**
     * Opening mode: one of the TYPE_ constants, or whatever int the caller passed. initView,
     * onClick, onResume and the response handlers all branch on it, so it must not change after
     * onCreate.
     */
    private int type;
    private TextView mTvUsername;
    private Button mDeLoginSign, de_login_sign_no;
    private CircleImageView mIvAvatar;
    private LinearLayout mSearchMessagesLinearLayout;
    private RelativeLayout mSetMemoTy, mAreaRy, mSendCardTy, mSetStarTy, mSendBlackTy, mDeleteFriendsTy, typeRy;
    private CheckBox mCheckStartCb, mCheckBlackCb;
    /**
     * Search-result user. It is read for every type except TYPE_APLY_LIST, TYPE_CONTACTS and
     * TYPE_CHAT, and it is the only source of data for TYPE_GROUP_ADD.
     */
    private FriendsBean friendsBean;
    private TextView mAreaTv, sex_tv, typeTv;
    /**
     * Pending friend application, set only for TYPE_APLY_LIST. Its user number is what accept and
     * reject send to applyHandle.
     */
    private AddFriendsBean addFriendsBean;
    /**
     * Cached friend record. When it is non-null, the delete, chat, background and chat-record
     * title actions have the data they need; when it is null, those actions are skipped or take
     * other branches.
     */
    private Friend friend;
    private LinearLayout show_info_ly, ll_group_bg;
    
    /**
     * Sent as the "flag" extra to SealSearchChattingDetailActivity when opening this user's chat
     * records.
     */
    private static final int SEARCH_TYPE_FLAG = 1;

    /**
     * Rebuilt on each tap of the chat-records row. It carries the private conversation and, for a
     * cached friend, the title and portrait.
     */
    private SealSearchConversationResult mResult;

    /**
     * Friend note from the last successful friendDetails reply. SetMemoActivity receives it as the
     * current "nickName", and for contact or chat types it replaces the nickname in the title.
     */
    private String mFriendRemarks;

    /**
     * Id of the shown user, rebuilt in every onResume from whichever bean the type selects. It
     * stays null until the first onResume.
     */
    private String mFriendId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView runs, because initView looks up all of its views
        // with findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_infos);

        // The type decides which field holds the data: addFriendsBean for TYPE_APLY_LIST, friend
        // for TYPE_CONTACTS and TYPE_CHAT, and friendsBean for every other value, where friend is
        // the cached friend when the user found is one. A missing extra falls back to
        // TYPE_SEARCH_MOMBER, which reads friendsBean.
        type = getIntent().getIntExtra("type", ChatInfosActivity.TYPE_SEARCH_MOMBER);
        if (NLog.isDebug()) NLog.d("C", "Type=" + type);
        if (type == ChatInfosActivity.TYPE_APLY_LIST) {
            addFriendsBean = getIntent().getParcelableExtra("bean");
            NLog.i("XHX", "addFriendsBean:" + new Gson().toJson(addFriendsBean));
        } else if (type == TYPE_CONTACTS || type == TYPE_CHAT) {
            friend = getIntent().getParcelableExtra("bean");
            NLog.d(friend.getFriendNickName() + "获取的用户信息friend：" + new Gson().toJson(friend));
        } else {
            friendsBean = getIntent().getParcelableExtra("bean");
            // Looks the searched user up in the app's friend cache by user number. A hit gives
            // search results the same friend-only actions as contacts, and it also sets the
            // initial star and blacklist state in initView.
            friend = App.getFriendList(friendsBean.getUserNo());
            NLog.i("XHX", "friendsBean:" + new Gson().toJson(friendsBean));
        }
        setTitle("好友详情");
        // Runs after the bean fields are filled, because initView reads them to choose its labels
        // and buttons.
        initView();
    }

    private void initView() {
        ll_group_bg = findViewById(R.id.ll_group_bg);
        sex_tv = findViewById(R.id.sex_tv);
        typeRy = findViewById(R.id.type_ry);
        typeTv = findViewById(R.id.type_tv);
        mSearchMessagesLinearLayout = findViewById(R.id.ac_ll_search_chatting_records);
        de_login_sign_no = findViewById(R.id.de_login_sign_no);
        show_info_ly = findViewById(R.id.show_info_ly);
        mDeLoginSign = findViewById(R.id.de_login_sign);
        mIvAvatar = findViewById(R.id.iv_avatar);
        mTvUsername = findViewById(R.id.tv_username);
        mSetMemoTy = findViewById(R.id.set_memo_ty);
        mAreaRy = findViewById(R.id.area_ry);
        mAreaTv = findViewById(R.id.area_tv);
        mSendCardTy = findViewById(R.id.send_card_ty);
        mSetStarTy = findViewById(R.id.set_star_ty);
        mCheckStartCb = findViewById(R.id.check_start_cb);
        mSendBlackTy = findViewById(R.id.send_black_ty);
        mCheckBlackCb = findViewById(R.id.check_black_cb);
        mDeleteFriendsTy = findViewById(R.id.delete_friends_ty);

        mSetMemoTy.setOnClickListener(this);
        mDeleteFriendsTy.setOnClickListener(this);
        mSendCardTy.setOnClickListener(this);
        mDeLoginSign.setOnClickListener(this);
        de_login_sign_no.setOnClickListener(this);
        mSearchMessagesLinearLayout.setOnClickListener(this);
        mIvAvatar.setOnClickListener(this);
        ll_group_bg.setOnClickListener(this);
        //好友详情时，按好友状态初始化星标和黑名单开关
        if (friend != null) {
            if (friend.getStarFriend() == 1) {
                mCheckStartCb.setChecked(true);
            } else {
                mCheckStartCb.setChecked(false);
            }
            if (friend.getFriendStatus() == 1) {
                mCheckBlackCb.setChecked(true);
            } else {
                mCheckBlackCb.setChecked(false);
            }
        }
        // The checked states above are set before any listener is attached, so the initial values
        // from the cache don't send star or blacklist requests.
        mCheckStartCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Each change sends right away: checking sends 1, unchecking sends 0.
                    addStar(1);
                } else {
                    addStar(0);
                }
            }
        });
        mCheckBlackCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // getFriendInfos disables this box while it copies in the server's blacklist
                // state. That change comes back here and returns early instead of sending addBlack
                // with the value the server just gave.
                if (!mCheckBlackCb.isEnabled()) return;
                if (isChecked) {
                    addBlack(1);
                } else {
                    addBlack(0);
                }
            }
        });
        // Application mode turns the main button into accept, shows the reject button and the
        // source row, and hides the info block and memo row.
        if (type == ChatInfosActivity.TYPE_APLY_LIST) {
            mDeLoginSign.setText("通过验证");
            de_login_sign_no.setVisibility(View.VISIBLE);
            show_info_ly.setVisibility(View.GONE);
            mSetMemoTy.setVisibility(View.GONE);
            typeRy.setVisibility(View.VISIBLE);
            // The source label maps 0 to phone, 1 to account and 3 to group chat. Any other value,
            // 2 included, shows the scan label.
            if (addFriendsBean.getAddSource() == 0) {
                typeTv.setText("手机号申请");
            } else if (addFriendsBean.getAddSource() == 1) {
                typeTv.setText("帐号申请");
            } else if (addFriendsBean.getAddSource() == 3) {
                typeTv.setText("群聊");
            } else {
                typeTv.setText("扫码申请");
            }
            mTvUsername.setText(addFriendsBean.getNickName());
            ImageLoader.getInstance().displayImage(SavePicUtils.getImageUrl(addFriendsBean.getAvatar()), mIvAvatar, App.getOptions());
        } else if (type == TYPE_CONTACTS || type == TYPE_CHAT) {
            mTvUsername.setText(friend.getFriendNickName());
            ImageLoader.getInstance().displayImage(SavePicUtils.getImageUrl(friend.getFriendAvatar()), mIvAvatar, App.getOptions());
        } else {
            // When the server says the user is not a friend, the info block and memo row are
            // hidden and the row shows how the user was found. A user with a non-zero isFriend
            // keeps the normal layout.
            if (friendsBean.getIsFriend() == 0) {
                show_info_ly.setVisibility(View.GONE);
                mSetMemoTy.setVisibility(View.GONE);
                typeRy.setVisibility(View.VISIBLE);
                if (type == TYPE_SEARCH_MOMBER) {
                    typeTv.setText("手机号搜索");
                } else if (type == ChatInfosActivity.TYPE_SEARCH_MOMBER_USER_NAME) {
                    typeTv.setText("账号搜索");
                } else if (type == TYPE_SEARCH_SCAN) {
                    typeTv.setText("扫一扫");
                } else if (type == TYPE_SEARCH_PHONE) {
                    typeTv.setText("通讯录");
                } else if (type == ChatInfosActivity.TYPE_GROUP_ADD) {
                    typeTv.setText("群聊");
                }
                // The button text changes to "add friend" only when the friend cache has no entry
                // for the user as well; otherwise the layout's own text stays.
                if (App.getFriendList(friendsBean.getUserNo()) == null)
                    mDeLoginSign.setText("添加好友");
                if ((type == ChatInfosActivity.TYPE_GROUP_ADD)) {
                    // In group-member mode, an extra "baohu" equal to "1" hides the main button
                    // completely. A missing or empty extra, or any other value, leaves it visible.
                    if (!TextUtils.isEmpty(getIntent().getStringExtra("baohu"))) {
                        if (getIntent().getStringExtra("baohu").equals("1")) {
                            mDeLoginSign.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // An empty nickname falls back to the mobile number. For example, nickname "" and
            // mobile "13800000000" shows the number.
            mTvUsername.setText(TextUtils.isEmpty(friendsBean.getNickName()) ? friendsBean.getMobile() : friendsBean.getNickName());
            ImageLoader.getInstance().displayImage(SavePicUtils.getImageUrl(friendsBean.getAvatar()), mIvAvatar, App.getOptions());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_memo_ty:
                // Type 2 with the current id and note opens the memo editor. The new note appears
                // on return, because onResume fetches the details again.
                Bundle bundlememo = new Bundle();
                bundlememo.putInt("type", 2);
                bundlememo.putString("friendNo", mFriendId);
                bundlememo.putString("nickName", mFriendRemarks);
                skipIntent(this, bundlememo, SetMemoActivity.class);
                break;
            case R.id.delete_friends_ty:
                if (friend != null) {
                    // Deletion runs only when the positive button of this confirm dialog is
                    // tapped, and the row does nothing for a user who isn't a cached friend.
                    PromptPopupDialog dialog = PromptPopupDialog.newInstance(mContext, "删除好友？");
                    dialog.setLayoutRes(R.layout.rc_dialog_popup_prompt_warning).setPromptButtonClickedListener(new PromptPopupDialog.OnPromptButtonClickedListener() {
                         @Override
                         public void onPositiveButtonClicked() {
                             deleteUser(friend);
                         }
                     }).show();
                }
                break;
            case R.id.send_card_ty:
                Bundle bundle = new Bundle();
                bundle.putBoolean("card", true);
                // Request code 200 is the one onActivityResult checks for, so that it can turn the
                // chosen contact into a card.
                skipIntentForResult(this, bundle, SendCardListActivity.class, 200);
                break;

            case R.id.de_login_sign:
                // The main button has three roles in this order: accept an application, start a
                // private chat with a cached friend, or open the apply screen for a non-friend.
                if (type == TYPE_APLY_LIST) {
                    handleApply(addFriendsBean, 1);
                } else if (friend != null) {
                    NLog.i("聊天数据：" + friend.getFriendNo() + ";;;" + friend.getFriendNickName());
                    RongIM.getInstance().startPrivateChat(this, friend.getFriendNo(), friend.getFriendNickName());
                } else {
                    // A user who is a friend on the server but not in the cache can't be added.
                    if (friendsBean.getIsFriend() == 0) {
                        // Maps the opening mode to the apply source: scan is 2, account is 1,
                        // group is 3, and phone-book or phone-number search is 0. For example,
                        // TYPE_SEARCH_SCAN sends source 2.
                        int source = 0;
                        if (type == ChatInfosActivity.TYPE_SEARCH_SCAN)
                            source = 2;
                        if (type == ChatInfosActivity.TYPE_SEARCH_PHONE)
                            source = 0;
                        if (type == ChatInfosActivity.TYPE_SEARCH_MOMBER_USER_NAME)
                            source = 1;
                        if (type == ChatInfosActivity.TYPE_GROUP_ADD)
                            source = 3;
                        Bundle applyBundle = new Bundle();
                        applyBundle.putParcelable("bean", friendsBean);
                        applyBundle.putInt("source", source);
                        skipIntent(this, applyBundle, AddFriendApplyActivity.class);
                        // Closes this screen after opening the apply screen, so going back skips
                        // this profile.
                        finish();
                    }
                }
                break;
            case R.id.de_login_sign_no: //拒绝好友
                // -1 tells applyHandle to reject, where the accept button sends 1.
                handleApply(addFriendsBean, -1);
                break;
            case R.id.iv_avatar: //点击头像查看头像全图
                // The full-size avatar comes from the same bean that initView used for the
                // thumbnail, chosen by the same type rules.
                String imageUrl = "";
                if (type == ChatInfosActivity.TYPE_APLY_LIST) {
                    imageUrl = SavePicUtils.getImageUrl(addFriendsBean.getAvatar());
                } else if (type == ChatInfosActivity.TYPE_CONTACTS || type == ChatInfosActivity.TYPE_CHAT) {
                    imageUrl = SavePicUtils.getImageUrl(friend.getFriendAvatar());
                } else {
                    imageUrl = SavePicUtils.getImageUrl(friendsBean.getAvatar());
                }
                new ShowPicDialog(this, imageUrl).show();
                break;
            case R.id.ac_ll_search_chatting_records:
                // Opens the chat-record search with an empty filter and no preloaded messages, so
                // the target screen starts from the conversation itself.
                final Intent intent = new Intent(this, SealSearchChattingDetailActivity.class);
                intent.putExtra("filterString", "");
                intent.putParcelableArrayListExtra("filterMessages", new ArrayList<>());
                mResult = new SealSearchConversationResult();
                Conversation conversation = new Conversation();
                // The conversation always targets mFriendId as a private chat, even when friend is
                // null and no title or portrait is set.
                conversation.setTargetId(mFriendId);
                conversation.setConversationType(Conversation.ConversationType.PRIVATE);
                mResult.setConversation(conversation);
                if (friend != null) {
                    String photoUri = SavePicUtils.getImageUrl(friend.getFriendAvatar());
                    mResult.setId(friend.getFriendNo());
                    if (!TextUtils.isEmpty(photoUri)) {
                        mResult.setPortraitUri(photoUri);
                    }
                    if (!TextUtils.isEmpty(friend.getFriendNickName())) {
                        mResult.setTitle(friend.getFriendNickName());
                    } else {
                        // An empty friend nickname falls back to the friend number as the title.
                        mResult.setTitle(friend.getFriendNo());
                    }
                }
                intent.putExtra("searchConversationResult", mResult);
                intent.putExtra("flag", SEARCH_TYPE_FLAG);
                startActivity(intent);
                break;
            case R.id.ll_group_bg: //查看聊天背景
                // The chat background can be chosen only for a cached friend, keyed by that
                // friend's number.
                if (friend != null) {
                    final Intent backgroundIntent = new Intent(this, SelectPicBgActivity.class);
                    backgroundIntent.putExtra("targetId", friend.getFriendNo());
                    startActivity(backgroundIntent);
                }
                break;
        }
    }

    /**
     * Sends the accept (1) or reject (-1) decision for the application from applyBean's user. On
     * "000000" it shows a toast that matches the decision and closes the screen; on any other code
     * it shows the server message and the screen stays open.
     */
    private void handleApply(AddFriendsBean applyBean, int isApply) {
        RxHttpUtils
                .createApi(ApiService.class)
                .applyHandle(applyBean.getUserNo(), isApply)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {

                    @Override
                    protected void onSuccess(CurreryReponse reponse) {
                        LoadDialog.dismiss(mContext);
                        NLog.i("XHX", "XHX数据LOGIN：" + reponse.toString());
                        String code = reponse.getCode();
                        switch (code) {
                            case "000000":
                                if (isApply == 1) {
                                    NToast.shortToast(ChatInfosActivity.this, "通过好友申请成功！");
                                } else {
                                    NToast.shortToast(ChatInfosActivity.this, "拒绝好友申请成功！");
                                }
                                finish();
                                break;
                            default:
                                NToast.shortToast(mContext, reponse.getMsg());
                                break;

                        }
                    }

                    @Override
                    protected void onError(int errorCode, String message) {

                    }
                });
    }


    /**
     * friendNo is the shown user's id, whichever type opened the screen.
     */
    private void addStar(int starFriend) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("friendNo", mFriendId);
        map.put("starFriend", starFriend);
        RxHttpUtils
                .createApi(ApiService.class)
                .putStar(map)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {

                    @Override
                    protected void onSuccess(CurreryReponse reponse) {
                        LoadDialog.dismiss(mContext);
                        NLog.i("XHX", "XHX数据LOGIN：" + reponse.toString());
                        String code = reponse.getCode();
                        switch (code) {
                            case "000000":
                                // Only a successful change calls getAllUserInfo on the shared
                                // SealUserInfoManager. On a failed reply the checkbox keeps the
                                // state the user gave it.
                                SealUserInfoManager.getInstance().getAllUserInfo();
                                if (starFriend == 1) {
                                    NToast.shortToast(ChatInfosActivity.this, "星标好友成功！");
                                } else {
                                    NToast.shortToast(ChatInfosActivity.this, "取消星标好友成功！");
                                }
                                break;
                            default:
                                NToast.shortToast(mContext, reponse.getMsg());
                                break;

                        }
                    }

                    @Override
                    protected void onError(int errorCode, String message) {

                    }
                });
    }

    /**
     * isAdd 1 adds mFriendId to the blacklist and 0 removes it. As with addStar, a reply other
     * than "000000" only shows the server message, and the checkbox stays as the user set it.
     */
    private void addBlack(int isAdd) {
        RxHttpUtils
                .createApi(ApiService.class)
                .addBlack(mFriendId, isAdd)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {

                    @Override
                    protected void onSuccess(CurreryReponse reponse) {
                        LoadDialog.dismiss(mContext);
                        NLog.i("XHX", "XHX数据LOGIN：" + reponse.toString());
                        String code = reponse.getCode();
                        switch (code) {
                            case "000000":
                                if (isAdd == 1) {
                                    NToast.shortToast(ChatInfosActivity.this, "加入黑名单成功！");
                                } else {
                                    NToast.shortToast(ChatInfosActivity.this, "取消黑名单成功！");
                                }
                                break;
                            default:
                                NToast.shortToast(mContext, reponse.getMsg());
                                break;

                        }
                    }

                    @Override
                    protected void onError(int errorCode, String message) {

                    }
                });
    }

    /**
     * Local cleanup in removeFriendLocally runs only after the server reports "000000". Any other
     * code leaves everything local untouched.
     */
    private void deleteUser(Friend toDelete) {
        RxHttpUtils
                .createApi(ApiService.class)
                .delFriend(toDelete.getFriendNo())
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {

                    @Override
                    protected void onSuccess(CurreryReponse reponse) {
                        NLog.i("XHX", "XHX数据LOGIN：" + reponse.toString());
                        String code = reponse.getCode();
                        switch (code) {
                            case "000000":
                                // The friend object is passed on so that the local cleanup uses
                                // the same number the server deleted.
                                removeFriendLocally(toDelete);
                                break;
                            default:
                                NToast.shortToast(ChatInfosActivity.this, reponse.getMsg());
                                break;
                        }
                    }

                    @Override
                    protected void onError(int errorCode, String message) {

                    }
                });

    }

    /**
     * Undoes every local trace of the deleted friend: the IM conversation, the SealUserInfoManager
     * entry and the App friend cache. It then broadcasts GROUP_LIST_UPDATE and returns to
     * MainActivity.
     */
    private void removeFriendLocally(final Friend deleted) {
        //先清空消息并删除会话
        RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE

                , deleted.getFriendNo(), new RongIMClient.ResultCallback<Conversation>() {
                    @Override
                    public void onSuccess(Conversation conversation) {

                        // The conversation is removed only after its messages are cleared. If the
                        // lookup or the clear reports an error, the conversation is left in place.
                        RongIM.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, deleted.getFriendNo(), new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, deleted.getFriendNo(), null);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                            }
                        });
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });

        // These steps run at once and don't wait for the IM callbacks above, so the screen can
        // close before the conversation is cleared.
        SealUserInfoManager.getInstance().deldeteFriend(deleted.getFriendNo());
        BroadcastManager.getInstance(mContext).sendBroadcast("GROUP_LIST_UPDATE");
        LoadDialog.dismiss(mContext);
        App.removeFriend(deleted.getFriendNo());
        // Going to MainActivity and finishing keeps the user from coming back to the profile of
        // someone who is no longer a friend.
        skipIntent(this, MainActivity.class);
        finish();
    }

    private void addFriends(FriendsBean friendsBean, int source) {
        // The request holds a leading 0, the given source, and the user's mobile and user number.
        // On "000000" it shows the sent toast and closes the screen.
        cn.rongcloud.guoliao.server.request_new.AddFriendsBean addFriendsBean = new cn.rongcloud.guoliao.server.request_new.AddFriendsBean(0, source, friendsBean.getMobile(), friendsBean.getUserNo());
        RxHttpUtils
                .createApi(ApiService.class)
                .apply(addFriendsBean)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {

                    @Override
                    protected void onSuccess(CurreryReponse reponse) {
                        LoadDialog.dismiss(mContext);
                        NLog.i("XHX", "XHX数据LOGIN：" + reponse.toString());
                        String code = reponse.getCode();
                        switch (code) {
                            case "000000":
                                NToast.shortToast(ChatInfosActivity.this, "发送好友申请成功！");
                                finish();
                                break;
                            default:
                                NToast.shortToast(mContext, reponse.getMsg());
                                break;
                        }
                    }

                    @Override
                    protected void onError(int errorCode, String message) {

                    }
                });

    }

    /**
     * Runs on first display and on every return from another screen, such as the memo editor, so
     * the shown details are fetched again each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reset first so that the branches below always set the id from the bean of the current
        // type.
        mFriendId = "";
        if (type == ChatInfosActivity.TYPE_APLY_LIST) {
            mFriendId = addFriendsBean.getUserNo();
        } else if (type == TYPE_CONTACTS || type == TYPE_CHAT) {
            mFriendId = friend.getFriendNo();
        } else {
            mFriendId = friendsBean.getUserNo();
        }
        // Group-member mode uses only the data already in friendsBean and sends no request. Every
        // other mode picks its request by cache membership.
        if (type != TYPE_GROUP_ADD) {
            //非好友获取用户信息，好友获取好友详情
            if (App.getFriendList(mFriendId) == null) {
                getUserInfos(mFriendId);
            } else {
                getFriendInfos(mFriendId);
            }
        } else {
            showDetailed();
        }
    }

    /**
     * 获取好友详情并刷新界面
     *
     * @param userNo 好友编号
     */
    private void getFriendInfos(String userNo) {
        RxHttpUtils
                .createApi(ApiService.class)
                .friendDetails(userNo)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<GetUserInfoByIdResponse>() {
                    @Override
                    protected void onError(int errorCode, String message) {
                        NToast.shortToast(ChatInfosActivity.this, message);
                        LoadDialog.dismiss(mContext);
                    }

                    @Override
                    protected void onSuccess(GetUserInfoByIdResponse response) {
                        String code = response.getCode();
                        switch (code) {
                            case "000000":
                                if (!TextUtils.isEmpty(response.getData().getArea()))
                                    mAreaTv.setText(response.getData().getArea());

                                // The note is kept for the memo editor even when this type doesn't
                                // show it in the title.
                                mFriendRemarks = response.getData().getFriendNote();
                                // Only contact and chat types replace the title. An empty note
                                // falls back to the friend nickname from the reply; for example,
                                // note "" and nickname "Li" shows "Li".
                                if (type == TYPE_CONTACTS || type == TYPE_CHAT) {
                                    if (TextUtils.isEmpty(mFriendRemarks)) {
                                        mTvUsername.setText(response.getData().getFriendNickName());
                                    } else {
                                        mTvUsername.setText(mFriendRemarks);
                                    }
                                }
                                // Sex codes map 0 to unknown, 1 to male, and any other value to
                                // female. The same mapping is used in getUserInfos and
                                // showDetailed.
                                if (response.getData().getSex() == 0) {
                                    sex_tv.setText("未知");
                                } else if (response.getData().getSex() == 1) {
                                    sex_tv.setText("男");
                                } else {
                                    sex_tv.setText("女");
                                }
                                // The box is disabled around the programmatic update so its
                                // listener skips addBlack; enabling it afterwards restores user
                                // toggling.
                                mCheckBlackCb.setEnabled(false);
                                if (response.getData().getFriendStatus() == 1) {
                                    mCheckBlackCb.setChecked(true);
                                } else {
                                    mCheckBlackCb.setChecked(false);
                                }
                                mCheckBlackCb.setEnabled(true);
                                ImageLoader.getInstance().displayImage(SavePicUtils.getImageUrl(response.getData().getFriendAvatar()), mIvAvatar, App.getOptions());
                                break;
                            // Any code other than "000000" leaves the screen as initView filled
                            // it, with no toast.
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Fetches public info for a user who isn't in the friend cache. The reply carries no note or
     * blacklist state, so those views keep their initial values.
     */
    private void getUserInfos(String userNo) {
        RxHttpUtils
                .createApi(ApiService.class)
                .getUserInfo(userNo)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<UserInfoResponse>() {
                    @Override
                    protected void onError(int errorCode, String message) {
                        NToast.shortToast(ChatInfosActivity.this, message);
                        LoadDialog.dismiss(mContext);
                    }

                    @Override
                    protected void onSuccess(UserInfoResponse response) {
                        String code = response.getCode();
                        switch (code) {
                            case "000000":
                                if (!TextUtils.isEmpty(response.getData().getArea()))
                                    mAreaTv.setText(response.getData().getArea());
                                // The nickname replaces the title only for contact and chat types;
                                // search types keep the name set in initView.
                                if (type == TYPE_CONTACTS || type == TYPE_CHAT) {
                                    mTvUsername.setText(response.getData().getNickName());
                                }
                                if (response.getData().getSex() == 0) {
                                    sex_tv.setText("未知");
                                } else if (response.getData().getSex() == 1) {
                                    sex_tv.setText("男");
                                } else {
                                    sex_tv.setText("女");
                                }
                                ImageLoader.getInstance().displayImage(SavePicUtils.getImageUrl(response.getData().getAvatar()), mIvAvatar, App.getOptions());
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Fills area, sex and avatar straight from friendsBean with no network call, for the
     * group-member mode chosen in onResume.
     */
    private void showDetailed() {
        if (!TextUtils.isEmpty(friendsBean.getArea()))
            mAreaTv.setText(friendsBean.getArea());
        if (friendsBean.getSex() == 0) {
            sex_tv.setText("未知");
        } else if (friendsBean.getSex() == 1) {
            sex_tv.setText("男");
        } else {
            sex_tv.setText("女");
        }
        ImageLoader.getInstance().displayImage(SavePicUtils.getImageUrl(friendsBean.getAvatar()), mIvAvatar, App.getOptions());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the card picker started with request code 200 is handled.
        // A null or id-less contact is ignored.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            UserInfo contact = data.getParcelableExtra("contact");
            if (contact != null && !TextUtils.isEmpty(contact.getUserId())) {
                Intent intentContact = new Intent(ChatInfosActivity.this, ContactDetailActivity.class);
                // The card's name and avatar come from the cached friend if there is one, and from
                // friendsBean otherwise.
                String avatar = SavePicUtils.getImageUrl(friend != null ? friend.getFriendAvatar() : friendsBean.getAvatar());
                String name = friend != null ? friend.getFriendNickName() : friendsBean.getNickName();
                //群聊或单聊
                if (contact.getUserId().startsWith("G")) {
                    intentContact.putExtra("conversationType", Conversation.ConversationType.GROUP);
                    intentContact.putExtra("isInfo", false);
                } else {
                    intentContact.putExtra("conversationType", Conversation.ConversationType.PRIVATE);
                    intentContact.putExtra("isInfo", true);
                }
                //好友是群或人
                if (mFriendId.startsWith("G")) {
                    intentContact.putExtra("contact", new Group(mFriendId, name, Uri.parse(avatar)));
                    intentContact.putExtra("isGroup", true);
                } else {
                    intentContact.putExtra("contact", new UserInfo(mFriendId, name, Uri.parse(avatar)));
                    intentContact.putExtra("isGroup", false);
                }
                // The picked contact is the recipient of the card, and the shown profile is what
                // the card describes.
                intentContact.putExtra("targetId", contact.getUserId());
                intentContact.putExtra("nickName", contact.getName());
                startActivity(intentContact);
            }
        }
    }
}
