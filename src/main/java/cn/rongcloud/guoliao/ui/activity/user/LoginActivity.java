/*
 * Runs the phone-and-password sign-in screen: it checks the inputs, can request an SMS code, and
 * sends a login request carrying a device id and an MD5 of the password. On a success code it
 * stores the returned tokens and user number, fetches the user profile, and then opens
 * MainActivity, possibly with the profile-completion screen on top. The "config" preferences carry
 * state between runs: the saved phone, country names and region prefill the form, and login
 * results are written back through one shared editor. The DownTimer callbacks onTick and onFinish,
 * together with the isBright flag, decide when the get-code button can be pressed. A second path,
 * keyed by LOGIN, GET_TOKEN and SYNC_USER_INFO, connects RongIM through the inherited request
 * callbacks doInBackground, onSuccess and onFailure.
 */
package cn.rongcloud.guoliao.ui.activity.user;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.SealAppContext;
import cn.rongcloud.guoliao.SealUserInfoManager;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.network.http.HttpException;
import cn.rongcloud.guoliao.server.request_new.LoginBean;
import cn.rongcloud.guoliao.server.request_new.SendSMSBean;
import cn.rongcloud.guoliao.server.response.GetTokenResponse;
import cn.rongcloud.guoliao.server.response.LoginResponse;
import cn.rongcloud.guoliao.server.response.UserInfoResponse;
import cn.rongcloud.guoliao.server.response_new.RegisterReponse;
import cn.rongcloud.guoliao.server.response_new.sendCodeReponse;
import cn.rongcloud.guoliao.server.utils.AMUtils;
import cn.rongcloud.guoliao.server.utils.MD5;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.utils.RongGenerate;
import cn.rongcloud.guoliao.server.utils.downtime.DownTimer;
import cn.rongcloud.guoliao.server.utils.downtime.DownTimerListener;
import cn.rongcloud.guoliao.server.widget.ClearWriteEditText;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.ui.activity.MainActivity;
import cn.rongcloud.guoliao.ui.activity.OAuthActivity;
import cn.rongcloud.guoliao.ui.activity.SelectCountryActivity;
import cn.rongcloud.guoliao.ui.dialog.ToastDialog;
import cn.rongcloud.guoliao.ui.widget.CustomClickListener;
import cn.rongcloud.guoliao.utils.CommonUtils;
import cn.rongcloud.guoliao.utils.Config;
import cn.rongcloud.guoliao.utils.GetAndroidUniqueMark;
import cn.rongcloud.guoliao.utils.PushSetAdvisorHistory;
import cn.rongcloud.guoliao.utils.SavePicUtils;

import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import io.rong.common.RLog;
import io.rong.imkit.RongConfigurationManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.LangUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.rong.pushperm.ResultCallback;
import io.rong.pushperm.RongPushPremissionsCheckHelper;
import io.rong.pushperm.perm.PermissionType;

import java.util.List;
import java.util.Locale;

/**
 * Implements DownTimerListener so that the countdown started in getCode reports each tick and its
 * end back to this activity.
 */
public class LoginActivity extends BaseActivity implements DownTimerListener {


    private static final String TAG = "LoginActivity";
    /**
     * Request codes for the inherited request() mechanism; doInBackground, onSuccess and onFailure
     * switch on them, and LOGIN and GET_TOKEN both resolve to the same action.getToken() call.
     */
    private static final int LOGIN = 5;
    private static final int GET_TOKEN = 6;
    private static final int SYNC_USER_INFO = 9;
    /**
     * Result code for the country picker; it must stay different from 1 and 2, which
     * onActivityResult uses for the register and forgot-password flows.
     */
    private static final int REQUEST_CODE_SELECT_COUNTRY = 1000;

