/*
 * Runs every payment-password screen from one activity, picking the step from the integer "type"
 * extra. The six-digit grid reports each change, and a full entry goes through a one-second
 * debounce in check and then to toNext. Setting, changing and resetting the password launch this
 * same activity again for the next step, passing the digits entered so far in extras. The last
 * step posts an MD5-hashed request and, on success, finishes with RESULT_OK, which
 * onActivityResult passes back through each earlier instance. Unbinding, top-up and withdrawal
 * each take the password once and call the server directly.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.BankCardBean;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.utils.MD5;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;

import com.jungly.gridpasswordview.GridPasswordView;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import java.util.HashMap;
import java.util.Map;

public class WalletPasswordActivity extends BaseActivity {
    /**
     * Each constant is both a page type carried in the "type" extra and the request code used when
     * launching that step, so 1→2 sets, 3→4→5 changes, 6→7 resets, and 8 to 10 are single-step
     * checks.
     */
    public static final int SET_NEW_PASS = 1; //输入新支付密码
    public static final int SET_NEW_PASS_AGAIN = 2; //再次输入新支付密码
    public static final int SET_NEW_PASS_CHANGE_OLD = 3; //输入原支付密码
    public static final int SET_NEW_PASS_CHANGE = 4; //输入新支付密码
    public static final int SET_NEW_PASS_AGAIN_CHANGE = 5; //再次输入新支付密码
    public static final int SET_NEW_PASS_FORGET = 6; //输入新支付密码
    public static final int SET_NEW_PASS_AGAIN_FORGET = 7; //再次输入新支付密码
    public static final int UNBIND_BANK_CARD = 8; //解绑银行卡输入支付密码
    public static final int VERIFY_BANK_CARD_PASSWORD = 9; //充值银行卡输入支付密码
    public static final int VERIFY_BANK_CARD_PASSWORD_WITHDRAW = 10; //提现输入支付密码

    private TextView mTipsPassTv;
    private GridPasswordView mGpvCustomUi;
    /**
     * Starts at 0, so the first full entry always passes the 1000 ms test in check; after that it
     * holds the time of the last accepted entry.
     */
    private long mLastClickTime;//记录最后一次点击时间
    /**
     * 当前页面类型，取值见上方常量
     */
    int type;
    /**
     * 记录密码
     */
    String mPassWord;



    /**
     * Reads the type after initView so mTipsPassTv already exists when the prompt text is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_password);
        initView();
        // A missing extra falls back to SET_NEW_PASS; a value outside 1 to 10 sets no title or
        // prompt, and toNext then does nothing for it.
        type = getIntent().getIntExtra("type", SET_NEW_PASS);
        if (type == SET_NEW_PASS) {
            setTitle("设置支付密码");
            mTipsPassTv.setText("请输入新支付密码");
        } else if (type == SET_NEW_PASS_AGAIN) {
            setTitle("设置支付密码");
            mTipsPassTv.setText("确认支付密码");
        } else if (type == SET_NEW_PASS_CHANGE_OLD) {
            setTitle("修改支付密码");
            mTipsPassTv.setText("请输入原支付密码");
        } else if (type == SET_NEW_PASS_CHANGE) {
            setTitle("修改支付密码");
            mTipsPassTv.setText("请输入新支付密码");
        } else if (type == SET_NEW_PASS_AGAIN_CHANGE) {
            setTitle("修改支付密码");
            mTipsPassTv.setText("请确认新支付密码");
        } else if (type == SET_NEW_PASS_FORGET) {
            setTitle("设置支付密码");
            mTipsPassTv.setText("请输入新支付密码");
        } else if (type == SET_NEW_PASS_AGAIN_FORGET) {
            setTitle("设置支付密码");
            mTipsPassTv.setText("确认支付密码");
        } else if (type == UNBIND_BANK_CARD) {
            setTitle("解绑银行卡");
            mTipsPassTv.setText("请输入支付密码");
        } else if (type == VERIFY_BANK_CARD_PASSWORD) {
            setTitle("充值");
            mTipsPassTv.setText("请输入支付密码");
            // Only the top-up step reads the card bean here, because Chongzhi needs its id and its
            // card mobile.
            bankCardBean = getIntent().getParcelableExtra("bean");
        } else if (type == VERIFY_BANK_CARD_PASSWORD_WITHDRAW) {
            setTitle("提现");
            mTipsPassTv.setText("请输入支付密码");
        }
    }

    /**
     * Set only for VERIFY_BANK_CARD_PASSWORD; for every other type it stays null.
     */
    private BankCardBean bankCardBean;

    private void initView() {
        mTipsPassTv = findViewById(R.id.tips_pass_tv);
        mGpvCustomUi = findViewById(R.id.gpv_customUi);
        // onTextChanged fires on every digit typed or deleted, so the length test is what makes
        // submission happen once the sixth digit arrives; onInputFinish is left empty.
        mGpvCustomUi.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                if (psw.length() == 6) {
                    check(psw);
                }
            }

            @Override
            public void onInputFinish(String psw) {
            }
        });
    }

    /**
     * Accepts an entry only if more than 1000 ms have passed since the last accepted one; for
     * example, after an entry accepted at t=5000, a full entry at t=5800 is ignored (800 is not
     * above 1000) and one at t=6200 goes through.
     */
    private void check(String psw) {
        synchronized (WalletPasswordActivity.this) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - mLastClickTime > 1000) {
                // mPassWord must be set before toNext, because each branch there reads it, either
                // to forward it or to hash it.
                mPassWord = psw;
                toNext();
                // The time is taken before toNext runs, so the one-second window counts from when
                // the entry started, not from when the request or navigation finished.
                mLastClickTime = currentTime;
            }
        }

    }

    //隐藏虚拟键盘
    private void hideInputKeyBoard() {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(mGpvCustomUi.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard first so it does not stay over the next screen or the loading dialog,
     * then dispatches on the step type.
     */
    private void toNext() {
        hideInputKeyBoard();
        if (type == SET_NEW_PASS) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", SET_NEW_PASS_AGAIN);
            bundle.putString("password", mPassWord);
            // The next step's type doubles as the request code, which is the value
            // onActivityResult later matches to unwind this instance.
            skipIntentForResult(WalletPasswordActivity.this, bundle, WalletPasswordActivity.class,SET_NEW_PASS_AGAIN);
        } else if (type == SET_NEW_PASS_AGAIN) {
            // The confirmation screen compares the new entry with the digits forwarded by the
            // previous step; on a mismatch it clears the grid and stays open so the user can
            // retype.
            String password = getIntent().getStringExtra("password");
            if (mPassWord.equals(password)) {
                setNewPass();
            } else {
                NToast.shortToast(WalletPasswordActivity.this, "密码和确认密码不一致！");
                mGpvCustomUi.clearPassword();
            }
        }else if (type == SET_NEW_PASS_CHANGE_OLD) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", SET_NEW_PASS_CHANGE);
            bundle.putString("oldPassword", mPassWord);
            // Step 3 forwards only the old password; the new one is collected by step 4.
            skipIntentForResult(WalletPasswordActivity.this, bundle, WalletPasswordActivity.class,SET_NEW_PASS_CHANGE);
        }else if (type == SET_NEW_PASS_CHANGE) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", SET_NEW_PASS_AGAIN_CHANGE);
            // The old password is copied forward unchanged so that step 5 still has it for
            // setChangePass.
            bundle.putString("oldPassword", getIntent().getStringExtra("oldPassword"));
            bundle.putString("password", mPassWord);
            skipIntentForResult(WalletPasswordActivity.this, bundle, WalletPasswordActivity.class,SET_NEW_PASS_AGAIN_CHANGE);
        } else if (type == SET_NEW_PASS_AGAIN_CHANGE) {
            String password = getIntent().getStringExtra("password");
            if (mPassWord.equals(password)) {
                setChangePass();
            } else {
                NToast.shortToast(WalletPasswordActivity.this, "密码和确认密码不一致！");
                mGpvCustomUi.clearPassword();
            }
        }else if (type == SET_NEW_PASS_FORGET) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", SET_NEW_PASS_AGAIN_FORGET);
            bundle.putString("password", mPassWord);
            // The "code" extra given to the reset entry step is forwarded so the confirm step can
            // send it in setForgetPass.
            bundle.putString("code", getIntent().getStringExtra("code"));
            skipIntentForResult(WalletPasswordActivity.this, bundle, WalletPasswordActivity.class,SET_NEW_PASS_AGAIN_FORGET);
        } else if (type == SET_NEW_PASS_AGAIN_FORGET) {
            String password = getIntent().getStringExtra("password");
            if (mPassWord.equals(password)) {
                setForgetPass();
            } else {
                NToast.shortToast(WalletPasswordActivity.this, "密码和确认密码不一致！");
                mGpvCustomUi.clearPassword();
            }
        }else if (type == UNBIND_BANK_CARD) {
            NToast.shortToast(WalletPasswordActivity.this, "解绑银行卡流程！");
            unBind();
        }
        else if (type == VERIFY_BANK_CARD_PASSWORD) {
            Chongzhi();
        } else if (type == VERIFY_BANK_CARD_PASSWORD_WITHDRAW) {
            walletCash();
        }
    }


    /**
     * Sends the top-up request with the amount (defaulting to 0), the card id from bankCardBean
     * and the hashed password under "payPwd".
     */
    private void Chongzhi() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("amount", getIntent().getIntExtra("amount",0));
        map.put("cardId",bankCardBean.getId());
        map.put("payPwd",  MD5.encrypt(mPassWord));
        // The dialog shown here is handed to the observer and dismissed explicitly on success
        // before this screen finishes.
        LoadDialog.show(this);
        RxHttpUtils
                .createApi(ApiService.class)
                .userPayPay(map)
                .compose(Transformer.<CurreryReponse>switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>(LoadDialog.getLoadDialog()) {
                    @Override
                    protected void onError(int errorCode, String msg) {
                        NToast.shortToast(WalletPasswordActivity.this, "发生错误，请重试，详情："+ msg);

                    }

                    @Override
                    protected void onSuccess(CurreryReponse response) {
                        switch (response.getCode()) {
                            // "000000" is the only code treated as success; any other code shows
                            // the server's message and keeps this screen open.
                            case "000000":

                                // The next screen gets the card mobile, the returned data as "id",
                                // the amount and the original bean; this activity then finishes so
                                // Back does not return to password entry.
                                Bundle bundle=new Bundle();
                                bundle. putInt("type", ForgetWalletPasswordActivity.TYPE_CHONGZHI_BANK_CARD);
                                bundle.putString("phone",bankCardBean.getCardMobile());
                                bundle.putString("id",response.getData());
                                bundle.putInt("amount",getIntent().getIntExtra("amount",0));
                                bundle.putParcelable("bean",getIntent().getParcelableExtra("bean"));
                                skipIntent(WalletPasswordActivity.this,bundle, ForgetWalletPasswordActivity.class);
                                LoadDialog.dismiss(WalletPasswordActivity.this);
                                finish();

                                break;
                            default:
                                NToast.shortToast(WalletPasswordActivity.this, response.getMsg());
                                break;
                        }
                    }
                });
    }


    /**
     * Unbinds the card named by the "cardNo" extra, sent as "id" with the hashed password under
     * "payPass", a different key from the "payPwd" used by the top-up and withdrawal requests.
     */
    private void unBind() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", getIntent().getStringExtra("cardNo"));
        map.put("payPass", MD5.encrypt(mPassWord));
        RxHttpUtils
                .createApi(ApiService.class)
                .cardTermination(map)
                .compose(Transformer.<CurreryReponse>switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int errorCode, String msg) {

                    }

                    @Override
                    protected void onSuccess(CurreryReponse response) {
                        NLog.i("XHX", "XHX数据LOGIN："+response.toString());

                        switch (response.getCode()) {
                            case "000000":

                                NToast.shortToast(WalletPasswordActivity.this,"解绑银行卡成功！");
                                // Finishes without calling setResult, so the caller receives the
                                // default cancelled result.
                                finish();
                                break;
                            default:
                                NToast.shortToast(WalletPasswordActivity.this, response.getMsg());
                                break;
                        }
                    }
                });
    }


    /**
     * Resets the password using the verification code and the new hash only; no old password is
     * sent.
     */
    private void setForgetPass() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("newPass", MD5.encrypt(mPassWord));
        map.put("code", getIntent().getStringExtra("code"));
        RxHttpUtils
                .createApi(ApiService.class)
                .forgetPay(map)
                .compose(Transformer.<CurreryReponse>switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int errorCode, String msg) {

                    }

                    @Override
                    protected void onSuccess(CurreryReponse response) {
                        NLog.i("XHX", "XHX数据LOGIN："+response.toString());

                        switch (response.getCode()) {
                            case "000000":

                                NToast.shortToast(WalletPasswordActivity.this,"设置支付密码成功！");
                                // The SET_NEW_PASS_FORGET instance below receives this with
                                // request code SET_NEW_PASS_AGAIN_FORGET and finishes in turn.
                                setResult(RESULT_OK);
                                finish();
                                break;
                            default:
                                NToast.shortToast(WalletPasswordActivity.this, response.getMsg());
                                break;
                        }
                    }
                });
    }

    /**
     * Both passwords are hashed the same way; the old one comes from the extra first set at step 3
     * and carried through step 4.
     */
    private void setChangePass() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("newPass", MD5.encrypt(mPassWord));
        map.put("oldPass", MD5.encrypt(getIntent().getStringExtra("oldPassword")));
        RxHttpUtils
                .createApi(ApiService.class)
                .paypaw(map)
                .compose(Transformer.<CurreryReponse>switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int errorCode, String msg) {

                    }

                    @Override
                    protected void onSuccess(CurreryReponse response) {
                        NLog.i("XHX", "XHX数据LOGIN："+response.toString());

                        switch (response.getCode()) {
                            case "000000":

                                NToast.shortToast(WalletPasswordActivity.this,"重置支付密码成功！");
                                // This result unwinds two instances: step 4 sees request code 5
                                // and finishes with RESULT_OK, then step 3 sees request code 4 and
                                // does the same.
                                setResult(RESULT_OK);
                                finish();
                                break;
                            default:
                                NToast.shortToast(WalletPasswordActivity.this, response.getMsg());
                                break;
                        }
                    }
                });
    }

    /**
     * Uses the same paypaw endpoint as setChangePass but sends only "newPass", without an old
     * password.
     */
    private void setNewPass() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("newPass", MD5.encrypt(mPassWord));
        RxHttpUtils
                .createApi(ApiService.class)
                .paypaw(map)
                .compose(Transformer.<CurreryReponse>switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int errorCode, String msg) {

                    }

                    @Override
                    protected void onSuccess(CurreryReponse response) {
                        NLog.i("XHX", "XHX数据LOGIN："+response.toString());

                        switch (response.getCode()) {
                            case "000000":

                                NToast.shortToast(WalletPasswordActivity.this,"修改支付密码成功！");
                                // Returns RESULT_OK to the SET_NEW_PASS instance, which gets
                                // request code SET_NEW_PASS_AGAIN and finishes too.
                                setResult(RESULT_OK);
                                finish();
                                break;
                            default:
                                NToast.shortToast(WalletPasswordActivity.this, response.getMsg());
                                break;
                        }
                    }
                });
    }

    /**
     * Closes this step only when a later step reports RESULT_OK; if the user backs out of a later
     * step, this one stays open so the digits can be entered again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SET_NEW_PASS_CHANGE is listed because step 3 waits on step 4 under that code, while step
        // 4 waits on step 5 under SET_NEW_PASS_AGAIN_CHANGE.
        if (resultCode==RESULT_OK&&((requestCode==SET_NEW_PASS_AGAIN)||requestCode==SET_NEW_PASS_AGAIN_FORGET||requestCode==SET_NEW_PASS_CHANGE||requestCode==SET_NEW_PASS_AGAIN_CHANGE)){
            setResult(RESULT_OK);
            finish();
        }
    }


    /**
     * Requests a withdrawal of the "amount" extra to the card in the "cardId" extra, whereas
     * top-up takes its card id from the bean, and always sends "提现" as the remark.
     */
    private void walletCash() {
        LoadDialog.show(this);
        // The amount is stored in a local variable so the success handler can send the same value
        // to the confirmation screen.
        int amount =getIntent().getIntExtra("amount", 0);
        HashMap<String, Object> map = new HashMap<>();
        map.put("amount", amount);
        map.put("cardId",getIntent().getStringExtra("cardId"));
        map.put("payPwd", MD5.encrypt(mPassWord));
        map.put("remark", "提现");
        RxHttpUtils
                .createApi(ApiService.class)
                .userPayDefray(map)
                .compose(Transformer.<CurreryReponse>switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>(LoadDialog.getLoadDialog()) {
                    @Override
                    protected void onError(int errorCode, String msg) {
                        NToast.shortToast(WalletPasswordActivity.this.mContext, msg);
                    }

                    @Override
                    protected void onSuccess(CurreryReponse response) {
                        NLog.i("XHX", "XHX提现:" + response);

                        switch (response.getCode()) {
                            case "000000":
                                // Sets RESULT_OK for the caller before opening the success screen
                                // with the amount and then finishing.
                                WalletPasswordActivity.this.setResult(RESULT_OK);
                                LoadDialog.dismiss(WalletPasswordActivity.this.mContext);
                                Bundle bundle =new Bundle();
                                bundle.putInt("amount",amount);
                                skipIntent(WalletPasswordActivity.this,bundle,WithdrawalSuccessfulActivity.class);
                                WalletPasswordActivity.this.finish();
                                break;
                            default:
                                NToast.shortToast(WalletPasswordActivity.this, response.getMsg());
                                break;
                        }
                    }
                });
    }
}
