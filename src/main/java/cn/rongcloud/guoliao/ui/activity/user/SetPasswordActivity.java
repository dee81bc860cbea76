/*
 * Collects a new password twice and sends it either to registration or to a password reset,
 * depending on the integer "type" extra (1 means register, per the field comment). onCreate reads
 * the type and starts an OpenInstall lookup whose callback stores the channel code in mAgentNo.
 * onClick validates both fields, saves the password in mPassword, shows LoadDialog, then calls
 * register() or resPassword(). Each network callback dismisses the dialog and either moves to
 * another screen or shows the server message. A second path keyed by SETPASS goes through the
 * BaseActivity doInBackground/onSuccess/onFailure callbacks.
 */
package cn.rongcloud.guoliao.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.network.http.HttpException;
import cn.rongcloud.guoliao.server.request_new.RegisterBean;
import cn.rongcloud.guoliao.server.request_new.SetPassBean;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.utils.MD5;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.ClearWriteEditText;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.utils.CommonUtils;
import cn.rongcloud.guoliao.utils.Config;
import cn.rongcloud.guoliao.utils.GetAndroidUniqueMark;

import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;
import com.google.gson.Gson;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import io.rong.common.RLog;

import java.util.HashMap;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {



    /**
     * Its text is the first password entry: onClick checks it for emptiness and length, compares
     * it with mDeLoginPassword, and copies its trimmed text into mPassword.
     */
    private ClearWriteEditText mDeLoginPhone;
    /**
     * 密码
     */
    private ClearWriteEditText mDeLoginPassword;
    private Button mDeLoginSign;

    private FrameLayout mFrUsernameDelete;
    private FrameLayout mFrPassDelete;
    private RelativeLayout mLiner1,mLiner2;


    /**
     * mPassword is assigned only after every check in onClick passes. phone and code are copied
     * from the launching intent in initView.
     */
    String mPassword,phone,code;
    String imToken;
    int type; // 1 注册 2 重置登录密码
    /**
     * Written asynchronously by the OpenInstall callback, so register() sends whatever it holds at
     * click time, which is null if the callback has not run yet.
     */
    private String mAgentNo;
    /**
     * Request code that doInBackground, onSuccess and onFailure compare against to pick the
     * set-password branch.
     */
    private static final int SETPASS = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        // A missing extra defaults to 1, so the screen runs in register mode unless the caller
        // passes another value.
        type = getIntent().getIntExtra("type",1);
        initView();
        // The callback runs later, not inside onCreate; its only effect on this class is setting
        // mAgentNo.
        OpenInstall.getInstall(new AppInstallAdapter() {
            @Override
            public void onInstall(AppData appData) {
                //获取渠道数据
                String channelCode = appData.getChannel();
                appData.getData();
                RLog.d("OpenInstall", "RegisterNewActivity getInstall : installData = " + appData.toString() + " channelCode=" + channelCode);
                mAgentNo = channelCode;
            }
        });

        // Only register mode reads imToken, which register() sends. Any other type value retitles
        // the screen and relabels the button for the reset flow.
        if (type ==1){
            imToken = getIntent().getStringExtra(Config.imToken);
            setTitle(getString(R.string.set_pass_title_txt), true);
        }else{
            setTitle("重置登录密码", true);
            mDeLoginSign.setText("确定");
        }

    }

    private void initView() {
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        mLiner1 = findViewById(R.id.liner1);
        mDeLoginPhone = findViewById(R.id.de_login_phone);
        mFrUsernameDelete = findViewById(R.id.fr_username_delete);
        mLiner2 = findViewById(R.id.liner2);
        mDeLoginPassword = findViewById(R.id.de_login_password);
        mFrPassDelete = findViewById(R.id.fr_pass_delete);
        mDeLoginSign = findViewById(R.id.de_login_sign);
        // The button is the only view wired to onClick, which also filters on its id.
        mDeLoginSign.setOnClickListener(this);

        //是EMUI手机，并且Android版本等于大于8.1版本
        if (CommonUtils.isEMUI() && Build.VERSION.SDK_INT >= 27){

            // Plain text input class combined with a password transformation still masks each
            // character, so both fields stay hidden on these devices.
            mDeLoginPhone.setInputType(InputType.TYPE_CLASS_TEXT);
            mDeLoginPhone.setTransformationMethod(PasswordTransformationMethod.getInstance());

            mDeLoginPassword.setInputType(InputType.TYPE_CLASS_TEXT);
            mDeLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&(type == 1)) {
            // In register mode, back opens RegisterNewActivity and finishes this screen. Returning
            // true consumes the key so the default back handling does not also run. In reset mode
            // the key is handled normally.
            skipIntent(this, RegisterNewActivity.class);
            finish();
            // 摧毁视图
            return true;
        } else { // 如果不是back键正常响应
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.de_login_sign) {

            // Checks run in order and stop at the first failure: first field empty, first field
            // shorter than 6, second field empty, then mismatch. Values are trimmed, so an entry
            // of only spaces counts as empty.
            if (TextUtils.isEmpty(mDeLoginPhone.getText().toString().trim())) {
                NToast.shortToast(this, getString(R.string.pass_not_null_txt));
                return;
            }
            // Length counts trimmed characters, so "abc12" (5 characters) is rejected while
            // "abc123" passes.
            if (mDeLoginPhone.getText().toString().trim().length()<6) {
                NToast.shortToast(this, "密码长度不能低于6位");
                return;
            }

            if (TextUtils.isEmpty(mDeLoginPassword.getText().toString().trim())) {
                NToast.shortToast(this, getString(R.string.pass1_not_null_txt));
                return;
            }
            // Both sides are trimmed before comparing, so "abc123 " and "abc123" are treated as
            // equal.
            if (!mDeLoginPhone.getText().toString().trim().equals(mDeLoginPassword.getText().toString().trim())) {
                NToast.shortToast(this, getString(R.string.pass_not_true_txt));
                return;
            }
            mPassword = mDeLoginPhone.getText().toString().trim();
            // The dialog shown here is dismissed by every callback of register() and
            // resPassword(), on error and on success alike.
            LoadDialog.show(mContext);
            if (type ==1){
                register();
            }else{
                resPassword();
            }


        }
    }

    /**
     * Sends the SMS code and phone from the launching intent with the MD5 of mPassword. On success
     * it hands phone and plain password back to the caller as the activity result.
     */
    private void resPassword() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("code", getIntent().getStringExtra("code"));
        param.put("mobile", getIntent().getStringExtra("phone"));
        param.put("password", MD5.encrypt(mPassword));

        RxHttpUtils.createApi(ApiService.class)
                .forget(param)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NToast.shortToast(SetPasswordActivity.this, errorMsg);
                        LoadDialog.dismiss(mContext);
                    }

                    @Override
                    protected void onSuccess(CurreryReponse response) {
                        LoadDialog.dismiss(mContext);
                        // Only this response code counts as success; any other code leaves the
                        // screen open and shows the server message.
                        if (response.getCode().equals("000000")){
                            Bundle b = new Bundle();
                            b.putString("phone", getIntent().getStringExtra("phone"));
                            b.putString("password", mPassword);
                            Intent it = new Intent();
                            it.putExtras(b);
                            // The caller receives the unhashed password under "password" and the
                            // phone under "phone" in the result intent.
                            setResult(RESULT_OK, it);
                            finish();
                        }else{
                            NToast.shortToast(SetPasswordActivity.this, response.getMsg());
                        }
                        NLog.i("XHX", "XHX数据REGISTER：" +response.toString());
                    }
                });
    }

    /**
     * Sends only the MD5 of mPassword. On success it forwards all of the launching intent's extras
     * plus "pass" to InputUserInfoActivity. Toasts use the application context.
     */
    private void setPass() {
        final Context appContext = mContext.getApplicationContext();
        SetPassBean bean = new SetPassBean(MD5.encrypt(mPassword));

        RxHttpUtils.createApi(ApiService.class)
                .set(bean)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NToast.shortToast(appContext, errorMsg);
                        LoadDialog.dismiss(mContext);
                    }

                    @Override
                    protected void onSuccess(CurreryReponse response) {
                        LoadDialog.dismiss(mContext);
                        if (response != null && "000000".equals(response.getCode())) {
                            // getExtras() returns the launching intent's bundle, which can be null
                            // if the activity was started without extras; the "pass" entry is
                            // added to it.
                            Bundle b = getIntent().getExtras();
                            b.putString("pass",mPassword);
                            skipIntent(SetPasswordActivity.this,b,InputUserInfoActivity.class);
                            NToast.shortToast(appContext, getString(R.string.set_pass_success_txt));
                            finish();
                        }else{

                            NToast.shortToast(appContext, response.getMsg());
                        }
                    }
                });
    }
    private void register() {
        // Sends channel code, device id from GetAndroidUniqueMark, phone, imToken and the MD5 of
        // mPassword. The null and 0 arguments are passed as fixed values.
        RegisterBean bean = new RegisterBean(mAgentNo, null, GetAndroidUniqueMark.getUniqueId(this), 0, phone, imToken, MD5.encrypt(mPassword));
        final Context appContext = mContext.getApplicationContext();
        RxHttpUtils.createApi(ApiService.class)
                .register(bean)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NToast.shortToast(appContext, "注册发生错误，详情：" + errorMsg);
                        LoadDialog.dismiss(mContext);
                    }

                    @Override
                    protected void onSuccess(CurreryReponse response) {
                        // A null response is handled before the switch, because switching on a
                        // string from a null response would throw.
                        if (response == null) {
                            LoadDialog.dismiss(mContext);
                            NToast.shortToast(appContext, "注册发生错误，没有数据返回");
                            return;
                        }
                        String code = response.getCode();
                        // Three outcomes: the success code finishes registration, the two codes
                        // below send the user back to RegisterNewActivity, and any other code only
                        // shows the message and keeps this screen.
                        switch (code) {

                            case "000000": {
                                // registerSuccess dismisses the dialog itself, so this case does
                                // not.
                                registerSuccess(appContext);
                            }

                            break;
                            case "000004":
                            // Both codes take the same path: show the server message, reopen
                            // RegisterNewActivity and close this screen.
                            case "000006": {
                                LoadDialog.dismiss(mContext);
                                NToast.shortToast(appContext, response.getMsg());
                                skipIntent(SetPasswordActivity.this, RegisterNewActivity.class);
                                finish();
                            }

                            break;

                            default:
                                LoadDialog.dismiss(mContext);

                                NToast.shortToast(appContext, response.getMsg());



                        }
                    }
                });
    }

    /**
     * Dismisses the dialog, reports the registration to OpenInstall, then opens LoginActivity with
     * the launching intent's extras plus "pass" and closes this screen.
     */
    private void registerSuccess(Context appContext) {
        LoadDialog.dismiss(mContext);
        OpenInstall.reportRegister();
        Bundle b = getIntent().getExtras();
        b.putString("pass",mPassword);
        skipIntent(SetPasswordActivity.this,b,LoginActivity.class);
        NToast.shortToast(appContext, getString(R.string.set_pass_success_txt));
        finish();
    }

    /**
     * Runs only for request code SETPASS; other codes fall through to BaseActivity. The bean gets
     * mPassword as typed, without MD5, unlike setPass().
     */
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {

        switch (requestCode) {

            case SETPASS:
                SetPassBean bean = new SetPassBean(mPassword);
                return guoLiaoAction.set(bean);

        }
        return super.doInBackground(requestCode, id);
    }

    /**
     * Reached with the result of doInBackground. A null result is ignored, and the cast assumes
     * the SETPASS branch returned a CurreryReponse.
     */
    @Override
    public void onSuccess(int requestCode, Object result) {
        if (result !=null){
            switch (requestCode) {

                case SETPASS:
                    NLog.i("XHX","XHX数据SETPASS：" + new Gson().toJson(result));
                    CurreryReponse setPassReponse = (CurreryReponse) result;
                     String code = setPassReponse.getCode();
                    // The success code opens InputUserInfoActivity without finishing this screen;
                    // any other code shows a fixed failure toast.
                    switch (code) {
                        case "000000":
                            //设置密码成功
                            startActivity(new Intent(this, InputUserInfoActivity.class));
                            break;

                        default:
                            NToast.shortToast(mContext, "设置密码失败！");
                            break;
                    }

                    break;



            }
        }
    }

    /**
     * Only the SETPASS request dismisses the dialog and shows a failure message; other request
     * codes are ignored.
     */
    @Override
    public void onFailure(int requestCode, int state, Object result) {
        if (requestCode==SETPASS){
            LoadDialog.dismiss(mContext);
            NToast.shortToast(mContext,mContext.getString(R.string.register_request_failed));
        }



    }
}