    private ClearWriteEditText mPhoneEdit;
    private ClearWriteEditText mRegCode;
    /**
     * Row holding the verification-code input; while it is visible, loginSign requires a code and
     * login attaches it to the request. It is only made visible after the server answers with the
     * code "000011" and the first-device message.
     */
    private LinearLayout mShowIvCode;
    private View code_line;
    /**
     * Read from the "is_out" intent extra; when true, onCreate wipes the stored tokens and user
     * number and shows the forced-offline dialog.
     */
    private boolean is_out;
    private ImageView mImg_Background;
    private TextView mCountryNameTv;
    private TextView mCountryCodeTv;
    private Button mConfirm;
    private String mPhone;
    /**
     * Country dialing code without its leading "+". Only the country-picker branch of
     * onActivityResult assigns it, and it is persisted as "loginregion".
     */
    private String mRegion;
    /**
     * Chinese and English names of the selected country; both must be non-empty before goToMain or
     * the register result saves the country and region.
     */
    private String mCountryNameCN;
    private String mCountryNameEN;
    /**
     * Trimmed phone and password captured by loginSign; after the network round trip, goToMain
     * reuses them to save the phone and to hand both to the profile screen.
     */
    private String phoneString;
    private String passwordString;
    /**
     * User number taken from the login response, or the user id from a RongIM connect; the
     * SYNC_USER_INFO branch of doInBackground reads it, so it must be set before that request.
     */
    private String connectResultId;
    /**
     * IM token that goToMain saves under "loginToken".
     */
    private String loginToken;
    private SharedPreferences sp;
    /**
     * Single editor shared by all handlers; each batch of puts is followed by commit(), so writes
     * made earlier and left uncommitted would go out with the next batch.
     */
    private SharedPreferences.Editor editor;
    private TextView changLanguageTv;
    private boolean misFromShare;
    private Button mRegGetcode;
    private boolean isRequestCode = false;
    private TextView de_login_wechat;

