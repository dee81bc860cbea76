/*
 * One screen edits a single text value, picked by the integer "type" extra: the user's own
 * nickname, a login account name, a friend's remark, a group name, or a group nickname for the
 * user or for another member. onCreate reads the type and the matching intent extras into fields,
 * then fills the title, hint and edit box. initView wires the header save button, which trims the
 * text, validates it for some types and calls one request method per type. Each request method
 * posts through RxHttpUtils to ApiService and treats code "000000" as success. On success it
 * updates a local store (the "config" preferences, App caches or RongIM caches) and closes the
 * screen; other codes show the server message and leave the screen open so the user can retry.
 */
package cn.rongcloud.guoliao.ui.activity.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.Friend;
import cn.rongcloud.guoliao.bean.GroupMemberBean;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.request_new.SetUserInfosBean;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.response_new.GroupListReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.utils.Config;
import cn.rongcloud.guoliao.utils.SavePicUtils;

import com.google.gson.Gson;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;

/**
 * Serves as the click listener for the clear icon only; the header save button gets its own
 * anonymous listener in initView.
 */
public class SetMemoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 改变我的名称 1
     */
    public static final int TYPE_CHANGE_MINE_NAME = 1;
    /**
     * 设置其他好友的备注  2
     */
    public static final int TYPE_CHANGE_OTHER_NAME = 2;

    /**
     * Sets the login account; the save button rejects empty text and lengths outside 6 to 32 after
     * trimming, then calls changeUser.
     */
    public static final int TYPE_CHANGE_USER_NAME = 3;

    /**
     * Renames a group; friendNo then holds the group number, read from the "friendNo" extra.
     */
    public static final int TYPE_CHANGE_GROUP_NAME = 4;

    /**
     * Sets the current user's own nickname inside a group; friendNo holds the group number and the
     * user number comes from Config.userNo.
     */
    public static final int TYPE_CHANGE_GROUP_NICK_NAME = 5;

    /**
     * Sets another member's group nickname; friendNo holds that member's number and groupNo the
     * group number.
     */
    public static final int TYPE_CHANGE_GROUP_NICK_NAME_1 = 6;

    private RelativeLayout mSetMemoTy;

    private EditText mMemoTv;
    /**
     * Made visible only for TYPE_CHANGE_MINE_NAME and TYPE_CHANGE_USER_NAME; only the account type
     * replaces its text.
     */
    private TextView show_tips_tv;

    /**
     * Decides both what onCreate shows and which request the save button sends; a missing extra
     * falls back to TYPE_CHANGE_MINE_NAME.
     */
    private int type;
    /**
     * Starts as an empty string; types 2, 4 and 5 fill it from the "friendNo" extra and type 6
     * from "userNo", so it can mean a friend number, a group number or a member number depending
     * on type.
     */
    private String friendNo = "";
    /**
     * Assigned only for TYPE_CHANGE_GROUP_NICK_NAME_1; stays null for every other type.
     */
    private String groupNo;
    private ImageView mIvClear;
    /**
     * The "config" preferences; this screen reads "loginnickname" and "loginsex" and writes
     * "loginnickname" and "userName".
     */
    private SharedPreferences sp;
    /**
     * One editor shared by the response callbacks; each write is followed by commit, which saves
     * synchronously.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_memo);

        type = getIntent().getIntExtra("type", TYPE_CHANGE_MINE_NAME);
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        // Runs before the type branches below because they write to show_tips_tv and mMemoTv,
        // which initView looks up.
        initView();
        if (type == TYPE_CHANGE_MINE_NAME) {
            setTitle("设置昵称");
            mMemoTv.setHint("设置昵称");
            // Prefills the nickname saved by changeUserInfo on an earlier save, or an empty box if
            // none was stored.
            mMemoTv.setText(sp.getString("loginnickname", ""));
            show_tips_tv.setVisibility(View.VISIBLE);
        } else if (TYPE_CHANGE_USER_NAME == type) {
            // The account type never prefills the box, so the user always types the account from
            // scratch.
            setTitle("尤信账号");
            mMemoTv.setHint("尤信账号");
            show_tips_tv.setVisibility(View.VISIBLE);
            show_tips_tv.setText("尤信账号设置后不可修改，可用于登录，请谨慎设置。仅支持数字、字母、下划线。");
        } else if (type == TYPE_CHANGE_OTHER_NAME) {
            setTitle("设置备注");
            mMemoTv.setHint("设置备注");
            // The remark, group name and own group nickname types all prefill from the same
            // "nickName" extra.
            mMemoTv.setText(getIntent().getStringExtra("nickName"));
            friendNo = getIntent().getStringExtra("friendNo");
        } else if (TYPE_CHANGE_GROUP_NAME == type) {
            setTitle("设置群名称");
            mMemoTv.setHint("设置群名称");
            mMemoTv.setText(getIntent().getStringExtra("nickName"));
            friendNo = getIntent().getStringExtra("friendNo");

        } else if (TYPE_CHANGE_GROUP_NICK_NAME == type) {
            setTitle("设置群内昵称");
            mMemoTv.setHint("设置群内昵称");
            mMemoTv.setText(getIntent().getStringExtra("nickName"));
            friendNo = getIntent().getStringExtra("friendNo");

        } else if (TYPE_CHANGE_GROUP_NICK_NAME_1 == type) {
            setTitle("设置群内昵称");
            mMemoTv.setHint("设置群内昵称");
            // This type uses different extra names than TYPE_CHANGE_GROUP_NICK_NAME:
            // "groupNickName", "userNo" and "groupNo".
            mMemoTv.setText(getIntent().getStringExtra("groupNickName"));
            friendNo = getIntent().getStringExtra("userNo");
            groupNo = getIntent().getStringExtra("groupNo");

        }

    }

    /**
     * 初始化控件，设置保存按钮
     */
    private void initView() {
        // The lookups need the layout set in onCreate, so this method must run after
        // setContentView.
        show_tips_tv = findViewById(R.id.show_tips_tv);
        mSetMemoTy = findViewById(R.id.set_memo_ty);
        mMemoTv = findViewById(R.id.memo_tv);
        mIvClear = findViewById(R.id.iv_clear);
        mIvClear.setOnClickListener(this);
        //设置右上角保存按钮
        mHeadRightText.setText("保存");
        mHeadRightText.setVisibility(View.VISIBLE);
        mHeadRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Every branch works on the trimmed text, so "  Tom  " is sent as "Tom" and an
                // all-space entry counts as empty.
                if (type == TYPE_CHANGE_MINE_NAME) {
                    if (TextUtils.isEmpty(mMemoTv.getText().toString().trim())) {
                        NToast.shortToast(SetMemoActivity.this, "昵称不能为空！");
                        return;
                    } else {
                        // The bean carries the new nickname plus the stored user number;
                        // changeUserInfo then adds the sex before sending.
                        SetUserInfosBean infosBean = new SetUserInfosBean(mMemoTv.getText().toString().trim());
                        infosBean.setUserNo(App.getString(Config.userNo, ""));
                        changeUserInfo(infosBean);
                    }
                } else if (type == TYPE_CHANGE_USER_NAME) {
                    if (TextUtils.isEmpty(mMemoTv.getText().toString().trim())) {
                        NToast.shortToast(SetMemoActivity.this, "账号名称不能为空！");
                        return;
                    } else {
                        // Length is counted after trimming: "abc12" (5 chars) is rejected,
                        // "abc123" (6) passes; the character rule in the tip text is not checked
                        // here.
                        if (mMemoTv.getText().toString().trim().length() < 6 || mMemoTv.getText().toString().trim().length() > 32) {
                            NToast.shortToast(SetMemoActivity.this, "账号名称长度为6-32字符！");
                            return;
                        }
                        changeUser(mMemoTv.getText().toString().trim());
                    }

                } else if (type == TYPE_CHANGE_OTHER_NAME) {
                    // Remarks, own group nicknames and member nicknames have no empty check, so an
                    // empty string is sent as is.
                    setMemo(mMemoTv.getText().toString().trim());
                } else if (type == TYPE_CHANGE_GROUP_NAME) {
                    if (TextUtils.isEmpty(mMemoTv.getText().toString().trim())) {
                        NToast.shortToast(SetMemoActivity.this, "群名称不能为空！");
                        return;
                    } else {
                        setGroup(mMemoTv.getText().toString().trim());
                    }

                } else if (type == TYPE_CHANGE_GROUP_NICK_NAME) {
                    setNickName(mMemoTv.getText().toString().trim());

                } else if (type == TYPE_CHANGE_GROUP_NICK_NAME_1) {
                    setMemberNickName(mMemoTv.getText().toString().trim());

                }
            }
        });

    }

    /**
     * Saves the login account under the "account" key and, on success, keeps it in the "userName"
     * preference.
     */
    private void changeUser(final String trim) {
        HashMap<String, Object> params = new HashMap<>();

        params.put("account", trim);
        RxHttpUtils.createApi(ApiService.class)
                .saveAccount(params)
                .compose(Transformer.<CurreryReponse>switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int errorCode, String msg) {
                        NToast.shortToast(SetMemoActivity.this, msg);
                        LoadDialog.dismiss(mContext);
                    }

                    @Override
                    protected void onSuccess(CurreryReponse reponse) {
                        LoadDialog.dismiss(mContext);

                        // "000000" is the success code that every request method on this screen
                        // checks.
                        if (reponse.getCode().equals("000000")) {
                            if (type == TYPE_CHANGE_USER_NAME) {
                                NToast.shortToast(SetMemoActivity.this, "设置尤信账号成功");
                                // Keeps the new account locally so it can be shown without asking
                                // the server again.
                                editor.putString("userName", trim);
                                editor.commit();
                            }
                            // The screen closes only on success; on another code the toast shows
                            // and the user can edit and retry.
                            finish();
                        } else {
                            NToast.shortToast(SetMemoActivity.this, reponse.getMsg());
                        }
                        // Logs the response for both success and failure codes.
                        NLog.i("XHX", "XHX数据REGISTER：" + reponse.toString());

                    }
                });
    }

    /**
     * Sends groupNickName, groupNo and userNo, with friendNo as the member whose group name
     * changes.
     */
    private void setMemberNickName(final String trim) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("groupNickName", trim);
        params.put("groupNo", groupNo);
        params.put("userNo", friendNo);
        RxHttpUtils.createApi(ApiService.class)
                .setGroupNickName(params)
                .compose(Transformer.<CurreryReponse>switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int errorCode, String msg) {
                    }

                    @Override
                    protected void onSuccess(CurreryReponse reponse) {
                        LoadDialog.dismiss(mContext);
                        NLog.i("XHX", "XHX数据LOGIN：" + reponse.toString());
                        switch (reponse.getCode()) {
                            case "000000":
                                NToast.shortToast(mContext, "设置群内昵称成功");
                                // The cached entry uses the member number for both friendNo and
                                // userNo, the new nickname, and the "avter" extra as the picture,
                                // which may be null if the caller didn't pass it.
                                Friend friend = new Friend();
                                friend.setFriendNo(friendNo);
                                friend.setUserNo(friendNo);
                                friend.setFriendNickName(trim);
                                String avter = getIntent().getStringExtra("avter");
                                friend.setFriendAvatar(avter);
                                // Cache key is "friend_" plus the member number, the key the share
                                // screens read a non-friend's name and picture from.
                                App.saveString("friend_" + friendNo, new Gson().toJson(friend));
                                finish();

                                break;


                            default:
                                NToast.shortToast(mContext, reponse.getMsg());
                                break;
                        }
                    }
                });
    }

    /**
     * Same request as setMemberNickName, but for the logged-in user: friendNo here is the group
     * number and userNo comes from Config.userNo.
     */
    private void setNickName(final String trim) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("groupNickName", trim);
        params.put("groupNo", friendNo);
        params.put("userNo", App.getString(Config.userNo, ""));
        RxHttpUtils.createApi(ApiService.class)
                .setGroupNickName(params)
                .compose(Transformer.<CurreryReponse>switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int errorCode, String msg) {
                    }

                    @Override
                    protected void onSuccess(CurreryReponse reponse) {
                        LoadDialog.dismiss(mContext);
                        NLog.i("XHX", "XHX数据LOGIN：" + reponse.toString());
                        switch (reponse.getCode()) {
                            case "000000":
                                NToast.shortToast(mContext, "设置群内昵称成功");
                                Friend friend = new Friend();
                                friend.setFriendNo(App.getString(Config.userNo, ""));
                                friend.setUserNo(App.getString(Config.userNo, ""));
                                friend.setFriendNickName(trim);
                                String avter = getIntent().getStringExtra("avter");
                                friend.setFriendAvatar(avter);
                                // Same key scheme as setMemberNickName, keyed by the logged-in user's
                                // number.
                                App.saveString("friend_" + App.getString(Config.userNo, ""), new Gson().toJson(friend));
                                finish();

                                break;


                            default:
                                NToast.shortToast(mContext, reponse.getMsg());
                                break;
                        }
                    }
                });
    }

    /**
     * Renames the group on the server, then refreshes RongIM's group cache and reloads the group
     * list through getGroup.
     */
    private void setGroup(final String trim) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("groupName", trim);
        params.put("groupNo", friendNo);
        RxHttpUtils.createApi(ApiService.class)
                .setGroupReName(params)
                .compose(Transformer.<CurreryReponse>switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int errorCode, String msg) {
                    }

                    @Override
                    protected void onSuccess(CurreryReponse reponse) {
                        LoadDialog.dismiss(mContext);
                        NLog.i("XHX", "XHX数据LOGIN：" + reponse.toString());
                        switch (reponse.getCode()) {
                            case "000000":
                                NToast.shortToast(mContext, "设置群组名称成功");
                                // Looks up the group in App's cache only to keep its avatar for
                                // the refreshed RongIM entry.
                                GroupMemberBean cachedGroup = App.getGroupList(friendNo);
                                Group group;
                                // With no cached group the avatar is null; an empty cached avatar
                                // string also yields null instead of a parsed Uri.
                                if (cachedGroup == null) {
                                    group = new Group(friendNo, trim, null);
                                } else {
                                    group = new Group(friendNo, trim, TextUtils.isEmpty(cachedGroup.getGroupAvatar()) ? null : Uri.parse(cachedGroup.getGroupAvatar()));
                                }

                                RongIM.getInstance().refreshGroupInfoCache(group);
                                // getGroup closes the screen when it completes, so this branch
                                // does not call finish itself.
                                getGroup();
                                break;


                            default:
                                NToast.shortToast(mContext, reponse.getMsg());
                                break;
                        }
                    }
                });
    }

    /**
     * Fetches the full group list and stores it as JSON in App; the screen closes on any
     * successful response code.
     */
    public void getGroup() {
        RxHttpUtils.createApi(ApiService.class)
                .getGroup()
                .compose(Transformer.<GroupListReponse>switchSchedulers())
                .subscribe(new CommonObserver<GroupListReponse>() {
                    @Override
                    protected void onError(int errorCode, String msg) {
                        // The name is already changed, so a failed reload closes the screen too.
                        NToast.shortToast(SetMemoActivity.this, msg);
                        finish();
                    }

                    @Override
                    protected void onSuccess(GroupListReponse reponse) {
                        NLog.i("XHX", "XHX数据LOGIN：" + new Gson().toJson(reponse));
                        switch (reponse.getCode()) {
                            case "000000":
                                // A null or empty list leaves the stored group list as it was
                                // instead of overwriting it with an empty one.
                                if (reponse.getData() != null && reponse.getData().size() > 0) {
                                    App.saveGroupList(new Gson().toJson(reponse.getData()));
                                }


                                break;


                            default:


                                break;
                        }
                        finish();
                    }
                });
    }

    /**
     * The sex is read from the "loginsex" preference (0 if absent) so the profile update carries
     * it along with the new nickname.
     */
    private void changeUserInfo(SetUserInfosBean userInfosBean) {
        userInfosBean.setSex(sp.getInt("loginsex", 0));

        RxHttpUtils.createApi(ApiService.class)
                .setUser(userInfosBean)
                .compose(Transformer.<CurreryReponse>switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int errorCode, String msg) {
                        NToast.shortToast(SetMemoActivity.this, msg);
                        LoadDialog.dismiss(mContext);
                    }

                    @Override
                    protected void onSuccess(CurreryReponse reponse) {
                        LoadDialog.dismiss(mContext);

                        // On success the screen closes; on another code it stays open after the
                        // toast.
                        if (reponse.getCode().equals("000000")) {
                            if (type == TYPE_CHANGE_USER_NAME) {
                                NToast.shortToast(SetMemoActivity.this, "设置尤信账号成功");
                            } else {
                                NToast.shortToast(SetMemoActivity.this, "设置昵称成功");
                                // Reads the edit box again at response time and stores it as
                                // "loginnickname", which onCreate prefills next time.
                                editor.putString("loginnickname", mMemoTv.getText().toString().trim());
                                editor.commit();
                            }
                            finish();
                        } else {
                            NToast.shortToast(SetMemoActivity.this, reponse.getMsg());
                        }
                        NLog.i("XHX", "XHX数据REGISTER：" + reponse.toString());

                    }
                });
    }

    /**
     * Only the clear icon is routed here; it empties the box without saving anything.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_clear) {
            mMemoTv.setText("");
        }

    }

    /**
     * 设置备注
     */
    private void setMemo(final String memoName) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("friendNickName", memoName);
        params.put("friendNo", friendNo);
        RxHttpUtils.createApi(ApiService.class)
                .setRemark(params)
                .compose(Transformer.<CurreryReponse>switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int errorCode, String msg) {
                    }

                    @Override
                    protected void onSuccess(CurreryReponse reponse) {
                        LoadDialog.dismiss(mContext);
                        NLog.i("XHX", "XHX数据LOGIN：" + reponse.toString());
                        switch (reponse.getCode()) {
                            case "000000":
                                NToast.shortToast(mContext, "设置备注成功");
                                // Updates the cached friend's remark and returns that friend; a
                                // null result stops here without closing the screen.
                                Friend friend = App.updateFriendNote(friendNo, memoName);
                                if (friend == null) return;
                                //更新本地缓存好友列表名称
                                UserInfo userInfo = new UserInfo(friendNo, TextUtils.isEmpty(memoName) ? friend.getFriendNickName() : memoName,
                                        friend != null ? Uri.parse(SavePicUtils.getImageUrl(friend.getFriendAvatar())) : null);
                                NLog.d("A", friend.getFriendNickName() + "<userInfo..." + userInfo.getName());
                                // Posts the new user info on RongContext's event bus so listeners
                                // there can update the shown name.
                                RongContext.getInstance().getEventBus().post(userInfo);
                                //当前会话是群组时刷新群成员信息缓存
                                if (!TextUtils.isEmpty(App.mTargetId) && App.mTargetId.startsWith("G")) {
                                    GroupUserInfo groupUserInfo = new GroupUserInfo(App.mTargetId, userInfo.getUserId(), userInfo.getName());
                                    RongIM.getInstance().refreshGroupUserInfoCache(groupUserInfo);
                                }
                                finish();
                                break;


                            default:
                                NToast.shortToast(mContext, reponse.getMsg());
                                break;
                        }
                    }
                });


    }


}
