/*
 * Collects a red packet's amount, count and memo, checks them against the wallet balance and pay
 * rules fetched at start, and hands them back to the caller as an activity result. onCreate reads
 * the target id and conversation type, wires the views, then starts the balance, pay-rule and
 * agreement-text requests, plus a member request for group chats. Every edit of the amount or
 * count field recomputes the shown total through initChangeText, while initChangeStatus switches
 * between random-split and fixed-amount modes. In groups a grid lists members chosen in a picker
 * screen, its last cell being an add tile backed by a null placeholder at the end of
 * mSelectedGroupMember.
 */
package cn.rongcloud.redbag.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.SealUserInfoManager;
import cn.rongcloud.guoliao.bean.GroupMemberBean;
import cn.rongcloud.guoliao.db.Friend;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.GetGroupMemberReponse;
import cn.rongcloud.guoliao.server.response_new.WalletViewReponse;
import cn.rongcloud.guoliao.server.response_new.getPayRulesResponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.server.widget.SelectableRoundedImageView;
import cn.rongcloud.guoliao.ui.activity.friend.SelectedGroupListActivity;
import cn.rongcloud.guoliao.ui.activity.me.MyWalletActivity;
import cn.rongcloud.guoliao.ui.widget.DemoGridView;
import cn.rongcloud.guoliao.utils.CommonUtils;
import cn.rongcloud.guoliao.utils.Config;
import cn.rongcloud.guoliao.utils.SavePicUtils;
import cn.rongcloud.redbag.IRedBagInfoProvider;
import cn.rongcloud.redbag.R;
import cn.rongcloud.redbag.RedBagContext;
import cn.rongcloud.redbag.StatusLayout;

