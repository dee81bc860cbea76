/*
 * Collects the cardholder name, ID number, card number and reserved phone for the bank type passed
 * in as the "bean" extra, then submits them as a binding application. The submit handler checks
 * the fields in order and stops at the first failure with a toast. A success response yields an
 * id, which is handed with the entered phone to ForgetWalletPasswordActivity in its binding mode.
 * When that screen returns RESULT_OK for request 300, this one also returns RESULT_OK and closes.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.BankCardTypeBean;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.BindAppleyReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.ui.widget.CustomClickListener;

import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import java.util.HashMap;

public class InputBankInfoActivity extends BaseActivity {
    private EditText mUsernameEt;
    private EditText mCardNumberEt;
    private EditText mUserPhoneEt;
    private Button mRegButton;
    /**
     * The bank type chosen earlier; its cover, icon, name and id fill part of the request, so the
     * "bean" extra must be present before submitting.
     */
    private BankCardTypeBean bankCardTypeBean;
    private EditText mUserCardNumberEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_bank_info);
        bankCardTypeBean = getIntent().getParcelableExtra("bean");
        setTitle("银行卡");
        initView();
    }

    private void initView() {
        mUsernameEt = findViewById(R.id.username_et);
        mCardNumberEt = findViewById(R.id.card_number_et);
        mUserPhoneEt = findViewById(R.id.user_phone_et);
        mRegButton = findViewById(R.id.reg_button);
        mUserCardNumberEt = findViewById(R.id.user_card_number_et);
        mRegButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The checks run in order: name, ID number present, ID number exactly 18
                // characters, card number, then phone. For example, a 17-character ID number stops
                // at the length toast and no request is sent.
                if (TextUtils.isEmpty(mUsernameEt.getText().toString().trim())) {
                    NToast.shortToast(InputBankInfoActivity.this, "持卡人姓名不能为空");
                } else {
                    if (TextUtils.isEmpty(
                            mUserCardNumberEt.getText().toString().trim())) {
                        NToast.shortToast(InputBankInfoActivity.this, "持卡人身份证号码不能为空");
                    } else {
                        if (mUserCardNumberEt.getText().toString().trim().length()!=18){
                            NToast.shortToast(InputBankInfoActivity.this, "身份证长度不正确");
                        }else {
                            if (TextUtils.isEmpty(mCardNumberEt.getText().toString().trim())) {
                                NToast.shortToast(InputBankInfoActivity.this, "银行卡号不能为空");
                            } else {
                                if (TextUtils.isEmpty(mUserPhoneEt.getText().toString().trim())) {
                                    NToast.shortToast(InputBankInfoActivity.this, "银行预留手机号不能为空");
                                } else {
                                    initAddBankCard();
                                }
                            }
                        }
                       
                    }

                }
            }
            
        });

    }

    private void initAddBankCard() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bankCover", bankCardTypeBean.getBankCover());
        params.put("bankIcon", bankCardTypeBean.getBankIcon());
        params.put("bankName", bankCardTypeBean.getBankName());
        // Letters in the ID number are sent in lowercase.
        params.put("cardId", mUserCardNumberEt.getText().toString().trim().toLowerCase());
        params.put("cardMobile", mUserPhoneEt.getText().toString().trim());
        params.put("cardNo", mCardNumberEt.getText().toString().trim());
        params.put("id", bankCardTypeBean.getId());
        params.put("ownerName", mUsernameEt.getText().toString().trim());
        LoadDialog.show(this);
        // Disabled until onError or onComplete runs, so the application cannot be sent twice.
        mRegButton.setEnabled(false);
        RxHttpUtils.createApi(ApiService.class)
                .BindAppley(params)
                .compose(Transformer.switchSchedulers())
                .subscribe(
                        new CommonObserver<BindAppleyReponse>(
                                LoadDialog.getLoadDialog()) {

                            @Override
                            protected void onError(int errorCode, String errorMsg) {
                                NToast.shortToast(InputBankInfoActivity.this, errorMsg);
                                mRegButton.setEnabled(true);
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                mRegButton.setEnabled(true);
                            }

                            @Override
                            protected void onSuccess(BindAppleyReponse response) {

                                NLog.i("XHX", "XHX数据LOGIN：" + response);
                                String code = response.getCode();
                                switch (code) {
                                    case "000000":
                                        // On "000000" the response data is the id that the code
                                        // screen submits with the SMS code.
                                        initNext(response.getData());
                                        break;
                                    default:
                                        NToast.shortToast(mContext, response.getMsg());
                                }
                            }
                        });
    }

    private void initNext(String id) {
        Intent intent = new Intent(InputBankInfoActivity.this, ForgetWalletPasswordActivity.class);
        intent.putExtra("type", ForgetWalletPasswordActivity.TYPE_BIND_BANK_CARD);
        // The phone extra lets the next screen show the masked number hint.
        intent.putExtra("phone", mUserPhoneEt.getText().toString().trim());
        intent.putExtra("number", mCardNumberEt.getText().toString().trim());
        intent.putExtra("name", mUsernameEt.getText().toString().trim());
        intent.putExtra("id", id);
        // Request code 300 is the one that onActivityResult checks below.
        startActivityForResult(intent, 300);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes only on RESULT_OK from the code screen and passes the success further up; any
        // other result keeps the form open for editing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 300:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }

    }
}
