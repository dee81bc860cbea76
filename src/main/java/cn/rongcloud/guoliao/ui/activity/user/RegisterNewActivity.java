/*
 * Runs one phone-verification screen for two flows, sign-up and login-password reset, chosen by
 * the "type" extra read in onCreate. Typing a phone number lights the get-code button. Tapping it
 * sends an SMS request, and a success code starts a 60-second DownTimer whose onTick and onFinish
 * callbacks gray out and then restore that button; the isBright flag keeps the phone watcher from
 * relighting it during the countdown. Confirming with a phone and code does one of two things: in
 * sign-up mode the code is validated with the server and the returned token is passed to
 * SetPasswordActivity; in reset mode the phone and code go straight to SetPasswordActivity for a
 * result. A RESULT_OK coming back from that reset screen is copied into this activity's own result
 * before it closes.
 */
package cn.rongcloud.guoliao.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.TaskStackBuilder;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.request_new.SendSMSBean;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.response_new.RegisterReponse;
import cn.rongcloud.guoliao.server.response_new.sendCodeReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.utils.downtime.DownTimer;
import cn.rongcloud.guoliao.server.utils.downtime.DownTimerListener;
import cn.rongcloud.guoliao.server.widget.ClearWriteEditText;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.ui.widget.CustomClickListener;
import cn.rongcloud.guoliao.utils.CommonUtils;
import cn.rongcloud.guoliao.utils.Config;

import com.fm.openinstall.OpenInstall;
import com.tencent.bugly.crashreport.CrashReport;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import io.rong.imkit.RongConfigurationManager;
import io.rong.imkit.utilities.LangUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Implements DownTimerListener so the countdown started in getCode calls back into onTick and
 * onFinish on this instance. As a View.OnClickListener it receives clicks from the country
 * selector and the language toggle.
 */
public class RegisterNewActivity extends BaseActivity implements View.OnClickListener, DownTimerListener {

    private final String TAG = RegisterNewActivity.class.getSimpleName();
    /**
     * Values of the "type" extra. TYPE_INPUT_FORGET is also the request code for the reset
     * hand-off, which lets onActivityResult tell that result apart from a country-picker result.
     */
    public final static int TYPE_INPUT_REG = 0x01;
    public final static int TYPE_INPUT_FORGET = 0x02;

