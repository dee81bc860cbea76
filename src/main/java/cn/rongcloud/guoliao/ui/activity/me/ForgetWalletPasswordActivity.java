/*
 * Collects an SMS verification code and, depending on the "type" extra, uses it in one of three
 * flows: resetting the pay password, confirming a bank-card binding, or confirming a payment. The
 * get-code button is left visible only in the password flow. It asks the server for an SMS and, on
 * success, starts a 60-second DownTimer, whose onTick and onFinish callbacks here gray out and
 * then restore that button. The submit button checks that a code was typed, then either forwards
 * it to WalletPasswordActivity or posts it with the "id" extra to the binding or payment endpoint.
 * Each flow closes this screen on success; the password and binding flows return RESULT_OK.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.BankCardBean;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.response_new.sendCodeReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.utils.downtime.DownTimer;
import cn.rongcloud.guoliao.server.utils.downtime.DownTimerListener;
import cn.rongcloud.guoliao.server.widget.ClearWriteEditText;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.ui.widget.CustomClickListener;

import com.google.gson.Gson;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import java.util.HashMap;

public class ForgetWalletPasswordActivity extends BaseActivity
        implements View.OnClickListener, DownTimerListener {

    /**
     * Values of the "type" extra; onCreate falls back to TYPE_FORGRT_PASSWORD when the extra is
     * absent.
     */
    public static final int TYPE_FORGRT_PASSWORD = 1;
    public static final int TYPE_BIND_BANK_CARD = 2;
    public static final int TYPE_CHONGZHI_BANK_CARD = 3;

    private ClearWriteEditText mRegCode;
    private Button mRegButton;
    private Button mGetCode;
    /**
     * Which flow is running, read once in onCreate and then compared by initView and both click
     * handlers.
     */
    private int type;

    private String phone;
    private BankCardBean bankCardBean;
    private TextView tips_tc;
    private boolean isRequestCode = false;
    private String id;
    private int amount;
    /**
     * Countdown started after a successful SMS request and kept so onDestroy can cancel it; each
     * successful request replaces it with a new one.
     */
    private DownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_wallet_password);
        type = getIntent().getIntExtra("type", TYPE_FORGRT_PASSWORD);
        // May be null when the extra is absent; initView shows the masked hint only for an
        // 11-character string.
        phone = getIntent().getStringExtra("phone");
        initView();
        setTitle("请输入验证码");
    }

    private void initView() {
        mRegCode = findViewById(R.id.reg_code);
        mGetCode = findViewById(R.id.reg_getcode);
        mRegButton = findViewById(R.id.reg_button);
        tips_tc = findViewById(R.id.tips_tc);
        mGetCode.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The button is grayed and made unclickable at once, before the request, so a
                // second tap cannot start another request; onFinish or the countdown later changes
                // it again.
                mGetCode.setClickable(false);
                mGetCode.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.rs_select_btn_gray));
                mGetCode.setTextColor(getResources().getColor(R.color.hint_color1));
                // No branch runs for TYPE_CHONGZHI_BANK_CARD, where the button is hidden anyway.
                if (type == TYPE_BIND_BANK_CARD) {
                    requestBindCode();
                } else if (type == TYPE_FORGRT_PASSWORD) {
                    requestForgetPasswordCode();
                }
            }
        });
        mRegButton.setOnClickListener(new CustomClickListener() {

            @Override
            protected void onSingleClick(View v) {
                // An empty or whitespace-only code stops here with a toast, and no request is
                // made.
                if (TextUtils.isEmpty(mRegCode.getText().toString().trim())) {
                    NToast.shortToast(mContext, getString(R.string.code_is_null));
                } else {
                    if (type == TYPE_FORGRT_PASSWORD) {//忘记支付密码
                        Intent intent =
                                new Intent(
                                        ForgetWalletPasswordActivity.this,
                                        WalletPasswordActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", WalletPasswordActivity.SET_NEW_PASS_FORGET);
                        bundle.putString("code", mRegCode.getText().toString().trim());
                        intent.putExtras(bundle);
                        // Request code 6 is matched in onActivityResult, which passes a RESULT_OK
                        // from the password screen back up and closes this one.
                        startActivityForResult(intent, 6);
                    } else if (type == TYPE_CHONGZHI_BANK_CARD) {
                        chongzhi();
                    } else {
                        // Any other type, including TYPE_BIND_BANK_CARD, submits the code as a
                        // card binding.
                        toBind();
                    }
                }
            }
        });

        // Starting state: clickable with the blue style, the same look that onFinish restores.
        mGetCode.setClickable(true);
        mGetCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_blue1));
        mGetCode.setTextColor(getResources().getColor(R.color.de_title_bg));

        // The length check keeps the substrings in range: an 11-character number shows characters
        // 0 to 2 and 7 to 10, with four stars replacing the middle four.
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {

            tips_tc.setText(
                    "请输入手机号"
                            + phone.substring(0, 3)
                            + "****"
                            + phone.substring(7, phone.length())
                            + "收到的短信验证码");
        }
        // In the card flows the SMS is not requested from here, so the get-code button is removed
        // from the layout.
        if (TYPE_BIND_BANK_CARD == type || type == TYPE_CHONGZHI_BANK_CARD) {
            mGetCode.setVisibility(View.GONE);
        }
    }

    private void requestForgetPasswordCode() {
        // The loading dialog is handed to the observer below; mGetCode stays disabled until
        // onError or onComplete enables it again.
        LoadDialog.show(this);
        mGetCode.setEnabled(false);
        RxHttpUtils.createApi(ApiService.class)
                .forgetSms()
                .compose(Transformer.switchSchedulers())
                .subscribe(
                        new CommonObserver<CurreryReponse>(LoadDialog.getLoadDialog()) {
                            @Override
                            protected void onError(int errorCode, String errorMsg) {
                                NToast.shortToast(ForgetWalletPasswordActivity.this, errorMsg);
                                mGetCode.setEnabled(true);
                                // Resets the text, style and clickability set at click time, so
                                // the user can request again.
                                onFinish();
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                mGetCode.setEnabled(true);
                            }

                            @Override
                            protected void onSuccess(CurreryReponse response) {
                                String code = response.getCode();
                                switch (code) {
                                    // Only the "000000" code counts as sent; it starts a countdown
                                    // of 1 * 60 * 1000 = 60,000 ms with this activity as listener.
                                    case "000000":

                                        isRequestCode = true;
                                        timer = new DownTimer();
                                        timer.setListener(ForgetWalletPasswordActivity.this);
                                        timer.startDown(1 * 60 * 1000);
                                        NToast.shortToast(mContext, R.string.messge_send);
                                        break;

                                    default:
                                        // Any other code is a refusal: the button is restored and
                                        // the server's message is shown.
                                        onFinish();
                                        NToast.shortToast(mContext, response.getMsg());
                                }
                            }
                        });
    }

    private void chongzhi() {
        LoadDialog.show(this);
        // Disabled to block a second submission while the payment code is checked; onError and
        // onComplete both enable it again.
        mRegButton.setEnabled(false);
        HashMap<String, Object> params = new HashMap<>();
        // getStringExtra gives null when the launching intent carries no "id".
        params.put("id", getIntent().getStringExtra("id"));
        params.put("validateCode", mRegCode.getText().toString().trim());
        RxHttpUtils.createApi(ApiService.class)
                .userPaySms(params)
                .compose(Transformer.switchSchedulers())
                .subscribe(
                        new CommonObserver<CurreryReponse>(LoadDialog.getLoadDialog()) {
                            @Override
                            protected void onError(int errorCode, String errorMsg) {
                                NToast.shortToast(ForgetWalletPasswordActivity.this, errorMsg);
                                mRegButton.setEnabled(true);
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                mRegButton.setEnabled(true);
                            }

                            @Override
                            protected void onSuccess(CurreryReponse response) {
                                NLog.i("获取到的数据：" + new Gson().toJson(response));
                                String code = response.getCode();
                                switch (code) {
                                    case "000000":
                                        Bundle bundle = new Bundle();
                                        // The amount extra is passed on to the success screen,
                                        // defaulting to 0 when absent.
                                        bundle.putInt(
                                                "amount",
                                                getIntent().getIntExtra("amount", 0));
                                        skipIntent(
                                                ForgetWalletPasswordActivity.this,
                                                bundle,
                                                RechargeSuccessfulActivity.class);
                                        // The dialog is dismissed here because finish follows
                                        // right away.
                                        LoadDialog.dismiss(ForgetWalletPasswordActivity.this);
                                        finish();
                                        break;
                                    default:
                                        NToast.shortToast(mContext, response.getMsg());
                                }
                            }
                        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is acted on; a canceled child leaves this screen open so the user can
        // retry.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 200 is handled the same way as 6: both pass success on to this
                // screen's caller.
                case 200:
                case 6:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    private void toBind() {
        LoadDialog.show(this);
        // Same disable-until-response pattern as chongzhi, but the code goes to the
        // binding-validation endpoint.
        mRegButton.setEnabled(false);
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", getIntent().getStringExtra("id"));
        params.put("validateCode", mRegCode.getText().toString().trim());
        RxHttpUtils.createApi(ApiService.class)
                .bindValidate(params)
                .compose(Transformer.switchSchedulers())
                .subscribe(
                        new CommonObserver<CurreryReponse>(LoadDialog.getLoadDialog()) {
                            @Override
                            protected void onError(int errorCode, String errorMsg) {
                                NToast.shortToast(ForgetWalletPasswordActivity.this, errorMsg);
                                mRegButton.setEnabled(true);
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                mRegButton.setEnabled(true);
                            }

                            @Override
                            protected void onSuccess(CurreryReponse response) {
                                NLog.i("获取到的数据：" + response);
                                String code = response.getCode();
                                switch (code) {
                                    case "000000":
                                        NToast.shortToast(
                                                ForgetWalletPasswordActivity.this, "银行卡添加成功！");
                                        // InputBankInfoActivity launched this screen with request
                                        // code 300 and closes itself when it gets this RESULT_OK.
                                        setResult(RESULT_OK);
                                        finish();
                                        break;
                                    default:
                                        NToast.shortToast(mContext, response.getMsg());
                                }
                            }
                        });
    }

    @Override
    public void onClick(View v) {}

    /**
     * Requests the bind SMS for the "id" extra, with the same button handling as
     * requestForgetPasswordCode.
     */
    private void requestBindCode() {
        LoadDialog.show(this);
        mGetCode.setEnabled(false);
        RxHttpUtils.createApi(ApiService.class)
                .BindSms(getIntent().getStringExtra("id"))
                .compose(Transformer.switchSchedulers())
                .subscribe(
                        new CommonObserver<sendCodeReponse>(LoadDialog.getLoadDialog()) {
                            @Override
                            protected void onError(int errorCode, String errorMsg) {
                                NToast.shortToast(ForgetWalletPasswordActivity.this, errorMsg);
                                mGetCode.setEnabled(true);
                                onFinish();
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                mGetCode.setEnabled(true);
                            }

                            @Override
                            protected void onSuccess(sendCodeReponse response) {
                                String code = response.getCode();
                                switch (code) {
                                    case "000000":

                                        isRequestCode = true;
                                        timer = new DownTimer();
                                        timer.setListener(ForgetWalletPasswordActivity.this);
                                        timer.startDown(1 * 60 * 1000);
                                        NToast.shortToast(mContext, R.string.messge_send);
                                        break;

                                    default:
                                        onFinish();
                                        NToast.shortToast(mContext, response.getMsg());
                                }
                            }
                        });
    }

    @Override
    protected void onDestroy() {
        // Stops a running countdown, so it no longer ticks into this screen.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    boolean isBright = true;

    @Override
    public void onTick(long millisUntilFinished) {
        // Shows the whole seconds left, truncated, so 45,300 ms displays as "45s"; clickability
        // and the gray style are applied again on every tick.
        mGetCode.setText(String.valueOf(millisUntilFinished / 1000) + "s");
        mGetCode.setClickable(false);
        mGetCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_gray));
        mGetCode.setTextColor(getResources().getColor(R.color.hint_color1));
        isBright = false;
    }

    @Override
    public void onFinish() {
        // Runs when the timer expires and is also called directly from the error and refusal
        // paths; it restores the label, clickability and blue style.
        mGetCode.setText(R.string.get_code);
        mGetCode.setClickable(true);
        mGetCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_blue1));
        mGetCode.setTextColor(getResources().getColor(R.color.de_title_bg));
        isBright = true;
    }
}
