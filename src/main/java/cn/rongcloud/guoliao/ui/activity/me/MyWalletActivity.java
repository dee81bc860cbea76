/*
 * Runs the wallet screen. Every onResume it fetches wallet data from the server. On success it
 * shows the balance, whether a bank card is bound and whether a payment password exists, and
 * caches the data as JSON. On a network error it falls back to that cache, and a frozen wallet
 * gets a warning dialog that closes the screen. The recharge and withdraw buttons pass through
 * check(), which needs a bound card before it opens a RechargeDialog. A fingerprint checkbox
 * enforces device preconditions and keeps its state in the "TOUCH_ID" preference. EventBus success
 * events make the next fetch show a loading dialog.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.SealAppContext;
import cn.rongcloud.guoliao.eventbeans.RechargeSuccessfulEvent;
import cn.rongcloud.guoliao.eventbeans.WithdrawalSuccessfulEvent;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.WalletViewReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.server.widget.RechargeDialog;
import cn.rongcloud.guoliao.ui.dialog.ToastDialog;
import cn.rongcloud.guoliao.ui.widget.CustomClickListener;
import cn.rongcloud.guoliao.utils.GsonUtils;

import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import io.rong.eventbus.EventBus;


public class MyWalletActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView btn_left;
    private TextView tv_title;

    private TextView mSetPassTv; //支付密码设置文字
    private ImageView mIvForge;
    private ImageView mIvTradeDetail;
    private ImageView mIvMycardArrow;
    private ImageView mIvZhifubaoArrow;
    private ImageView mIvChangepass;
    private ImageView mIvZhiwen;
    private ImageView mNext1;
    private LinearLayout mLlWalletRecharge;
    private LinearLayout mLlGetDeposit;
    private LinearLayout mLlMyChange;
    private TextView mTvRecharge;
    private TextView mTvGetDeposit;
    private TextView mTvZhifubao;
    private RelativeLayout mRlTradeDetail;
    private ImageView mIvMybank;
    private RelativeLayout mRlMybank;
    private RelativeLayout mRlZhifubao;
    private ImageView mIvZhifubao;
    private TextView mTvCardNum;
    private RelativeLayout mRlChangepass;
    private RelativeLayout mRlForget;
    private RelativeLayout mRlZhiwen;
    private TextView mTvChange;
    /**
     * True until server data reports a payment password. It picks the label in initChange and
     * whether the password row starts the set-new or change flow.
     */
    private boolean isSet = true;

    private KeyguardManager keyManager;
    private FingerprintManagerCompat manager;
    private CheckBox mCheckZhiwen;
    /**
     * Loaded from the "TOUCH_ID" preference in initFing. It is read nowhere else in this class.
     */
    boolean touchIdEnabled = false;

    private RechargeDialog dialog;

    private FingerprintIdentify mFingerprintIdentify;
    public static final int RESULT_RECHARGE = 0xe9;
    /**
     * Set by either EventBus handler and cleared in getBanlance, so the loading dialog appears on
     * only one fetch after each recharge or withdrawal event.
     */
    private boolean misRechargeSuccessful;
    /**
     * Latest wallet data, taken from the server or the cache. It stays null until one of them
     * succeeds, and check() and the bank row do nothing useful while it is null.
     */
    private WalletViewReponse.DataBean balanceBean;
    /**
     * When true, the first balance shown either starts a recharge (card bound) or asks the user to
     * bind a card.
     */
    boolean isRec = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        StatusBarUtil.setColor(this, 0, 0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The caller asks for an automatic recharge with the "isRec" extra, which defaults to
        // false when absent.
        isRec = this.getIntent().getBooleanExtra("isRec",false);
        setStatusBar();
        initView();
        // initFing must come after initView, because it sets mCheckZhiwen and relies on that
        // view's listener already being attached.
        initFing();
        // The guard keeps this instance registered only once; onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 订阅充值成功/提现成功的通知
     *
     * @param event
     */
    public void onEventMainThread(RechargeSuccessfulEvent event) {
        // Only the flag changes here. The spinner shows on the fetch that the next onResume
        // triggers.
        misRechargeSuccessful = true;
    }

    /**
     * 订阅充值成功/提现成功的通知
     *
     * @param event
     */
    public void onEventMainThread(WithdrawalSuccessfulEvent event) {
        misRechargeSuccessful = true;
    }

    private void initFing() {

        mFingerprintIdentify = new FingerprintIdentify(getApplicationContext());
        mFingerprintIdentify.setSupportAndroidL(true);
        mFingerprintIdentify.setExceptionListener(new BaseFingerprint.ExceptionListener() {
            @Override
            public void onCatchException(Throwable exception) {
            }
        });

        // init() runs before isFingerprintEnable(), which depends on what init detected.
        mFingerprintIdentify.init();

        // With no usable fingerprint support it shows a toast and leaves the checkbox in its
        // layout state without reading the preference.
        if (!mFingerprintIdentify.isFingerprintEnable()) {
            NToast.shortToast(this, "该手机不支持指纹识别");
            return;
        } else {
            touchIdEnabled = App.getBoolean("TOUCH_ID", false);
            if (touchIdEnabled) {
                // setChecked fires the listener from initView. With true on API 23 or later, the
                // device checks run again, and because TOUCH_ID is already true TouchIDActivity is
                // not started. With false, the listener simply saves false again.
                mCheckZhiwen.setChecked(true);
            } else {
                mCheckZhiwen.setChecked(false);
            }
        }
    }

    protected void setStatusBar() {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.transparent), 0);
    }

    private void initView() {

        // Both managers are used only by the checkbox listener below.
        manager = FingerprintManagerCompat.from(this);
        keyManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        mSetPassTv = findViewById(R.id.set_pass_tv);
        tv_title = findViewById(R.id.tv_title);
        btn_left = findViewById(R.id.btn_left);
        mLlMyChange = findViewById(R.id.ll_my_change);
        mTvChange = findViewById(R.id.tv_change);
        mLlWalletRecharge = findViewById(R.id.ll_wallet_recharge);
        mTvRecharge = findViewById(R.id.tv_recharge);
        mLlGetDeposit = findViewById(R.id.ll_getDeposit);
        mTvGetDeposit = findViewById(R.id.tv_getDeposit);
        mRlTradeDetail = findViewById(R.id.rl_tradeDetail);
        mIvTradeDetail = findViewById(R.id.iv_tradeDetail);
        mNext1 = findViewById(R.id.next_1);
        mRlMybank = findViewById(R.id.rl_mybank);
        mIvMybank = findViewById(R.id.iv_mybank);
        mIvMycardArrow = findViewById(R.id.iv_mycard_arrow);
        mTvCardNum = findViewById(R.id.tv_cardNum);
        mRlZhifubao = findViewById(R.id.rl_zhifubao);
        mIvZhifubao = findViewById(R.id.iv_zhifubao);
        mIvZhifubaoArrow = findViewById(R.id.iv_zhifubao_arrow);
        mTvZhifubao = findViewById(R.id.tv_zhifubao);
        mRlChangepass = findViewById(R.id.rl_changepass);
        mIvChangepass = findViewById(R.id.iv_changepass);
        mRlForget = findViewById(R.id.rl_forget);
        mIvForge = findViewById(R.id.iv_forge);
        mRlZhiwen = findViewById(R.id.rl_zhiwen);
        mIvZhiwen = findViewById(R.id.iv_zhiwen);
        mCheckZhiwen = findViewById(R.id.check_zhiwen);


        // Withdraw and recharge share check(), which receives false and true respectively and
        // passes the value on to RechargeDialog.
        mTvGetDeposit.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                check(false);
            }
        });
        mTvRecharge.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                check(true);
            }
        });
        mRlTradeDetail.setOnClickListener(this);
        mRlMybank.setOnClickListener(this);
        mRlZhifubao.setOnClickListener(this);
        mRlChangepass.setOnClickListener(this);
        mRlForget.setOnClickListener(this);
        btn_left.setOnClickListener(this);

        tv_title.setText("我的钱包");
        initChange();

        //如果用户禁用指纹或者未开启指纹
        mCheckZhiwen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //仅在6.0及以上处理指纹开关
                if (Build.VERSION.SDK_INT >= 23) {
                    try {
                        if (isChecked) {
                            // Each failed precondition unchecks the box. That re-enters this
                            // listener with isChecked false, which writes TOUCH_ID false.
                            if (!manager.isHardwareDetected()) {
                                NToast.shortToast(MyWalletActivity.this, "该手机不支持指纹解锁");
                                MyWalletActivity.this.mCheckZhiwen.setChecked(false);
                                return;
                            }
                            if (!keyManager.isKeyguardSecure()) {

                                NToast.shortToast(MyWalletActivity.this, "请设置锁屏密码");
                                MyWalletActivity.this.mCheckZhiwen.setChecked(false);
                                return;
                            }
                            if (!manager.hasEnrolledFingerprints()) {
                                NToast.shortToast(MyWalletActivity.this, "没有录入指纹");
                                MyWalletActivity.this.mCheckZhiwen.setChecked(false);
                                return;
                            }
                            // TouchIDActivity opens in setting mode only while the preference is
                            // still false. No code in this class ever writes true.
                            if (!App.getBoolean("TOUCH_ID", false)) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isSettingPage", true);
                                Intent intent = new Intent(MyWalletActivity.this, TouchIDActivity.class);
                                intent.putExtras(bundle);
                                MyWalletActivity.this.startActivity(intent);
                            }
                        } else {
                            // Unchecking turns fingerprint payment off at once.
                            App.saveBoolean("TOUCH_ID", false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initChange() {

        if (isSet) {
            mSetPassTv.setText("设置支付密码");
        } else {
            mSetPassTv.setText("修改支付密码");
        }
    }

    private void showWarnTips() {

        // Both cancelling and dismissing finish the activity, so the user cannot stay on a frozen
        // wallet.
        ToastDialog dialog = new ToastDialog(this, "您的账号存在违反尤信使用规范行为，已被系统冻结钱包账户");
        dialog.show();

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                MyWalletActivity.this.finish();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                MyWalletActivity.this.finish();
            }
        });

    }

    private void getBanlance(final Context app) {
        // The loading dialog is shown, and the flag cleared, only when an event arrived since the
        // last fetch. Ordinary resumes fetch silently.
        if (misRechargeSuccessful) {
            LoadDialog.show(this);
            misRechargeSuccessful = false;
        }
        RxHttpUtils
                .createApi(ApiService.class)
                .walletView()
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<WalletViewReponse>(LoadDialog.getLoadDialog()) {
                    @Override
                    protected void onError(int errorCode, String msg) {
                        NToast.longToast(app, msg);
                        // A failed request still fills the screen from the last successful
                        // response, if one was cached.
                        onErrorShowCache();
                    }

                    @Override
                    protected void onSuccess(WalletViewReponse response) {
                        if (NLog.isDebug()) {
                            NLog.i("XHX", "XHX数据LOGIN：" + response);
                        }
                        boolean isSuccess = false;
                        // "000000" marks success and "000001" a frozen account. Any other code
                        // shows the server's message.
                        switch (response.getCode()) {
                            case "000000": //成功
                                isSuccess = true;
                                break;
                            case "000001": //账号冻结
                                break;
                        }
                        if (isSuccess) {
                            if (response.getData() != null) {
                                // A walletStatus of 1 means the wallet is disabled. Any other
                                // value counts as usable, and that data is displayed and cached
                                // under "wallet_cache".
                                if (response.getData().getWalletStatus() == 1) {
                                    //禁用
                                    showWarnTips();
                                } else {
                                    //可用
                                    balanceBean = response.getData();
                                    initChangeBalance();
                                    App.saveString("wallet_cache", new Gson().toJson(balanceBean));
                                }
                            } else {
                                NToast.shortToast(app, "服务器未返回数据，稍等重试");
                            }
                        } else if (response.getCode().equals("000001")) {
                            // The frozen response code shows the same warning as walletStatus 1.
                            showWarnTips();
                        } else {
                            NToast.shortToast(app, response.getMsg());
                        }
                    }
                });
    }

    private void onErrorShowCache() {

        String cachedJson = App.getString("wallet_cache", "");
        // The displayed data is replaced only when parsing returns a non-null object. Otherwise
        // the screen keeps its current values.
        WalletViewReponse.DataBean cachedBalance = GsonUtils.getObjFromJSON(cachedJson, WalletViewReponse.DataBean.class);
        if (cachedBalance != null) {
            balanceBean = cachedBalance;
            initChangeBalance();
        }
    }

    private void initChangeBalance() {
        if (balanceBean != null) {
            // 余额以分为单位
            mTvChange.setText(String.format("%.2f", Double.valueOf(balanceBean.getBalance() / 100.0)));
            // A hasBindCard of 0 shows the card prompt view, and any other value hides it.
            if (balanceBean.getHasBindCard() == 0) {
                mTvCardNum.setVisibility(View.VISIBLE);
                // isRec is read once in onCreate and cleared below after the first balance shown,
                // so later resumes repeat neither the toast nor the recharge click.
                if(isRec){
                   NToast.shortToast(this,"请先绑定银行卡！");
                }
            } else {
                mTvCardNum.setVisibility(View.GONE);
                if(isRec){
                    // performClick goes through the recharge listener, so it is still gated by
                    // check(true) before the dialog opens.
                    mTvRecharge.performClick();
                }
            }
            isRec = false;

            // hasPayPass 0 makes the next initChange offer "set" and the password row start the
            // new-password flow.
            if (balanceBean.getHasPayPass() == 0) {
                //需要支付密码
                isSet = true;
            } else {
                //已经设置密码
                isSet = false;
            }
            initChange();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SealAppContext.getInstance().checkConnectionStatus(this);
        // The data is refetched on every resume, so changes made on the password or bank screens
        // show up without handling onActivityResult.
        getBanlance(getApplicationContext());
    }

    private void check(boolean isRecharge) {
        if (balanceBean != null) {
            // Recharge and withdrawal need hasBindCard equal to 1. When NLog.isDebug() is true,
            // this requirement is skipped.
            if (balanceBean.getHasBindCard() == 1 || NLog.isDebug()) {
                showDialog(isRecharge);
            } else {
                NToast.shortToast(this, "请先绑定银行卡！");
            }
        } else {
            // balanceBean is still null here, because neither the server nor the cache has
            // supplied data yet.
            NToast.shortToast(this, "获取银行卡信息失败！");
        }
    }

    @Override
    public void onClick(View v) {

        Intent intent;
        SharedPreferences sp;
        Bundle bundle;
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.rl_tradeDetail:
                intent = new Intent(this, TransactionRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_mybank:
                if (balanceBean != null) {
                    // The bank list requires a payment password. If no wallet data has loaded, the
                    // tap does nothing.
                    if (balanceBean.getHasPayPass() == 0) {
                        NToast.shortToast(this, "请先设置支付密码");
                        return;
                    }
                    intent = new Intent(this, BindBankListActivity.class);
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.rl_zhifubao:
                break;
            case R.id.rl_changepass:
                // Request code 1 starts the new-password flow and request code 3 the change flow,
                // both taken from isSet as last set by server data.
                if (isSet) {
                    intent = new Intent(this, WalletPasswordActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("type", WalletPasswordActivity.SET_NEW_PASS);
                    intent.putExtras(bundle);
                    this.startActivityForResult(intent, 1);
                } else {
                    intent = new Intent(this, WalletPasswordActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("type", WalletPasswordActivity.SET_NEW_PASS_CHANGE_OLD);
                    intent.putExtras(bundle);
                    this.startActivityForResult(intent, 3);
                }
                break;
            case R.id.rl_forget:
                // The phone comes from the "config" preferences key "loginphone", with an empty
                // string when it is missing.
                sp = getSharedPreferences("config", MODE_PRIVATE);
                intent = new Intent(this, ForgetWalletPasswordActivity.class);
                intent.putExtra("type", ForgetWalletPasswordActivity.TYPE_FORGRT_PASSWORD);
                intent.putExtra("phone", sp.getString("loginphone", ""));
                this.startActivityForResult(intent, 6);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request code is handled here. Updated state arrives through the refetch in onResume
        // instead.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showDialog(boolean isRecharge) {
        // Any RechargeDialog still showing is dismissed first, so only one is open at a time.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = new RechargeDialog(this, isRecharge);
        dialog.show();
    }

    public void start(View view) {
        // Starts fingerprint identification with 3 passed as the library's attempt limit. Every
        // outcome only shows a toast and changes no state on this screen.
        mFingerprintIdentify.startIdentify(3, new BaseFingerprint.IdentifyListener() {
            @Override
            public void onSucceed() {
                NToast.shortToast(MyWalletActivity.this, "验证指纹成功");
            }

            @Override
            public void onNotMatch(int availableTimes) {
                NToast.shortToast(MyWalletActivity.this, "验证指纹失败");
            }

            @Override
            public void onFailed(boolean isDeviceLocked) {
                NToast.shortToast(MyWalletActivity.this, "要进行异常处理了");
            }

            @Override
            public void onStartFailedByDeviceLocked() {

            }
        });
    }
}
