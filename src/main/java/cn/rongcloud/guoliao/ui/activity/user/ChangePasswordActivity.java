/*
 * Screen where the user changes the login password by entering the old password, a new one and a
 * confirmation. Clicking submit validates the three fields in order, stopping at the first problem
 * with a toast. It then stores the old and new values, shows the loading dialog and sends both as
 * MD5 hashes through ApiService.set. The screen closes only when the response code is "000000";
 * otherwise the server's message or the error message is shown.
 */
package cn.rongcloud.guoliao.ui.activity.user;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.utils.MD5;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.ClearWriteEditText;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.utils.CommonUtils;

import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setTitle("修改登录密码");
        initView();
    }

    /**
     * 控件
     */
    private RelativeLayout mLiner1;
    private ClearWriteEditText mDeLoginPhoneOld;//原密码
    private ClearWriteEditText mDeLoginPhone;//新密码
    private FrameLayout mFrUsernameDelete;//用户名清除按钮
    private RelativeLayout mLiner2;//登录密码布局
    private ClearWriteEditText mDeLoginPassword;//确认密码
    private FrameLayout mFrPassDelete;//清除密码
    private Button mDeLoginSign;//提交

    /**
     * 参数
     */
    String phone;//手机号
    String code;//验证码
    int type;
    String mPassword;
    String mPasswordOld;

    private void initView() {
        // Both extras come from the launching intent and are null if absent.
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");

        mLiner1 = findViewById(R.id.liner1);
        mDeLoginPhoneOld = findViewById(R.id.de_login_phone_old);
        mDeLoginPhone = findViewById(R.id.de_login_phone);
        mFrUsernameDelete = findViewById(R.id.fr_username_delete);
        mLiner2 = findViewById(R.id.liner2);
        mDeLoginPassword = findViewById(R.id.de_login_password);
        mFrPassDelete = findViewById(R.id.fr_pass_delete);
        mDeLoginSign = findViewById(R.id.de_login_sign);

        // Only the submit button gets a click listener here; the two delete frames get none.
        mDeLoginSign.setOnClickListener(this);

        // On EMUI devices at API 27 or above, each of the three fields is set to plain text input
        // and then masked with PasswordTransformationMethod, so typed characters still show as
        // dots.
        if (CommonUtils.isEMUI() && Build.VERSION.SDK_INT >= 27) {
            mDeLoginPhoneOld.setInputType(EditorInfo.TYPE_CLASS_TEXT);
            mDeLoginPhoneOld.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mDeLoginPhone.setInputType(EditorInfo.TYPE_CLASS_TEXT);
            mDeLoginPhone.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mDeLoginPassword.setInputType(EditorInfo.TYPE_CLASS_TEXT);
            mDeLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    public void onClick(View v) {
        // Checks run in the order old empty, new empty, new length, confirm empty, then match;
        // each failure shows a toast and returns before any network call. Example: old "abc" and
        // new "12345" pass both empty checks but stop at the length check, since 5 < 6.
        switch (v.getId()) {
            case R.id.de_login_sign:
                //原密码
                String oldPassword = mDeLoginPhoneOld.getText().toString().trim();
                if (TextUtils.isEmpty(oldPassword)) {
                    mDeLoginPhoneOld.requestFocus();
                    NToast.shortToast(getApplicationContext(), "原登录密码不能为空");
                    return;
                }
                //新密码
                String newPassword = mDeLoginPhone.getText().toString().trim();
                if (TextUtils.isEmpty(newPassword)) {
                    mDeLoginPhone.requestFocus();
                    NToast.shortToast(getApplicationContext(), R.string.pass_not_null_txt);
                    return;
                }
                if (newPassword.length() < 6) {
                    NToast.shortToast(getApplicationContext(), "新密码长度不能低于6位");
                    return;
                }
                //确认密码
                String confirmPassword = mDeLoginPassword.getText().toString().trim();
                if (TextUtils.isEmpty(confirmPassword)) {
                    mDeLoginPassword.requestFocus();
                    NToast.shortToast(getApplicationContext(), R.string.pass1_not_null_txt);
                    return;
                }

                // On a mismatch, both the new and confirm fields are cleared and focus moves to
                // the new field; the old password is kept.
                if (!newPassword.equals(confirmPassword)) {
                    mDeLoginPhone.requestFocus();
                    mDeLoginPhone.setText("");
                    mDeLoginPassword.setText("");
                    NToast.shortToast(getApplicationContext(), R.string.pass_not_true_txt);
                    return;
                }
                // Stored in fields because resPassword reads them instead of taking arguments.
                mPassword = newPassword;
                mPasswordOld = oldPassword;
                // The dialog is shown before the request, and the observer below receives
                // LoadDialog.getLoadDialog().
                LoadDialog.show(mContext);
                resPassword();//设置密码
                break;
        }

    }

    /**
     * 设置密码
     */
    private void resPassword() {
        HashMap<String, Object> map = new HashMap<>();
        // Only the MD5 hashes go into the request, under the keys oldPassword and password.
        map.put("oldPassword", MD5.encrypt(mPasswordOld));
        map.put("password", MD5.encrypt(mPassword));
        RxHttpUtils.createApi(ApiService.class)
                .set(map)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>(LoadDialog.getLoadDialog()) {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        // Shows whatever message the library reports; the screen stays open so the
                        // user can retry.
                        NToast.shortToast(getApplicationContext(), errorMsg);
                    }

                    @Override
                    protected void onSuccess(CurreryReponse data) {
                        // Success needs a delivered response whose code is exactly "000000"; any
                        // other code keeps the screen open and shows the response's msg.
                        if (data.getCode().equals("000000")) {
                            NToast.shortToast(getApplicationContext(), "密码修改成功！");
                            finish();
                        } else {
                            NToast.shortToast(getApplicationContext(), data.getMsg());
                        }
                    }
                });
    }

}