    private ClearWriteEditText mNickEdit, mPasswordEdit, mPhoneEdit, mCodeEdit;
    private Button mConfirm, mGetCode;
    private ImageView mImgBackground;
    private String mNickName, mPassword, mPhone, mCode;
    /**
     * Request code that onActivityResult matches for country-picker results carrying zipCode and
     * the country name extras.
     */
    private final int REQUEST_CODE_SELECT_COUNTRY = 1;
    private String mCountryNameCN, mCountryNameEN, mCodeToken, mRegion;
    private TextView mCountryNameTv, mCountryCodeTv, changLanguageTv, show_tips_tv, xieyi_tv;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Set to true once an SMS send comes back with the success code.
     */
    private boolean isRequestCode = false;
    /**
     * Holds TYPE_INPUT_REG (1) or TYPE_INPUT_FORGET (2) once onCreate has run.
     */
    private int type = 0;//1注册，2重置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_new);
        // With no "type" extra the screen falls back to sign-up mode.
        type = getIntent().getIntExtra("type", TYPE_INPUT_REG);
        // The editor taken here is the one registerSuccess writes the login token into.
        sp = getSharedPreferences("config", MODE_PRIVATE);
        editor = sp.edit();
        initView();
    }

    private void initView() {
        show_tips_tv = findViewById(R.id.show_tips_tv);
        xieyi_tv = findViewById(R.id.xieyi_tv);
        mPhoneEdit = findViewById(R.id.reg_phone);
        mCodeEdit = findViewById(R.id.reg_code);
        mNickEdit = findViewById(R.id.reg_username);
        mPasswordEdit = findViewById(R.id.reg_password);
        mGetCode = findViewById(R.id.reg_getcode);
        mConfirm = findViewById(R.id.reg_button);
        mCountryNameTv = findViewById(R.id.reg_country_name);
        mCountryCodeTv = findViewById(R.id.reg_country_code);
        View mCountrySelectView = findViewById(R.id.reg_country_select);
        changLanguageTv = findViewById(R.id.chg_lang);

        mCountrySelectView.setOnClickListener(this);
        changLanguageTv.setOnClickListener(this);

        TextView login = findViewById(R.id.reg_login);
        TextView forget = findViewById(R.id.reg_forget);

        mGetCode.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                getCodeClick();
            }
        });
        // The phone-number watcher flips this once the field has text and no countdown is running.
        mGetCode.setClickable(false);//默认不可点击，当监听到有输入文字时再修改

        mConfirm.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                regButtonClick();
            }
        });

        login.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                toLogin();
            }
        });

        forget.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                startActivity(new Intent(RegisterNewActivity.this, ForgetPasswordActivity.class));
                // Finishing here means the back button from the forgot-password screen does not
                // return to this screen.
                finish();
            }
        });
        xieyi_tv.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                toBrowserloc("https://service.example/chat/static/agree.html");
            }
        });


        mImgBackground = findViewById(R.id.rg_img_backgroud);
        // Starts the background animation 200 ms after setup. The Handler is created during
        // onCreate on the main thread, so the Runnable also runs on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation translate = AnimationUtils.loadAnimation(RegisterNewActivity.this, R.anim.translate_anim);
                mImgBackground.startAnimation(translate);
            }
        }, 200);

        addEditTextListener();

        //change language
        LangUtils.RCLocale locale = LangUtils.getAppLocale(this);

        // The toggle always shows the language the user can switch to: under the Chinese locale it
        // shows the English label, and under US English it shows the Chinese label.
        if (LangUtils.RCLocale.LOCALE_CHINA == locale) {
            changLanguageTv.setText(R.string.lang_en);
        } else if (LangUtils.RCLocale.LOCALE_US == locale) {
            changLanguageTv.setText(R.string.lang_chs);
        } else {
            // When no app locale is set yet, the system language decides. Chinese selects
            // LOCALE_CHINA and anything else selects LOCALE_US, the choice is applied through
            // switchLocale, and the label follows the same rule.
            if (RongConfigurationManager.getInstance().getSystemLocale().getLanguage().equals(Locale.CHINESE.getLanguage())) {
                RongConfigurationManager.getInstance().switchLocale(LangUtils.RCLocale.LOCALE_CHINA, this);
                changLanguageTv.setText(R.string.lang_en);
            } else {
                RongConfigurationManager.getInstance().switchLocale(LangUtils.RCLocale.LOCALE_US, this);
                changLanguageTv.setText(R.string.lang_chs);
            }
        }
        // In reset mode the title changes and the tips text and logo are hidden. The rest of the
        // form is shared with sign-up.
        if (type == TYPE_INPUT_REG) {
            setTitle(getString(R.string.register), true);
        } else {
            setTitle("重置登录密码", true);
            show_tips_tv.setVisibility(View.GONE);
            findViewById(R.id.de_login_logo).setVisibility(View.GONE);
        }

        // On EMUI with API level 27 or higher, the password field uses a plain text input class
        // while PasswordTransformationMethod still masks what is typed.
        if (CommonUtils.isEMUI() && Build.VERSION.SDK_INT >= 27) {
            mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    public void privateUrl(View view) {
        //个人信息保护声明
        toBrowserloc("https://service.example/chat/static/policy.html");
    }

    /**
     * Goes false on each countdown tick and true again in onFinish. The phone watcher lights the
     * get-code button only while this is true.
     */
    boolean isBright = true;

    private void addEditTextListener() {
        mPhoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button only lights up for non-empty input when no countdown is active.
                if (s.length() > 0 && isBright) {
                    // mPhone is only refreshed here on the lit branch. getCodeClick and
                    // regButtonClick both re-read the field, so they never depend on this value.
                    mPhone = s.toString().trim();
                    mGetCode.setClickable(true);
                    mGetCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_blue1));
                    mGetCode.setTextColor(getResources().getColor(R.color.de_title_bg));
                } else {
                    mGetCode.setClickable(false);
                    mGetCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_gray));
                    mGetCode.setTextColor(getResources().getColor(R.color.hint_color1));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Edits made while the password field is hidden do not change the confirm button.
                if (mPasswordEdit.getVisibility() != View.VISIBLE) {
                    return;
                }
                // Raw length is checked before trimming: 5 characters leave the confirm button
                // gray, and 6 make it clickable.
                if (s.length() > 5) {
                    mConfirm.setClickable(true);
                    mConfirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_blue1));
                } else {
                    mConfirm.setClickable(false);
                    mConfirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_gray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                NLog.d("AA", "afterTextChanged:" + s.length());
            }
        });
    }

    //点击获取验证码
    private void getCodeClick() {
        // An empty or blank phone field only shows a toast, and the button state stays as it is.
        if (TextUtils.isEmpty(mPhoneEdit.getText().toString().trim())) {
            NToast.longToast(mContext, R.string.phone_number_is_null);
            return;
        }
        // The button is grayed before the request is sent so a second tap cannot fire another
        // send. onFinish lights it again if the request fails.
        mGetCode.setClickable(false);
        mGetCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_gray));
        mGetCode.setTextColor(getResources().getColor(R.color.hint_color1));
        mPhone = mPhoneEdit.getText().toString().trim();
        getCode();
    }

    //点击注册按钮
    private void regButtonClick() {
        // All four fields are read, but only phone and code are required at this step.
        mPhone = mPhoneEdit.getText().toString().trim();
        mCode = mCodeEdit.getText().toString().trim();
        mNickName = mNickEdit.getText().toString().trim();
        mPassword = mPasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mPhone)) {
            NToast.shortToast(mContext, getString(R.string.phone_number_is_null));
            mPhoneEdit.setShakeAnimation();
            return;
        }

        if (TextUtils.isEmpty(mCode)) {
            NToast.shortToast(mContext, getString(R.string.code_is_null));
            mCodeEdit.setShakeAnimation();
            return;
        }
        // Sign-up checks the code with the server first. Reset skips that check and forwards phone
        // and code under the TYPE_INPUT_FORGET request code, and onActivityResult handles the
        // outcome.
        if (type == TYPE_INPUT_REG) {
            validateCode();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("phone", mPhone);
            bundle.putInt("type", type);
            bundle.putString("code", mCode);
            skipIntentForResult(RegisterNewActivity.this, bundle, SetPasswordActivity.class, TYPE_INPUT_FORGET);
            return;
        }
    }

    //请求验证码
    private void getCode() {
        LoadDialog.show(this);
        // Send type 0 marks a sign-up SMS and 2 marks a reset SMS.
        int sendType = type == TYPE_INPUT_REG ? 0 : 2;
        RxHttpUtils
                .createApi(ApiService.class)
                .send(new SendSMSBean(mPhone, sendType))
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<sendCodeReponse>(LoadDialog.getLoadDialog()) {
                    @Override
                    protected void onError(int code, String errorMsg) {
                        NToast.shortToast(RegisterNewActivity.this, errorMsg);
                        // A transport error restores the get-code button right away by calling the
                        // same onFinish the timer uses at its end.
                        RegisterNewActivity.this.onFinish();
                    }

                    @Override
                    protected void onSuccess(sendCodeReponse response) {
                        switch (response.getCode()) {
                            // The countdown runs for 60 * 1000 = 60000 ms. A tick with 59400 ms
                            // left shows "59s" because the division by 1000 truncates.
                            case "000000":
                                isRequestCode = true;
                                DownTimer timer = new DownTimer();
                                timer.setListener(RegisterNewActivity.this);
                                timer.startDown(60 * 1000L);
                                NToast.shortToast(mContext, R.string.messge_send);
                                break;
                            default:
                                // Any other response code shows the server's message and restores
                                // the button, and no countdown is started.
                                NToast.shortToast(mContext, response.getMsg());
                                RegisterNewActivity.this.onFinish();
                                break;
                        }

                    }
                });
    }

    private void validateCode() {
        LoadDialog.show(this);
        // Confirm stays disabled while the request is in flight. It is re-enabled in onError and
        // in onComplete.
        mConfirm.setEnabled(false);
        final Context appContext = mContext.getApplicationContext();
        // The map is sized for its two entries, the SMS code and the mobile number.
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("code", mCode);
        map.put("mobile", mPhone);
        RxHttpUtils
                .createApi(ApiService.class)
                .registerCodeValidate(map)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>(LoadDialog.getLoadDialog()) {
                    @Override
                    protected void onError(int code, String errorMsg) {
                        NToast.shortToast(appContext, "验证注册短信发生错误，详情：" + errorMsg);
                        mConfirm.setEnabled(true);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        mConfirm.setEnabled(true);
                    }

                    @Override
                    protected void onSuccess(CurreryReponse response) {
                        // A null response shows an error toast and stops there. Confirm is then
                        // re-enabled by onComplete if the observer reaches it.
                        if (response == null) {
                            NToast.shortToast(appContext, "验证注册短信发生错误，没有数据返回");
                            return;
                        }
                        switch (response.getCode()) {
                            case "000000":
                                // The success code alone is not enough: the response data must
                                // also be non-empty. That data is forwarded under the
                                // Config.imToken key, and this screen closes so back does not
                                // return to it.
                                if (TextUtils.isEmpty(response.getData())) {
                                    NToast.shortToast(appContext, "验证注册短信发生错误，请重试");
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("phone", mPhone);
                                    bundle.putInt("type", type);
                                    bundle.putString(Config.imToken, response.getData());
                                    skipIntent(RegisterNewActivity.this, bundle, SetPasswordActivity.class);
                                    RegisterNewActivity.this.finish();
                                }

                                break;
                            default:
                                NToast.shortToast(appContext, response.getMsg());
                                break;
                        }

                    }
                });
    }

    /**
     * Stores the three values from the response through App.saveString, also puts the IM token
     * into the config preferences editor, reports the registration to OpenInstall, and then opens
     * SetPasswordActivity. Any exception on that path is reported through Bugly's CrashReport and
     * shown in a toast, and the screen stays open.
     */
    private void registerSuccess(final Context context, RegisterReponse response) {
        // The loading dialog is dismissed before the data check, so it closes on both the error
        // and the success paths.
        LoadDialog.dismiss(mContext);
        if (response.getData() == null) {
            NToast.shortToast(context, "注册发生错误，没有Token数据");
            return;
        }
        try {
            CommonUtils.saveStatus(false);
            App.saveString(Config.imToken, response.getData().getImToken());
            App.saveString(Config.token, response.getData().getToken());
            App.saveString(Config.userNo, response.getData().getUserNo());
            editor.putString("loginToken", response.getData().getImToken());
            OpenInstall.reportRegister();

            Bundle bundle = new Bundle();
            bundle.putString("phone", mPhone);
            bundle.putInt("type", type);
            skipIntent(RegisterNewActivity.this, bundle, SetPasswordActivity.class);
            finish();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            NToast.shortToast(context, "注册成功，保存数据时发生错误。更多详情：" + e.getMessage());
        }
    }


    /**
     * Starts LoginActivity through a TaskStackBuilder holding that one intent. This screen is not
     * finished here.
     */
    private void toLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        taskStackBuilder.addNextIntent(intent);
        taskStackBuilder.startActivities();
    }

    /**
     * Runs on each countdown tick. It shows the remaining whole seconds and keeps the button gray
     * even if the phone watcher lit it in between.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        mGetCode.setText(String.valueOf(millisUntilFinished / 1000) + "s");
        mGetCode.setClickable(false);
        mGetCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_gray));
        mGetCode.setTextColor(getResources().getColor(R.color.hint_color1));
        // Clearing the flag stops the phone watcher from lighting the button again while the
        // countdown runs.
        isBright = false;
    }

    @Override
    public void onFinish() {
        mGetCode.setText(R.string.get_code);
        mGetCode.setClickable(true);
        mGetCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_blue1));
        mGetCode.setTextColor(getResources().getColor(R.color.de_title_bg));
        isBright = true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. A cancelled country picker or reset screen leaves this screen
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SELECT_COUNTRY) {
                // The country picker returns the dialing code, a display name, and the Chinese and
                // English names. The last two are stored in fields for later use.
                String zipCode = data.getStringExtra("zipCode");
                String countryName = data.getStringExtra("countryName");
                String countryNameCN = data.getStringExtra("countryNameCN");
                String countryNameEN = data.getStringExtra("countryNameEN");

                mCountryCodeTv.setText(zipCode);
                mCountryNameTv.setText(countryName);
                mCountryNameCN = countryNameCN;
                mCountryNameEN = countryNameEN;
            } else if (requestCode == TYPE_INPUT_FORGET) {
                // The reset screen's extras are copied unchanged into this activity's result, so
                // its caller sees the same data. The screen then closes and the whole reset flow
                // ends in one step.
                Bundle bundle = data.getExtras();
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
    }
}