import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imlib.model.Conversation;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class RedbagActivity extends FragmentActivity {
    private LinearLayout mBaseLayout;
    private StatusLayout mTopSly;
    private RelativeLayout mLayoutHead;
    private ImageView mBtnLeft;
    private ImageView mBtnRight;
    private TextView mTextRight;
    private TextView mTvTitle;
    private TextView mPopMessage;
    private LinearLayout mLlAmountLayout;
    private EditText mEtAmount;
    private EditText mEtPeakMessage;
    private Button mBtnPutin;
    private Conversation.ConversationType mConversationType;
    // 红包余额
    private double balance = 0.00;
    private String mTargetId;
    /**
     * Shown total in yuan as text; the submit handler reads this rather than the amount field, so
     * initChangeText must refresh it after every input change.
     */
    private TextView mTvAmount;
    /**
     * Recharge prompt row, shown by initChangeText when the balance in cents is below the shown
     * total; its link opens the wallet screen.
     */
    private LinearLayout mToInputLy0;
    private TextView mToInputTv0;
    private LinearLayout mToInputLy;
    private TextView mToInputTv;
    private TextView to_input_tvtips;
    private TextView to_input_tvtips0;
    private LinearLayout ll_amount_layout_number;
    /**
     * Packet count field; set to "1" outside groups, and filled and locked with the number of
     * chosen members in fixed-amount group mode.
     */
    private EditText et_amount_number;
    /**
     * Matches one or more digits followed by exactly one more character, such as "12."; on a match
     * the amount watcher caps the length at two characters more, allowing "12.34".
     */
    private static final String REGEX = "^\\d+.$";
    private static final Pattern PATTERN = Pattern.compile(REGEX);
    private TextView mtvAmountTitle;
    /**
     * Wallet data from getBanlance; its balance is compared in cents. It stays null if that
     * request fails or returns another code, and submit then closes the screen.
     */
    private WalletViewReponse.DataBean balanceBean;
    private TextView chongzhi_tv;
    /**
     * True for random-split mode, where the amount field is the total; false for fixed-amount
     * mode, where it is the amount per packet. Set to false outside groups.
     */
    private boolean isRandomRedPacket = true;
    private DemoGridView mGridView;
    /**
     * Chosen members followed by one null placeholder that the grid draws as the add tile, so
     * member counts subtract one. The grid adapter holds this same list object, so edits here show
     * after notifyDataSetChanged.
     */
    private List<GroupMemberBean> mSelectedGroupMember = new ArrayList<>();
    //群成员
    private GetGroupMemberReponse getGroupMemberReponse;
    private GridAdapter mGridAdapter;
    /**
     * Group members from the server with the current user removed; passed to the picker as the
     * full choice list.
     */
    private List<GroupMemberBean> mGroupMember = new ArrayList<>();
    private String mUserNo;
    /**
     * Either of these flags makes the grid report two extra cells.
     */
    private boolean isCreated = false;
    private boolean isAdmin = false;
    /**
     * Pay rules; getData().getRedPackMax() is the upper limit in cents checked on submit. Until
     * this loads it is null and that check is skipped.
     */
    private getPayRulesResponse rateAmountResonse;
    private TextView mtvGroupRedBaoTips;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rc_ac_contact_redbag);
        StatusBarUtil.setColor(this, Color.TRANSPARENT, 0); //设置透明

        // The light-status-bar flag draws dark status icons, and the fullscreen layout flag lets
        // the content extend under the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Keeps the keyboard closed when the screen opens, even though the form starts with empty
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // mTargetId is the group id passed to the member request; the conversation type decides
        // group or single-chat layout and the type code sent back.
        mTargetId = getIntent().getStringExtra("targetId");
        mConversationType = (Conversation.ConversationType) getIntent().getSerializableExtra("conversationType");

        IRedBagInfoProvider mRedBagPacketInfoProvider = RedBagContext.getInstance().getContactCardInfoProvider();
        // Without a registered provider the method returns here, before any view is looked up or
        // any request starts.
        if (mRedBagPacketInfoProvider == null)
            return;
        // The callback is empty, so nothing below waits on or uses the provider's reply.
        mRedBagPacketInfoProvider.getContactAppointedInfoProvider(new IRedBagInfoProvider.IRedBagInfoCallback() {
            @Override
            public void getRedBagInfoCallback() {
            }
        });

        // Runs after the transparent colour set above, so the title colour is the one that
        // remains.
        setStatusBar();
        initView();
        if (mConversationType == Conversation.ConversationType.GROUP) {
            ll_amount_layout_number.setVisibility(View.VISIBLE);
            mToInputLy.setVisibility(View.VISIBLE);
            mtvGroupRedBaoTips.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.VISIBLE);
            getGroupMembers();
        } else {
            // Outside groups only fixed-amount mode with a single packet is used, and submit
            // reports type 2.
            isRandomRedPacket = false;
            et_amount_number.setText("1");
        }
        // Read after the member request has started; the member callback uses it when the response
        // arrives to drop the current user from the list.
        mUserNo = App.getString(Config.userNo, "");
        // Applies the mode labels before any input; in group random mode this clears the count
        // field, which fires its watcher.
        initChangeStatus();
        getBanlance();
        getPayRules();
        getAgreenView();

    }

    /**
     * Syncs labels and the count field with isRandomRedPacket. Random mode titles the amount as
     * the total and clears and unlocks the count. Fixed mode titles it as per-packet and, when at
     * least one real member is chosen, sets and locks the count: three members plus the
     * placeholder give size 4 and count "3". With none chosen the count keeps its value and
     * enabled state.
     */
    private void initChangeStatus() {

        if (isRandomRedPacket) {
            to_input_tvtips.setText("当前为拼手气红包，");
            mToInputTv.setText("改为普通红包");
            et_amount_number.setEnabled(true);
            // Clearing the count fires its watcher, which recomputes the shown total through
            // initChangeText.
            et_amount_number.setText("");
            mtvAmountTitle.setText(R.string.jrmf_rp_all_amount);
        } else {
            mtvAmountTitle.setText(R.string.jrmf_rp_single_amount);
            to_input_tvtips.setText("当前为普通红包，");
            mToInputTv.setText("改为拼手气红包");
            int size = mSelectedGroupMember.size();
            if (size > 1) {
                et_amount_number.setText(String.valueOf(size - 1));
                et_amount_number.setEnabled(false);
            }
        }
    }

    private void initView() {
        mGridView = findViewById(R.id.gridview);
        mtvAmountTitle = findViewById(R.id.tvAmountTitle);
        chongzhi_tv = findViewById(R.id.chongzhi_tv);
        mToInputLy0 = findViewById(R.id.to_input_ly0);
        mToInputTv0 = findViewById(R.id.to_input_tv0);
        to_input_tvtips0 = findViewById(R.id.to_input_tvtips0);
        to_input_tvtips = findViewById(R.id.to_input_tvtips);
        ll_amount_layout_number = findViewById(R.id.ll_amount_layout_number);
        et_amount_number = findViewById(R.id.et_amount_number);
        mToInputLy = findViewById(R.id.to_input_ly);
        mToInputTv = findViewById(R.id.to_input_tv);
        mBaseLayout = findViewById(R.id.base_layout);
        mTopSly = findViewById(R.id.top_sly);
        mLayoutHead = findViewById(R.id.layout_head);
        mBtnLeft = findViewById(R.id.btn_left);
        mBtnRight = findViewById(R.id.btn_right);
        mTextRight = findViewById(R.id.text_right);
        mTvTitle = findViewById(R.id.tv_title);
        mPopMessage = findViewById(R.id.pop_message);
        mLlAmountLayout = findViewById(R.id.ll_amount_layout);
        mEtAmount = findViewById(R.id.et_amount);
        mEtPeakMessage = findViewById(R.id.et_peak_message);
        mTvAmount = findViewById(R.id.tv_amount);
        mBtnPutin = findViewById(R.id.btn_putin);
        mTvTitle.setText("发红包");
        mtvGroupRedBaoTips = findViewById(R.id.tvGroupRedBaoTips);
        mToInputTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips first because both calls below read the new mode.
                isRandomRedPacket = !isRandomRedPacket;
                initChangeStatus();
                initChangeText();
            }
        });
        mToInputTv0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isRec is passed to the wallet screen opened from the low-balance prompt.
                Intent intent = new Intent(RedbagActivity.this, MyWalletActivity.class);
                intent.putExtra("isRec", true);
                startActivity(intent);
            }
        });
        mEtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The filter is only replaced on a match; any other text keeps whatever limit was
                // last set.
                if (PATTERN.matcher(charSequence).matches()) {
                    mEtAmount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(charSequence.length() + 2)});
                }
                initChangeText();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        et_amount_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A count change alters the fixed-mode total, which is the per-packet amount times
                // the count.
                initChangeText();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        setClickListeners();
    }

    /**
     * Random mode copies the amount text as typed, with "0.00" for empty. Fixed mode multiplies
     * the per-packet amount by the count and formats two decimals: "1.5" and "3" give "4.50"; an
     * unparsable part becomes 0 through the parse defaults. With either field empty the total is
     * "0.00".
     */
    private void initChangeText() {
        NLog.d("RA", "initChangeText" + mConversationType);

        if (isRandomRedPacket) {
            mTvAmount.setText("" + mEtAmount.getText().toString());
            if (mTvAmount.getText().toString().isEmpty()) {
                mTvAmount.setText("0.00");
            }
        } else if (!TextUtils.isEmpty(mEtAmount.getText().toString().trim()) && !TextUtils.isEmpty(et_amount_number.getText().toString().trim())) {
            String format = String.format("%.2f", CommonUtils.parseDouble(mEtAmount.getText().toString().trim(), 0.00) * CommonUtils.parseInt(et_amount_number.getText().toString().trim(), 0));
            mTvAmount.setText(TextUtils.isEmpty(format) ? "0.00" : format);
        } else {
            mTvAmount.setText("0.00");
        }
        // The balance is in cents, so the total is scaled and rounded: "4.50" gives 450, and a
        // balance of 300 shows the prompt. An empty amount field hides it. If balanceBean has not
        // loaded, the access throws and the catch shows the prompt.
        try {
            if (TextUtils.isEmpty(mEtAmount.getText().toString())) {
                mToInputLy0.setVisibility(View.GONE);
            } else if (balanceBean.getBalance() < Math.round(CommonUtils.parseDouble(mTvAmount.getText().toString(), 0.00) * 100)) {
                mToInputLy0.setVisibility(View.VISIBLE);
            } else {
                mToInputLy0.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            mToInputLy0.setVisibility(View.VISIBLE);
        }


    }

    private void initChang(String s) {
        if (TextUtils.isEmpty(mTvAmount.getText().toString().trim())) {
            mToInputLy0.setVisibility(View.GONE);
        } else if (CommonUtils.parseDouble(mTvAmount.getText().toString().trim(), 0.00) <= balance) {
            mToInputLy0.setVisibility(View.GONE);
        } else {
            mToInputLy0.setVisibility(View.VISIBLE);
        }
    }

    private void setClickListeners() {

        mBtnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes without calling setResult, so the caller receives RESULT_CANCELED.
                finish();
            }
        });

        mBtnPutin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                App mContext = (App) getApplication();
                // With no wallet data the balance check below cannot run, so the screen closes
                // without a result.
                if (balanceBean == null) {
                    NToast.shortToast(mContext, "未获取到余额信息，请重试");
                    finish();
                    return;
                }
                String amount = mTvAmount.getText().toString().trim();
                // The shown total reads "0.00" while nothing is typed, so the field itself is
                // checked too.
                if (TextUtils.isEmpty(amount) || TextUtils.isEmpty(mEtAmount.getText().toString().trim())) {
                    NToast.shortToast(mContext, "请输入红包金额");
                    return;
                }
                // In fixed group mode with chosen members this holds the locked member count,
                // otherwise whatever was typed.
                String number = et_amount_number.getText().toString().trim();
                if (TextUtils.isEmpty(number)) {
                    NToast.shortToast(mContext, "请输入红包个数");
                    return;
                }
                // The amount is read from the shown total, not the input field, and rounded to the
                // nearest cent: "1.05" gives 105 cents, "0.004" gives 0 and is rejected.
                int amountInCents = (int) Math.round(CommonUtils.parseDouble(amount, 0) * 100);
                if (amountInCents < 1) {
                    NToast.shortToast(mContext, "请输入正确的红包金额");
                    return;
                }

                // Text that does not parse becomes 0 and is rejected here.
                int packetsNumber = CommonUtils.parseInt(number, 0);
                if (packetsNumber < 1) {
                    NToast.shortToast(mContext, "请输入正确的红包个数");
                    return;
                }

                // 拼手气红包人均金额不少于 1 分
                if (mConversationType == Conversation.ConversationType.GROUP
                        && isRandomRedPacket && amountInCents / packetsNumber < 1) {
                    // Integer division decides this: 5 cents over 10 packets gives 0 and lands
                    // here, while 10 cents over 10 packets gives 1 and passes.
                    NToast.shortToast(mContext, "拼手气红包的人均金额不能少于0.01");
                    return;
                }

                // The limit is in cents and shown in yuan, so a limit of 20000 is reported as
                // "200.00".
                if (rateAmountResonse != null && (amountInCents > rateAmountResonse.getData().getRedPackMax())) {
                    NToast.shortToast(mContext, MessageFormat.format("单个红包的最大配额为{0}元", String.format("%.2f", rateAmountResonse.getData().getRedPackMax() / 100.00)));
                    return;
                }

                NLog.d("A", "mTvAmount:" + amountInCents);
                // Both sides are in cents here.
                if (balanceBean.getBalance() < amountInCents) {
                    NToast.shortToast(mContext, "当前可用余额不足");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("amout", amountInCents);
                // Type codes sent back: 1 for a random group packet, 0 for a fixed-amount group
                // packet, 2 for any other conversation type.
                int type = 0;
                if (mConversationType == Conversation.ConversationType.GROUP) {
                    type = isRandomRedPacket ? 1 : 0;
                } else {
                    type = 2;
                }
                intent.putExtra("type", type);
                intent.putExtra("num", packetsNumber);
                String memo = mEtPeakMessage.getText().toString().trim();
                if (TextUtils.isEmpty(memo)) {
                    // An empty memo falls back to the default message string resource.
                    intent.putExtra("memo", getString(R.string._bribery_message));
                } else {
                    intent.putExtra("memo", memo);
                }

                // A size above 1 means at least one real member besides the placeholder, which is
                // removed so only members are sent; with none chosen no "selected" extra is added.
                // The cast holds because the field is created as an ArrayList and never
                // reassigned.
                int size = mSelectedGroupMember.size();
                if (size > 1) {
                    mSelectedGroupMember.remove(size - 1);
                    intent.putParcelableArrayListExtra("selected", (ArrayList<? extends Parcelable>) mSelectedGroupMember);
                }

                // The result is only set after every check above has passed.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 设置状态栏
     */
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.main_title_backgroud), 0);
    }

    /**
     * Draws the chosen members in the group grid, with the last cell as the add tile. Its one
     * construction passes a list holding only the placeholder, so the adapter keeps the live
     * mSelectedGroupMember object and grid positions equal list indexes.
     */
    private class GridAdapter extends BaseAdapter {

        private List<GroupMemberBean> list;
        private Context context;

        public GridAdapter(Context context, List<GroupMemberBean> list) {

            // Lists of 31 or more entries are cut to their first 30 as a sublist.
            if (list.size() >= 31) {
                this.list = list.subList(0, 30);
            } else {
                this.list = list;
            }
            this.context = context;

        }

        @Override
        public int getCount() {
            // Two extra cells when either flag is set; otherwise one cell per list entry, the last
            // entry being the null placeholder.
            return isCreated || isAdmin ? list.size() + 2 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null at the placeholder position.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled cells keep their inflated layout, so the visibilities and listeners below
            // are reset on every call.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(cn.rongcloud.guoliao.R.layout.selected_group_number_gridview_item, parent, false);
            }
            SelectableRoundedImageView iv_avatar = convertView.findViewById(R.id.iv_avatar);
            TextView tv_username = convertView.findViewById(R.id.tv_username);
            ImageView addImage = convertView.findViewById(cn.rongcloud.guoliao.R.id.ivAdd);
            ImageView cancelImage = convertView.findViewById(cn.rongcloud.guoliao.R.id.ivCancel);
            // The last cell is drawn as the add tile whatever its list entry holds.
            if (position == getCount() - 1) {
                addImage.setVisibility(View.VISIBLE);
                tv_username.setVisibility(View.INVISIBLE);
                iv_avatar.setVisibility(View.INVISIBLE);
                cancelImage.setVisibility(View.GONE);
                addImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // There is nothing to pick until the member request has loaded someone
                        // other than the current user.
                        if (mGroupMember == null || mGroupMember.isEmpty())
                            return;

                        Intent intent = new Intent(RedbagActivity.this, SelectedGroupListActivity.class);
                        intent.putExtra("IncludeAdmin", true);
                        intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) mGroupMember);
                        intent.putParcelableArrayListExtra("selected", (ArrayList<? extends Parcelable>) mSelectedGroupMember);
                        // Request code 888 is the one onActivityResult handles.
                        startActivityForResult(intent, 888);
                    }
                });

            } else {
                tv_username.setVisibility(View.VISIBLE);
                addImage.setVisibility(View.GONE);
                iv_avatar.setVisibility(View.VISIBLE);
                cancelImage.setVisibility(View.VISIBLE);
                GroupMemberBean bean = list.get(position);

                Friend user = SealUserInfoManager.getInstance().getFriendByID(bean.getGroupUser());
                // A known friend's display name takes precedence over the group nickname.
                if (user != null && !TextUtils.isEmpty(user.getDisplayName())) {
                    tv_username.setText(user.getDisplayName());
                } else {
                    tv_username.setText(bean.getGroupNickName());
                }
                String url = SavePicUtils.getImageUrl(bean.getAvatar());
                ImageLoader.getInstance().displayImage(url, iv_avatar, App.getOptions());

                cancelImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position indexes mSelectedGroupMember directly because the adapter
                        // shares that list; initChangeStatus then recounts, lowering the locked
                        // count in fixed mode.
                        mSelectedGroupMember.remove(position);
                        notifyDataSetChanged();
                        initChangeStatus();
                    }
                });

            }

            return convertView;
        }

        public void updateListView(List<GroupMemberBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Loads the wallet; only code "000000" with data stores it. Errors are ignored and leave
     * balanceBean null, which later makes submit close the screen.
     */
    private void getBanlance() {
        RxHttpUtils.createApi(ApiService.class).walletView()
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<WalletViewReponse>() {
                    @Override
                    protected void onError(int errorCode, String msg) {

                    }

                    @Override
                    protected void onSuccess(WalletViewReponse response) {
                        NLog.i("XHX", "XHX数据LOGIN：" + response);
                        switch (response.getCode()) {
                            case "000000":
                                if (null != response.getData()) {
                                    balanceBean = response.getData();
                                    balance = balanceBean.getBalance();
                                }
                                break;
                        }

                    }
                });
    }

    /**
     * Loads pay rules; only code "000000" stores the response, whose packet limit submit checks.
     */
    private void getPayRules() {
        RxHttpUtils.createApi(ApiService.class).getPayRules()
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<getPayRulesResponse>() {
                    @Override
                    protected void onError(int errorCode, String msg) {

                    }

                    @Override
                    protected void onSuccess(getPayRulesResponse response) {
                        NLog.i("XHX", "XHX数据LOGINgetPayRules：" + response.toString());
                        switch (response.getCode()) {
                            case "000000":
                                rateAmountResonse = response;
                                break;
                        }
                    }
                });
    }

    /**
     * Fetches agreement text for id "5" and renders it as HTML in chongzhi_tv; on failure the only
     * action is dismissing the loading dialog.
     */
    private void getAgreenView() {
        RxHttpUtils.createApi(ApiService.class).agreementView("5")
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<String>() {

                    @Override
                    protected void onError(int errorCode, String msg) {
                        LoadDialog.dismiss(RedbagActivity.this);
                    }

                    @Override
                    protected void onSuccess(String response) {

                        NLog.i("XHX", "XHX数据LOGIN：" + response.toString());
                        chongzhi_tv.setText(Html.fromHtml(response));
                    }

                });
    }

    private void getGroupMembers() {
        // The loading dialog is dismissed in both the error and success callbacks.
        LoadDialog.show(RedbagActivity.this);
        RxHttpUtils.createApi(ApiService.class).groupMembers(mTargetId)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<GetGroupMemberReponse>() {
                    @Override
                    protected void onError(int errorCode, String msg) {
                        LoadDialog.dismiss(RedbagActivity.this);
                    }

                    @Override
                    protected void onSuccess(GetGroupMemberReponse response) {
                        LoadDialog.dismiss(RedbagActivity.this);
                        NLog.i("XHX", "XHX数据LOGIN：" + new Gson().toJson(response.toString()));
                        getGroupMemberReponse = response;
                        switch (response.getCode()) {
                            case "000000":
                                if (null != response.getData()) {
                                    mGroupMember = response.getData().getGroupMembers();
                                    if (mGroupMember != null) {
                                        for (int i = 0; i < mGroupMember.size(); i++) {
                                            // Only the first entry matching the current user's
                                            // number is removed, so the sender is not offered in
                                            // the picker.
                                            if (mUserNo.equals(mGroupMember.get(i).getGroupUser())) {
                                                mGroupMember.remove(i);
                                                break;
                                            }
                                        }

                                        // Adds the placeholder that becomes the add tile, then
                                        // builds the adapter on that same list.
                                        mSelectedGroupMember.add(null);
                                        mGridAdapter = new GridAdapter(RedbagActivity.this, mSelectedGroupMember);
                                        mGridView.setAdapter(mGridAdapter);
                                    }
                                }
                                break;
                            default:
                                // Any other code shows the server's message and leaves the grid
                                // without an adapter.
                                NToast.shortToast(RedbagActivity.this, response.getMsg());
                                break;
                        }

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only the picker's result for request 888 when it returns data.
        if (requestCode == 888 && resultCode == RESULT_OK && data != null) {
            List<GroupMemberBean> selected = data.getParcelableArrayListExtra("selected");
            // remove(null) takes out the first null, the placeholder. Returned members are
            // appended to those already chosen rather than replacing them, and a new placeholder
            // goes on the end so the add tile stays last.
            if (!mSelectedGroupMember.isEmpty())
                mSelectedGroupMember.remove(null);

            if (selected != null)
                mSelectedGroupMember.addAll(selected);
            mSelectedGroupMember.add(null);
            // mGridAdapter exists here because request 888 is only started from its add tile;
            // initChangeStatus then updates the locked count in fixed mode.
            mGridAdapter.notifyDataSetChanged();
            initChangeStatus();

        }
    }
}
