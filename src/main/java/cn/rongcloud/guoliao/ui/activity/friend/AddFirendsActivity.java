/*
 * Runs the add-friend screen: the user types a query, and the screen searches for one matching
 * user and shows either that user in a one-row list or a not-found panel. A typed or pasted query
 * goes through check(), which blocks overlapping requests with misSearching, swaps the entry panel
 * for the results panel and calls searchUser(). Contact picks come back through onActivityResult
 * and go to searchByMobile(), which opens the profile screen directly instead of filling the list.
 * QR-scan results are reposted on the EventBus. friendsBeans is the list given to the adapter, and
 * every search clears it.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.FriendsBean;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.request_new.AddFriendsBean;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.response_new.GetSearchReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.ui.activity.user.MyCodeActivity;
import cn.rongcloud.guoliao.utils.SavePicUtils;
import cn.rongcloud.guoliao.zxing.CaptureActivity;

import com.fingerth.commonadapter.recycleradapter.CommonRecyclerAdapter;
import com.fingerth.commonadapter.recycleradapter.Holder;
import com.google.zxing.Result;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.eventbus.EventBus;
import io.rong.imageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class AddFirendsActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mSearchFirstLy, show_search_true_ly;
    private RecyclerView mRecyclerView;
    private EditText mSearch;
    private TextView mMyErweiCode;
    private RelativeLayout mSaoyisaoRy, mShoujiRy, mWeixinRy;
    private CircleImageView mIvAvatar, mIvAvatar1, mIvAvatar2;
    private ImageView mIvClear;
    private TextView mTvClear;
    /**
     * True from the start of searchUser() until its request completes or fails; check() reads it
     * to drop searches while one is running.
     */
    private boolean misSearching;
    private TextView showNoUserTv;
    private CircleImageView ivAvatarNoUser;
    private LinearLayout showNoUserLy;
    /**
     * Backing data handed to the adapter at construction; holds at most the single user returned
     * by the last search.
     */
    ArrayList<FriendsBean> friendsBeans = new ArrayList<>();
    CommonRecyclerAdapter commonRecyclerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_firends);
        setTitle("添加好友");
        initView();
        // Start on the entry panel (scan, contacts, my code); the results panel is shown only once
        // a search begins.
        showEntryPanel(true);
        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    check();
                }
                // Returning false leaves the IME's own handling of the action in place after the
                // search starts.
                return false;
            }
        });
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field returns the screen to its start state: the list data is
                // dropped, both clear controls hide and the entry panel comes back.
                if (s.length() == 0) {
                    mTvClear.setVisibility(View.GONE);
                    friendsBeans.clear();
                    showEntryPanel(true);
                    mIvClear.setVisibility(View.GONE);
                } else {
                    mIvClear.setVisibility(View.VISIBLE);
                    mTvClear.setVisibility(View.VISIBLE);
                    String text = s.toString();
                    // A newline arrives when the enter key inserts one or a query is pasted with
                    // one; it is stripped and the search runs right away. setText re-enters this
                    // watcher, but the new text has no newline, so it cannot recurse again.
                    if (text.indexOf("\r") >= 0 || text.indexOf("\n") >= 0) {
                        String replace = text.replace("\r", "").replace("\n", "");
                        mSearch.setText(replace);
                        // Keep the cursor at the end of the rewritten text; setText would
                        // otherwise reset it.
                        mSearch.setSelection(replace.length());
                        check();
                    }
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(commonRecyclerAdapter = new CommonRecyclerAdapter<FriendsBean>(this, friendsBeans) {
            @Override
            public int setLayoutId(int viewType) {
                return R.layout.item_add_find;
            }

            @Override
            public void onBind(Holder holder, int position, FriendsBean data) {
                // Users without a nickname are listed by mobile number.
                holder.setText(R.id.title_tv, TextUtils.isEmpty(data.getNickName()) ? data.getMobile() : data.getNickName());
                CircleImageView circleImageView = (CircleImageView) holder.getView(R.id.iv_avatar);
                ImageLoader.getInstance().displayImage(SavePicUtils.getImageUrl(data.getAvatar()), circleImageView, App.getOptions());
                holder.setText(R.id.action_bt, "添加");
                // The add button shows only when getIsFriend() is 0; any other value hides it.
                if (data.getIsFriend() == 0) {
                    holder.getView(R.id.action_bt).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.action_bt).setVisibility(View.GONE);
                }
                holder.getView(R.id.action_bt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("bean", data);
                        // source is 1 when the result has no mobile number and 0 otherwise;
                        // AddFriendApplyActivity sends this value to the server.
                        bundle.putInt("source", data.getMobile() == null ? 1 : 0);
                        skipIntent(AddFirendsActivity.this, bundle, AddFriendApplyActivity.class);
                    }
                });
            }
        });
        commonRecyclerAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object bean) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("bean", friendsBeans.get(position));
                // Row taps open the profile screen, with a type that depends on whether the result
                // carries a mobile number.
                if (friendsBeans.get(position).getMobile() == null) {
                    bundle.putInt("type", ChatInfosActivity.TYPE_SEARCH_MOMBER_USER_NAME);
                } else {
                    bundle.putInt("type", ChatInfosActivity.TYPE_SEARCH_MOMBER);
                }
                skipIntent(AddFirendsActivity.this, bundle, ChatInfosActivity.class);
            }
        });
    }

    /**
     * The flag stops a second search while one is in flight. It is cleared when that request
     * completes or fails.
     */
    private void check() {
        // The flag test and the start of the request sit in one block, so a second call cannot
        // slip in between them.
        synchronized (this) {
            if (misSearching) {
                return;
            }
            String query = mSearch.getText().toString();
            // An empty query shows a toast and changes neither the panels nor the flag.
            if (TextUtils.isEmpty(query)) {
                NToast.shortToast(this, "搜索内容不能为空！");
                return;
            }
            // Switch to the results panel before the request returns, so the panel is already in
            // place when initShowSearch() picks between the list and the not-found view.
            showEntryPanel(false);
            searchUser(query);
        }
    }

    private void searchUser(String userNo) {
        // Set before the request is built; onComplete or onError is the only place that clears it.
        misSearching = true;
        // Old results are dropped up front, so a failed search never leaves the previous user in
        // the data list.
        friendsBeans.clear();
        RxHttpUtils.createApi(ApiService.class).search(userNo).compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<GetSearchReponse>() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        misSearching = false;
                    }

                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        misSearching = false;
                    }

                    @Override
                    protected void onSuccess(GetSearchReponse data) {
                        LoadDialog.dismiss(mContext);
                        NLog.i("XHX", "XHX数据LOGIN：" + data.toString());
                        // The case constant only pre-filters. The equals check inside still
                        // requires the exact code "000000", and any other code reaches default and
                        // the not-found panel.
                        switch (data.getCode().hashCode()) {
                            case 1420005888:
                                if (data.getCode().equals("000000")) {
                                    if (data.getData() != null) {
                                        friendsBeans.add(data.getData());
                                        // The list passed here is the one the adapter was built
                                        // with, now holding the single found user.
                                        commonRecyclerAdapter.addDatas(friendsBeans);
                                        initShowSearch(true);
                                        return;
                                    }
                                    // A success code with no user is treated as not found; break
                                    // leaves the switch with nothing else to do.
                                    initShowSearch(false);
                                    break;
                                }
                            default:
                                initShowSearch(false);
                                return;
                        }
                    }
                });
    }

    /**
     * 手机搜索
     *
     * @param mobile
     */
    private void searchByMobile(String mobile) {
        // Looks up a number picked from the contacts screen. Unlike searchUser(), it leaves the
        // flag and panels alone and opens the profile screen, or shows a toast, directly.
        RxHttpUtils.createApi(ApiService.class).search(mobile).compose(Transformer.switchSchedulers())
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<GetSearchReponse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {

                    }

                    @Override
                    protected void onSuccess(GetSearchReponse data) {
                        NLog.i("XHX", "XHX数据LOGIN：" + data.toString());
                        switch (data.getCode().hashCode()) {
                            case 1420005888:
                                if (data.getCode().equals("000000")) {
                                    if (data.getData() != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("bean", data.getData());
                                        bundle.putInt("type", ChatInfosActivity.TYPE_SEARCH_PHONE);
                                        skipIntent(AddFirendsActivity.this, bundle, ChatInfosActivity.class);
                                    } else {
                                        // A success code with empty data means no account uses
                                        // that number.
                                        NToast.shortToast(AddFirendsActivity.this, "用户不存在");
                                    }
                                    break;
                                }
                            default:
                                // Any code other than the success code shows the server's own
                                // message text.
                                NToast.shortToast(AddFirendsActivity.this, data.getMsg());
                                return;
                        }
                    }
                });

    }

    /**
     * 添加
     *
     * @param bean
     * @param source
     */
    private void addFriends(FriendsBean bean, int source) {
        // Builds the apply request from the bean's mobile and user number, using the same
        // constructor form as AddFriendApplyActivity but with no greeting or remark.
        AddFriendsBean addFriendsBean = new AddFriendsBean(0, source, bean.getMobile(), bean.getUserNo());
        RxHttpUtils.createApi(ApiService.class).apply(addFriendsBean).compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {

                    }

                    @Override
                    protected void onSuccess(CurreryReponse data) {
                        LoadDialog.dismiss(mContext);
                        NLog.i("XHX", "XHX数据LOGIN：" + data.toString());
                        switch (data.getCode().hashCode()) {
                            case 1420005888:
                                if (data.getCode().equals("000000")) {
                                    NToast.shortToast(AddFirendsActivity.this, "发送好友申请成功！");
                                    break;
                                }
                            default:
                                NToast.shortToast(mContext, data.getMsg());
                                return;
                        }
                    }
                });
    }

    /**
     * Picks between the result list and the not-found panel; the not-found text repeats the
     * trimmed query so the user sees what was searched.
     */
    private void initShowSearch(boolean found) {
        if (found) {
            mRecyclerView.setVisibility(View.VISIBLE);
            showNoUserLy.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            showNoUserLy.setVisibility(View.VISIBLE);
            showNoUserTv.setText("搜索：" + mSearch.getText().toString().trim());
        }
    }

    /**
     * Must run before any listener setup in onCreate, because every view field used afterwards is
     * assigned here.
     */
    private void initView() {
        show_search_true_ly = findViewById(R.id.show_search_true_ly);
        showNoUserLy = findViewById(R.id.show_no_user_ly);
        ivAvatarNoUser = findViewById(R.id.iv_avatar_no_user);
        showNoUserTv = findViewById(R.id.show_no_user_tv);
        mSearchFirstLy = findViewById(R.id.search_first_ly);
        mRecyclerView = findViewById(R.id.recycler_view);
        mSearch = findViewById(R.id.search);
        mMyErweiCode = findViewById(R.id.my_erwei_code);
        mSaoyisaoRy = findViewById(R.id.saoyisao_ry);
        mIvAvatar = findViewById(R.id.iv_avatar);
        mShoujiRy = findViewById(R.id.shouji_ry);
        mIvAvatar1 = findViewById(R.id.iv_avatar1);
        mWeixinRy = findViewById(R.id.weixin_ry);
        mIvAvatar2 = findViewById(R.id.iv_avatar2);
        mIvClear = findViewById(R.id.iv_clear);
        mTvClear = findViewById(R.id.tv_clear);
        mIvClear.setOnClickListener(this);
        mTvClear.setOnClickListener(this);

        mMyErweiCode.setOnClickListener(this);
        mSaoyisaoRy.setOnClickListener(this);
        mWeixinRy.setOnClickListener(this);
        mShoujiRy.setOnClickListener(this);
        findViewById(R.id.rlWechat).setOnClickListener(this);
    }


    /**
     * Switches between the entry panel (true) and the search results container (false); exactly
     * one of the two is visible.
     */
    private void showEntryPanel(boolean showEntry) {
        if (showEntry) {
            mSearchFirstLy.setVisibility(View.VISIBLE);
            show_search_true_ly.setVisibility(View.GONE);
        } else {
            mSearchFirstLy.setVisibility(View.GONE);
            show_search_true_ly.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Request code 200 marks a QR scan; the contact list uses 201 once permission is granted.
        // onActivityResult tells the two apart by these codes.
        switch (v.getId()) {
            case R.id.my_erwei_code://点击二维码
                skipIntent(this, MyCodeActivity.class);
                break;
            case R.id.saoyisao_ry:
                skipIntentForResult(this, CaptureActivity.class, 200);
                break;
            case R.id.shouji_ry:
                fetchContactList();
                break;
            case R.id.iv_clear:
                // Setting empty text fires afterTextChanged, which performs the actual reset.
                mSearch.setText("");
                break;
            case R.id.tv_clear:
                // The visible clear-text control runs a search on the current query.
                check();
                break;
            case R.id.rlWechat:
                shareToWechat();
                break;
        }
    }

    /**
     * 将bmp转化为byte数组
     *
     * @param bmp         转换的bmp
     * @param needRecycle 是否回收
     * @return byte数组
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 70, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private void shareToWechat() {
    }


    /**
     * Makes a tag from the current time in milliseconds, prefixed by type when one is given: type
     * "img" at time 12345 gives "img12345", and a null type gives "12345".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /* 检查通讯录权限后打开通讯录好友列表
     */
    protected void fetchContactList() {

        // Without READ_CONTACTS granted, the system prompt is shown with request code 1, and the
        // contact screen opens only from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        } else {
            this.startActivityForResult(new Intent(this, AddFriendToContactsActivityActivity.class), 201);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Opens the contact list only when the first result is a grant; a denial or an
                // empty result array, which a cancelled prompt can produce, does nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.startActivityForResult(new Intent(this, AddFriendToContactsActivityActivity.class), 201);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String result;
        // Both result paths read the "result" string extra; a null intent or a result code other
        // than RESULT_OK is ignored.
        if (data != null) {
            result = data.getStringExtra("result");
            NLog.i("XHX获取到的回调：" + result);
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 200) {
                    // The scanned text is wrapped in a ZXing Result with no raw bytes, points or
                    // format, so only its text carries meaning for EventBus subscribers.
                    EventBus.getDefault().post(new Result(result, null, null, null));
                } else if (requestCode == 201) {
                    searchByMobile(result);
                }

            }
        }
    }
}