    /**
     * Forced-offline notice; onDestroy dismisses it if it was created.
     */
    ToastDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before the prefill below, because it assigns mPhoneEdit and
        // mPasswordEdit.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(getString(R.string.Login), true);
        sp = getSharedPreferences("config", MODE_PRIVATE);
        editor = sp.edit();
        is_out = getIntent().getBooleanExtra("is_out", false);
        initView();
        pushPermCheckAndSet();//推送权限监测
        // Logged-out entry: blanks the stored IM token, token and user number, sets "exit" to
        // true, and resets "getAllUserInfoState" to 0 before telling the user the account was
        // pushed offline.
        if (is_out) {
            App.saveString(Config.imToken, "");
            App.saveString(Config.token, "");
            App.saveString(Config.userNo, "");
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("exit", true);
            editor.putString("loginToken", "");
            editor.putString("loginid", "");
            editor.putInt("getAllUserInfoState", 0);
            editor.commit();
            mDialog = new ToastDialog(this, "您的账号已经被迫下线");
            mDialog.show();
        }
        //预填传入的手机号
        String phone = getIntent().getStringExtra("phone");
        NLog.d("LoginActivity", "phone>" + phone);
        // Runs after initView has already filled in the saved "loginphone", so a phone passed in
        // the intent replaces it, and focus jumps to the password field.
        if (!TextUtils.isEmpty(phone)) {
            mPhoneEdit.setText(phone);
            mPasswordEdit.requestFocus();
        }
        SealAppContext.getInstance().setNeedQuitStatus(false);
    }

    private ClearWriteEditText mPasswordEdit;

    /**
     * Binds the views and attaches every click and text listener, then restores the saved phone
     * and country, handles the kicked-by-other-client dialog, and settles the display language.
     */
    private void initView() {
        mShowIvCode = findViewById(R.id.show_iv_code);
        mRegCode = findViewById(R.id.reg_code);
        mRegGetcode = findViewById(R.id.reg_getcode);
        code_line = findViewById(R.id.code_line);
        de_login_wechat = findViewById(R.id.de_login_wechat);
        mPhoneEdit = findViewById(R.id.de_login_phone);
        mPasswordEdit = findViewById(R.id.de_login_password);
        mConfirm = findViewById(R.id.de_login_sign);
        TextView mReg = findViewById(R.id.de_login_register);
        TextView mForgot = findViewById(R.id.de_login_forgot);
        mCountryNameTv = findViewById(R.id.reg_country_name);
        mCountryCodeTv = findViewById(R.id.reg_country_code);
        View mSelectCountry = findViewById(R.id.reg_country_select);
        changLanguageTv = findViewById(R.id.chg_lang);

        //获取验证码
        mRegGetcode.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View view) {
                // An empty phone only shows a toast. Otherwise the button is greyed and made
                // unclickable before the request goes out, so a second tap cannot send another
                // code while the first is pending.
                String phoneNum = mPhoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    NToast.longToast(mContext, R.string.phone_number_is_null);
                } else {
                    mRegGetcode.setClickable(false);
                    mRegGetcode.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_gray));
                    mRegGetcode.setTextColor(getResources().getColor(R.color.hint_color1));
                    getCode();
                }
            }
        });
        //忘记密码
        mForgot.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View view) {
                // Type 2 with request code 2 opens the forgot-password flow; onActivityResult puts
                // the returned phone and password back into the fields.
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                skipIntentForResult(LoginActivity.this, bundle, RegisterNewActivity.class, 2);
            }
        });
        mConfirm.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View view) {
                loginSign();
            }
        });
        //注册
        mReg.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View view) {
                // Type 1 with request code 1 opens ordinary registration, and this activity
                // finishes right after launching it.
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);//普通注册信息
                skipIntentForResult(LoginActivity.this, bundle, RegisterNewActivity.class, 1);
                finish();
            }
        });
        //选择国家
        mSelectCountry.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View view) {
                startActivityForResult(new Intent(LoginActivity.this, SelectCountryActivity.class), REQUEST_CODE_SELECT_COUNTRY);
            }
        });

        // Goes straight to InputUserInfoActivity without any login step.
        de_login_wechat.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View view) {

                skipIntent(LoginActivity.this, InputUserInfoActivity.class);
            }
        });

        mImg_Background = findViewById(R.id.de_img_backgroud);


        // Starts the background translate animation 200 ms after setup, on the main thread's
        // looper.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation translate = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.translate_anim);
                mImg_Background.startAnimation(translate);
            }
        }, 200);

        mPhoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires only when the length is exactly 11; a shorter or longer number never calls
                // AMUtils.onInactive.
                if (s.length() == 11) {
                    AMUtils.onInactive(mContext, mPhoneEdit);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mPhoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The get-code button turns active only when the field is non-empty and isBright
                // is true. During a countdown onTick keeps isBright false, so typing leaves the
                // button grey; for example, editing the number at 42s stays disabled until
                // onFinish.
                if (s.length() > 0 && isBright) {
                    mPhone = s.toString().trim();
                    mRegGetcode.setClickable(true);
                    mRegGetcode.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_blue1));
                    mRegGetcode.setTextColor(getResources().getColor(R.color.de_title_bg));
                } else {
                    mRegGetcode.setClickable(false);
                    mRegGetcode.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_gray));
                    mRegGetcode.setTextColor(getResources().getColor(R.color.hint_color1));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        /*
        已保存过手机号时，自动填充手机号
         */
        String local_region = sp.getString("loginregion", "");
        String loginphone = sp.getString("loginphone", "");
        if (!TextUtils.isEmpty(loginphone)) {
            mPhoneEdit.setText(loginphone);
        }
        // When this screen is opened after another client took over the session, it shows the
        // other_devices layout in a bare AlertDialog, and its ok button just cancels it.
        boolean kickedByOtherClient = getIntent().getBooleanExtra("kickedByOtherClient", false);
        if (kickedByOtherClient) {

            final AlertDialog dlg = new AlertDialog.Builder(LoginActivity.this).create();
            dlg.show();
            Window window = dlg.getWindow();
            // 设置窗口的内容页面,other_devices.xml文件中定义view内容
            window.setContentView(R.layout.other_devices);
            TextView confirm = window.findViewById(R.id.ok);

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.cancel();
                }
            });
        }

        //设置语言本地化，默认英语
        LangUtils.RCLocale locale = LangUtils.getAppLocale(this);
        if (LangUtils.RCLocale.LOCALE_CHINA == locale) {
            changLanguageTv.setText(R.string.lang_en);
            String logincountrycn = sp.getString("logincountrycn", "");
            if (!TextUtils.isEmpty(logincountrycn)) {
                mCountryNameTv.setText(logincountrycn);
                mCountryCodeTv.setText("+" + local_region);
            }
        } else if (LangUtils.RCLocale.LOCALE_US == locale) {
            changLanguageTv.setText(R.string.lang_chs);
            String logincountryen = sp.getString("logincountryen", "");
            if (!TextUtils.isEmpty(logincountryen)) {
                mCountryNameTv.setText(logincountryen);
                mCountryCodeTv.setText("+" + local_region);
            }
        } else if (Locale.CHINESE.getLanguage().equals(RongConfigurationManager.getInstance().getSystemLocale().getLanguage())) {
            RongConfigurationManager.getInstance().switchLocale(LangUtils.RCLocale.LOCALE_CHINA, this);
            changLanguageTv.setText(R.string.lang_en);
            String logincountrycn = sp.getString("logincountrycn", "");
            if (!TextUtils.isEmpty(logincountrycn)) {
                mCountryNameTv.setText(logincountrycn);
                mCountryCodeTv.setText("+" + local_region);
            }

        } else {
            RongConfigurationManager.getInstance().switchLocale(LangUtils.RCLocale.LOCALE_US, this);
            changLanguageTv.setText(R.string.lang_chs);
            String logincountryen = sp.getString("logincountryen", "");
            if (!TextUtils.isEmpty(logincountryen)) {
                mCountryNameTv.setText(logincountryen);
                mCountryCodeTv.setText("+" + local_region);
            }
        }

        // Applied only when CommonUtils.isEMUI() is true and the API level is 27 or above.
        if (CommonUtils.isEMUI() && Build.VERSION.SDK_INT >= 27) {
            //EMUI 下密码框改用普通文本输入类型，再以密码方式显示
            mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 登录检测
     */
    private void loginSign() {
        // The checks run in order and the first one that fails shows a toast and stops. Because
        // the password is trimmed first, " abcd " passes as "abcd" while "ab cd" is rejected for
        // its inner space.
        phoneString = mPhoneEdit.getText().toString().trim();
        passwordString = mPasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phoneString)) {
            NToast.shortToast(mContext, R.string.phone_number_is_null);
            mPhoneEdit.setShakeAnimation();
            return;
        } else if (TextUtils.isEmpty(passwordString)) {
            NToast.shortToast(mContext, R.string.password_is_null);
            mPasswordEdit.setShakeAnimation();
            return;
        } else if (passwordString.contains(" ")) {
            NToast.shortToast(mContext, R.string.password_cannot_contain_spaces);
            mPasswordEdit.setShakeAnimation();
            return;
        } else if (mShowIvCode.getVisibility() == View.VISIBLE) {
            String code = mRegCode.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                NToast.shortToast(mContext, "验证码不能为空");
                return;
            }

        }
        // The loading dialog opened here is handed to the login observer through
        // LoadDialog.getLoadDialog().
        LoadDialog.show(mContext);
        // "exit" is committed as false before the request, whatever the login result turns out to
        // be.
        editor.putBoolean("exit", false);
        editor.commit();
        sp.getString("loginphone", "");
        login();
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // Disables the button for the duration of the request; onError and onComplete both
        // re-enable it, while the clickable state and colours are left to onFinish and the
        // countdown.
        mRegGetcode.setEnabled(false);
        LoadDialog.show(this);
        // The SendSMSBean takes the phone text untrimmed, unlike loginSign, together with the
        // number 1.
        RxHttpUtils.createApi(ApiService.class)
                .send(new SendSMSBean(mPhoneEdit.getText().toString(), 1))
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<sendCodeReponse>(LoadDialog.getLoadDialog()) {
                    // A failed request calls onFinish, which restores the label, colours and
                    // isBright exactly as if a countdown had ended.
                    @Override
                    protected void onError(int errorCode, String msg) {
                        NToast.shortToast(LoginActivity.this, msg);
                        mRegGetcode.setEnabled(true);
                        onFinish();

                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        mRegGetcode.setEnabled(true);
                    }

                    @Override
                    protected void onSuccess(sendCodeReponse bean) {
                        String code = bean.getCode();

                        // "000000" starts a new 60 000 ms DownTimer that reports to this activity,
                        // so the label counts down from about "60s". Any other code shows the
                        // server message and resets the button through onFinish.
                        switch (code) {
                            case "000000":
                                isRequestCode = true;
                                DownTimer timer = new DownTimer();
                                timer.setListener(LoginActivity.this);
                                timer.startDown(60 * 1000);
                                NToast.shortToast(mContext, R.string.messge_send);
                                break;

                            default:
                                NToast.shortToast(mContext, bean.getMsg());
                                onFinish();
                                break;
                        }
                    }
                });
    }


    /**
     * 登录
     */
    private void login() {
        // Confirm stays disabled until the observer's onComplete or onError turns it back on,
        // which blocks a second login while one is in flight.
        mConfirm.setEnabled(false);
        // Only MD5.encrypt of the password is sent, along with GetAndroidUniqueMark's device id,
        // the trimmed phone and 0; the code is attached only while the code row is visible.
        LoginBean loginBean = new LoginBean(GetAndroidUniqueMark.getUniqueId(this), 0, phoneString, MD5.encrypt(passwordString));
        if (mShowIvCode.getVisibility() == View.VISIBLE)
            loginBean.setCode(mRegCode.getText().toString().trim());

        // The application context is captured for the toasts, so messages do not depend on this
        // activity still being alive.
        Context context = mContext.getApplicationContext();
        RxHttpUtils.createApi(ApiService.class).login(
                loginBean).compose(Transformer.switchSchedulers()).
                subscribe(new CommonObserver<RegisterReponse>(LoadDialog.getLoadDialog()) {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        mConfirm.setEnabled(true);
                    }

                    @Override
                    protected void onError(int errorCode, String msg) {
                        NToast.shortToast(context, "登录发生错误，详情：" + msg);
                        mConfirm.setEnabled(true);
                    }

                    @Override
                    protected void onSuccess(RegisterReponse bean) {

                        if (bean == null) {
                            ToastUtils.showLongToast(context, "登录发生错误，没有数据返回");
                        } else {
                            // Only "000000" moves on to loginSuccess. For "000011" the code row
                            // appears only if the message matches the first-device text exactly,
                            // so any other message with that code leaves it hidden.
                            switch (bean.getCode()) {
                                case "000000":

                                    loginSuccess(context, bean);
                                    break;

                                case "000011":
                                    ToastUtils.showLongToast(context, bean.getMsg());
                                    //提示需要验证码时显示验证码输入框
                                    if ("您的设备第一次登录，需要输入验证码".equals(bean.getMsg())) {
                                        mShowIvCode.setVisibility(View.VISIBLE);
                                        code_line.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                default:
                                    ToastUtils.showLongToast(context, bean.getMsg());
                                    break;
                            }
                        }
                    }
                });

    }


    /**
     * With data present, it saves the tokens and user number through App.saveString, commits
     * "loginid", and hands hasPerfect to getUserInfos as isCompleted. The friend list and group
     * fetches start at the same time and are not awaited. The loading dialog stays open until
     * getUserInfos ends.
     */
    private void loginSuccess(Context context, RegisterReponse bean) {
        if (bean.getData() != null) {
            connectResultId = bean.getData().getUserNo();
            App.saveString(Config.imToken, bean.getData().getImToken());
            App.saveString(Config.token, bean.getData().getToken());
            App.saveString(Config.userNo, connectResultId);
            loginToken = bean.getData().getImToken();
            editor.putString("loginid", connectResultId);
            editor.commit();
            getUserInfos(connectResultId, bean.getData().getHasPerfect());//判断用户数据是否完善
            ((App) getApplicationContext()).getSystemFriendList();//获取系统好友
            App.getGroup();//获取全部群组
        } else {
            // With no data there is nothing to save, so the dialog is closed here and the user
            // stays on the screen.
            LoadDialog.dismiss(mContext);
            NToast.shortToast(context, "登录发生错误，没有Token数据");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 (forgot password) is accepted with any result code, as long as data is
        // non-null.
        if (requestCode == 2 && data != null) {

            String phone = data.getStringExtra("phone");
            String password = data.getStringExtra("password");
            mPhoneEdit.setText(phone);
            mPasswordEdit.setText(password);

        } else if (data != null && requestCode == 1) {
            String phone = data.getStringExtra("phone");
            String password = data.getStringExtra("password");
            String id = data.getStringExtra("id");
            String nickname = data.getStringExtra("nickname");
            String region = data.getStringExtra("region");
            String country = data.getStringExtra("country");
            String countryCN = data.getStringExtra("countryCN");
            String countryEN = data.getStringExtra("countryEN");

            if (!TextUtils.isEmpty(countryCN) && !TextUtils.isEmpty(countryEN)) {
                mCountryNameCN = countryCN;
                mCountryNameEN = countryEN;
                mCountryCodeTv.setText("+" + region);
                mCountryNameTv.setText(country);
            }
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)
                    && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(nickname)) {
                mPhoneEdit.setText(phone);
                mPasswordEdit.setText(password);
                editor.putString("loginphone", phone);
                editor.remove("loginpassword");
                editor.putString("loginid", id);
                editor.putString("loginnickname", nickname);
                if (!TextUtils.isEmpty(mCountryNameCN) && !TextUtils.isEmpty(mCountryNameEN)) {
                    editor.putString("logincountrycn", mCountryNameCN);
                    editor.putString("logincountryen", mCountryNameEN);
                    editor.putString("loginregion", mRegion);
                }
                editor.commit();
            }
        } else if (requestCode == REQUEST_CODE_SELECT_COUNTRY && resultCode == RESULT_OK) {
            String zipCode = data.getStringExtra("zipCode");
            String countryName = data.getStringExtra("countryName");
            String countryNameCN = data.getStringExtra("countryNameCN");
            String countryNameEN = data.getStringExtra("countryNameEN");
            mCountryNameCN = countryNameCN;
            mCountryNameEN = countryNameEN;
            mRegion = zipCode.replace("+", "");
            mCountryCodeTv.setText(zipCode);
            mCountryNameTv.setText(countryName);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Runs the blocking call for each request code. An unknown code returns null, which onSuccess
     * ignores.
     */
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case LOGIN:
            case GET_TOKEN:
                return action.getToken();
            case SYNC_USER_INFO:
                return action.getUserInfoById(connectResultId);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // A null result does nothing, and SYNC_USER_INFO results have no case here.
        if (result != null) {
            switch (requestCode) {
                case LOGIN:
                    LoadDialog.dismiss(mContext);
                    LoginResponse loginResponse = (LoginResponse) result;
                    NLog.i("XHX", "XHX数据LOGIN：" + loginResponse.getCode());
                    // A code of 0 connects RongIM with the returned token. An incorrect token
                    // triggers one GET_TOKEN through reGetToken, and a successful connect saves
                    // the user id, opens the user database and queues SYNC_USER_INFO.
                    if (loginResponse.getCode() == 0) {
                        loginToken = loginResponse.getResult().getToken();
                        if (!TextUtils.isEmpty(loginToken)) {
                            RongIM.connect(loginToken, new RongIMClient.ConnectCallback() {
                                @Override
                                public void onTokenIncorrect() {
                                    NLog.e("connect", "onTokenIncorrect");
                                    reGetToken();
                                }

                                @Override
                                public void onSuccess(String userid) {
                                    connectResultId = userid;
                                    NLog.e("connect", "onSuccess userid:" + userid);
                                    editor.putString("loginid", userid);
                                    editor.commit();
                                    SealUserInfoManager.getInstance().openDB();
                                    request(SYNC_USER_INFO, true);
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    NLog.e("connect", "onError errorcode:" + errorCode.getValue());
                                }
                            });
                        }
                    } else {
                        LoadDialog.dismiss(mContext);
                        NToast.shortToast(mContext, R.string.phone_or_psw_error);
                    }
                    break;
                case GET_TOKEN:
                    GetTokenResponse getTokenResponse = (GetTokenResponse) result;
                    // Only code 200 reconnects. Here onTokenIncorrect only logs, so the token is
                    // re-fetched at most once per login.
                    if (getTokenResponse.getCode() == 200) {
                        String reToken = getTokenResponse.getResult().getToken();
                        if (!TextUtils.isEmpty(reToken)) {
                            RongIM.connect(reToken, new RongIMClient.ConnectCallback() {
                                @Override
                                public void onTokenIncorrect() {
                                    Log.e(TAG, "reToken Incorrect");
                                }

                                @Override
                                public void onSuccess(String userid) {
                                    connectResultId = userid;
                                    NLog.e("connect", "onSuccess userid:" + userid);
                                    editor.putString("loginid", userid);
                                    editor.commit();
                                    //连接融云成功
                                    SealUserInfoManager.getInstance().openDB();
                                    request(SYNC_USER_INFO, true);
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {

                                }
                            });
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Queues GET_TOKEN, which doInBackground answers with action.getToken().
     */
    private void reGetToken() {
        request(GET_TOKEN);
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // With a network, each request code gets its own failure toast; without one, a single
        // generic message. Every branch closes the loading dialog.
        if (cn.rongcloud.guoliao.server.utils.CommonUtils.isNetworkConnected(mContext)) {
            switch (requestCode) {
                case LOGIN:
                    LoadDialog.dismiss(mContext);
                    NToast.shortToast(mContext, R.string.login_api_fail);
                    break;
                case GET_TOKEN:
                    LoadDialog.dismiss(mContext);
                    NToast.shortToast(mContext, R.string.get_token_api_fail);
                    break;
                case SYNC_USER_INFO:
                    LoadDialog.dismiss(mContext);
                    NToast.shortToast(mContext, R.string.sync_userinfo_api_fail);
                    break;
            }
        } else {
            LoadDialog.dismiss(mContext);
            NToast.shortToast(mContext, getString(R.string.network_not_available));
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is destroyed so that its window does not
        // outlive the activity.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 跳转至主界面
     *
     * @param isCompleted 为 0 时跳转到完善用户信息页面
     */
    private void goToMain(int isCompleted) {
        // Saves the token and phone, removes any stored password, and saves the country only when
        // both names are set, all in one commit before navigating.
        editor.putString("loginToken", loginToken);
        editor.putString("loginphone", phoneString);
        //密码不保存在手机上，并清除以前保存的密码
        editor.remove("loginpassword");
        if (!TextUtils.isEmpty(mCountryNameCN) && !TextUtils.isEmpty(mCountryNameEN)) {
            editor.putString("loginregion", mRegion);
            editor.putString("logincountrycn", mCountryNameCN);
            editor.putString("logincountryen", mCountryNameEN);
        }
        editor.commit();
        LoadDialog.dismiss(mContext);
        NToast.shortToast(mContext, R.string.login_success);
        // From a share, the incoming intent, extras included, is redirected to MainActivity;
        // otherwise a new, empty intent is used.
        Intent intent = getIntent();
        Uri oauthData = intent.getParcelableExtra("auth");
        misFromShare = intent.getBooleanExtra("fromShare", false);
        if (misFromShare) {
            //如果分享返回true
            intent.setClass(this, MainActivity.class);
        } else {
            //如果不是直接跳转到主界面,不带任何参数
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        // Authorisation data from the "auth" extra opens OAuthActivity after MainActivity, so it
        // sits on top.
        if (oauthData != null) {
            //携带授权数据时打开授权页面
            Intent oauthIntent = new Intent(this, OAuthActivity.class);
            oauthIntent.setData(oauthData);
            startActivity(oauthIntent);
        }
        // When isCompleted is 0, the profile status is saved as false and InputUserInfoActivity
        // opens with the original extras plus "pass" and "phone". This activity finishes on every
        // path.
        if (isCompleted == 0) {
            CommonUtils.saveStatus(false);
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("pass", passwordString);
            bundle.putString("phone", phoneString);
            skipIntent(this, bundle, InputUserInfoActivity.class);
        }
        finish();
    }

    /**
     * Starts the push-permission check. The callbacks below decide when a guide dialog may be
     * shown and record when the user is sent to settings.
     */
    private void pushPermCheckAndSet() {
        RongPushPremissionsCheckHelper.checkPermissionsAndShowDialog(this, new ResultCallback() {
            @Override
            public void onAreadlyOpened(String permission) {
                RLog.d(TAG, "Areadly opened ," + permission);
            }

            @Override
            public boolean onBeforeShowDialog(String permission) {
                /*
                保护重复弹出，不建议开发者删除
                 */
                if (!isProcessExists("io.rong.push")) {
                    // The dialog is allowed only when all three hold: the "io.rong.push" process
                    // is running, the permission is not the notification type, and
                    // PushSetAdvisorHistory.isCanSet returns false.
                    RLog.d(TAG, "Push process is not exist");
                    return false;
                }
                if (permission.equalsIgnoreCase(PermissionType.PERM_NOTIFICATION.getValue())) {
                    RLog.d(TAG, "No show " + permission);
                    return false;
                }
                if (PushSetAdvisorHistory.isCanSet(LoginActivity.this, permission)) {
                    return false;
                }
                return true;
            }

            @Override
            public void onGoToSetting(String permission) {
                RLog.d(TAG, "To set " + permission);
                // The notification permission is skipped, so its guidance time is never recorded.
                if(permission.equalsIgnoreCase(PermissionType.PERM_NOTIFICATION.getValue())){
                    return;
                }
                // 记录引导时间
                PushSetAdvisorHistory.saveSetHistory(LoginActivity.this, permission);
            }

            @Override
            public void onFailed(String permission, ResultCallback.FailedType failedType) {
                RLog.d(TAG, "Set failed " + permission + "/ " + failedType);
            }
        });
    }

    /**
     * 判断指定进程是否正在运行
     * @param name io.rong.push/{packagename}
     * @return 进程存在时返回 true
     */
    private boolean isProcessExists(String name) {
        // An empty name returns false at once; otherwise the running processes are scanned for an
        // exact process-name match.
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infoList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info: infoList
        ) {
            if(info.processName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 查询用户信息数据
     *
     * @param userNo
     * @param isCompleted 是否需要完善用户信息
     */
    private void getUserInfos(String userNo, int isCompleted) {
        // The observer gets no LoadDialog, so onError closes it itself. goToMain is not called on
        // error, so the user stays here even though loginSuccess has already saved the tokens.
        RxHttpUtils.createApi(ApiService.class).getUserInfo(userNo)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<UserInfoResponse>() {
                    @Override
                    protected void onError(int errorCode, String msg) {
                        NToast.shortToast(LoginActivity.this, "登录成功，获取用户数据发生错误，详情：" + msg);
                        LoadDialog.dismiss(mContext);
                    }

                    @Override
                    protected void onSuccess(UserInfoResponse userInfoResponse) {
                        // The profile is stored only for "000000"; with any other code the
                        // database is still opened and goToMain still runs.
                        if ("000000".equals(userInfoResponse.getCode())) {
                            // An empty avatar is replaced by RongGenerate's default built from the
                            // nickname and user number before anything is stored.
                            if (TextUtils.isEmpty(userInfoResponse.getData().getAvatar())) {
                                userInfoResponse.getData().setAvatar(RongGenerate.generateDefaultAvatar(userInfoResponse.getData().getNickName(), userInfoResponse.getData().getUserNo()));
                            }

                            String nickname = userInfoResponse.getData().getNickName();
                            String portraitUrl = userInfoResponse.getData().getAvatar();
                            String userName = userInfoResponse.getData().getUserName();
                            int sex = userInfoResponse.getData().getSex();
                            editor.putString("loginnickname", nickname);
                            editor.putString("loginPortrait", portraitUrl);
                            editor.putString("userName", userName);
                            editor.putInt("loginsex", sex);
                            if (!TextUtils.isEmpty(userInfoResponse.getData().getArea())) {
                                editor.putString("loginArea", userInfoResponse.getData().getArea());
                            }
                            editor.commit();
                            // The RongIM cache receives the avatar after it has been mapped
                            // through SavePicUtils.getImageUrl, while the preferences keep the
                            // unmapped value.
                            RongIM.getInstance().refreshUserInfoCache(new UserInfo(userInfoResponse.getData().getUserNo(), nickname, Uri.parse(SavePicUtils.getImageUrl(portraitUrl))));
                        }
                        SealUserInfoManager.getInstance().openDB();
                        SealUserInfoManager.getInstance().getAllUserInfo();   //openDB后
                        goToMain(isCompleted);
                    }
                });
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 42 999 ms shows "42s". Each tick also forces the button
        // grey and clears isBright.
        mRegGetcode.setText(String.valueOf(millisUntilFinished / 1000) + "s");
        mRegGetcode.setClickable(false);
        mRegGetcode.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_gray));
        mRegGetcode.setTextColor(getResources().getColor(R.color.hint_color1));
        isBright = false;
    }

    @Override
    public void onFinish() {
        // Also called directly when sending a code fails, so it serves both as the end of the
        // timer and as the reset after an error.
        mRegGetcode.setText(R.string.get_code);
        mRegGetcode.setClickable(true);
        mRegGetcode.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_blue1));
        mRegGetcode.setTextColor(getResources().getColor(R.color.de_title_bg));
        isBright = true;
    }

    /**
     * Shared by the phone text watcher and the timer callbacks; it starts true so the button can
     * be enabled before any countdown.
     */
    boolean isBright = true;

    /**
     * Opens the static agreement page through toBrowserloc; the method takes a View, in the form
     * of a click handler.
     */
    public void protocolUrl(View view) {
        toBrowserloc("https://app.example/chat/static/agree.html");
    }
    /**
     * Opens the static privacy-policy page the same way.
     */
    public void privateUrl(View view) {
        toBrowserloc("https://app.example/chat/static/policy.html");
    }

}
