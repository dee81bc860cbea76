/*
 * Lets the user withdraw wallet balance to the bank card passed in the "bean" extra. onCreate
 * fills the card views, then requests the agreement text and the pay rules. Each onResume reloads
 * the balance, and that response in turn requests the minimum withdrawal for that balance.
 * Together these fill balanceBean, cashAmount and minCashAmount, which the button checks before it
 * opens WalletPasswordActivity with the amount in hundredths and the card id. An OK result for
 * request 10 closes the screen.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.BankCardBean;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.RateAmountResonse;
import cn.rongcloud.guoliao.server.response_new.WalletViewReponse;
import cn.rongcloud.guoliao.server.response_new.getPayRulesResponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.utils.CommonUtils;

import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imageloader.core.ImageLoader;

public class WithdrawActivity extends BaseActivity {

    private CircleImageView mLeftBankIv;
    private TextView mCardNameTv;
    private TextView mCardNumberTv;
    private TextView mTipsChongzhiTv;
    private EditText mTixianQianEt;
    private TextView mWarningTv;
    private Button mTixianBt;
    private BankCardBean bankCardBean;
    private TextView show_tips;
    private TextView chongzhi_tv;
    /**
     * Minimum withdrawal in hundredths, as returned by rateAmount; stays 0 until that response
     * succeeds.
     */
    private long minCashAmount =0;
    /**
     * Balance in hundredths, copied from the wallet response; compared with the entered amount
     * times 100 and divided by 100 for display.
     */
    private double cashAmount = 0;
    /**
     * Null until a balance response with code "000000" and data arrives; the button refuses to go
     * on while it is null.
     */
    private WalletViewReponse.DataBean balanceBean;
    getPayRulesResponse payRulesResponse=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        // initView calls methods on this bean straight away, so a missing "bean" extra ends in a
        // NullPointerException.
        bankCardBean = getIntent().getParcelableExtra("bean");

        setTitle("余额提现");
        // Runs before the requests so the views their callbacks write to (chongzhi_tv,
        // mTipsChongzhiTv) are already assigned.
        initView();
        getAgreenView();
        getPayRules();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, for example after coming back from the password screen without
        // an OK result, so the limits follow the current balance.
        getBanlance();
    }
    /**
     * Only code "000000" with non-null data updates state; any other code or an error keeps the
     * previous values, so balanceBean can stay null.
     */
    private void  getBanlance() {
        //发送网络请求
        RxHttpUtils.createApi(ApiService.class)
                .walletView()
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<WalletViewReponse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                    }
                    @Override
                    protected void onSuccess(WalletViewReponse reponse) {
                        NLog.i("XHX", "XHX数据LOGIN：" + reponse);
                        switch (reponse.getCode()) {
                            case "000000":
                                if (reponse.getData() != null) {
                                    balanceBean = reponse.getData();
                                    cashAmount = reponse.getData().getBalance();
                                    // Chained here so the minimum is always asked for with the
                                    // balance just received.
                                    getMinCashAmount(balanceBean.getBalance());
                                }
                                break;
                        }
                    }
                });
    }
    /**
     * The balance goes out through string concatenation of a double, so 12345.0 is sent as
     * "12345.0".
     */
    private void  getMinCashAmount(double balance) {
        //发送网络请求
        RxHttpUtils.createApi(ApiService.class)
                .rateAmount(""+balance)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<RateAmountResonse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                    }
                    @Override
                    protected void onSuccess(RateAmountResonse reponse) {
                        NLog.i("XHX", "XHX数L：" + reponse);
                        if (reponse.getCode().equals("000000")) {
                            minCashAmount=reponse.getData().getMinCashAmount();
                            // balance is a double, so this divides without truncating: 12345 shows
                            // as "123.45".
                            show_tips.setText("当前可提现余额" + String.format("%.2f", balance/100) + "元，最低提现金额" + String.format("%.2f",reponse.getData().getMinCashAmount()/100.0) + "元。");
                        }
                    }
                });
    }

    private void initView() {
        chongzhi_tv = findViewById(R.id.chongzhi_tv);
        mLeftBankIv = findViewById(R.id.left_bank_iv);
        mCardNameTv = findViewById(R.id.card_name_tv);
        mCardNumberTv = findViewById(R.id.card_number_tv);
        mTipsChongzhiTv = findViewById(R.id.tips_chongzhi_tv);
        mTixianQianEt = findViewById(R.id.tixian_qian_et);
        mWarningTv = findViewById(R.id.warning_tv);
        mTixianBt = findViewById(R.id.tixian_bt);
        show_tips = findViewById(R.id.show_tips);
        // Shows the last four characters, e.g. "6222021234" gives "尾号1234"; a card number shorter
        // than four characters makes substring throw StringIndexOutOfBoundsException.
        mCardNumberTv.setText("尾号" + bankCardBean.getCardNo().substring(bankCardBean.getCardNo().length() - 4, bankCardBean.getCardNo().length()));
        mCardNameTv.setText(bankCardBean.getBankName());
        ImageLoader.getInstance().displayImage(bankCardBean.getBankIcon(), mLeftBankIv, App.getOptionsBank());
        mTixianBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order (balance loaded, input present, minimum, balance), and the
                // first one that fails shows its toast and stops.
                if(balanceBean == null){
                    NToast.shortToast(WithdrawActivity.this, "获取用户余额失败！");
                   return;
                }
                if(TextUtils.isEmpty(mTixianQianEt.getText().toString().trim())){
                    NToast.shortToast(WithdrawActivity.this, "输入的金额不能为空");
                    return;
                }
                // Input in yuan is compared in hundredths, as it is sent. If the minimum has
                // not arrived yet, it is 0 and only the balance check applies. Text that is no
                // number, such as ".", counts as 0.
                if(Math.round(CommonUtils.parseDouble(mTixianQianEt.getText().toString().trim(), 0)*100)<minCashAmount){
                    NToast.shortToast(WithdrawActivity.this, "单笔提现金额不能少于"+String.format("%.2f",minCashAmount/100.0)+"元");
                    return;
                }
                // Upper bound in the same hundredths: with cashAmount 5000 (50.00 yuan), an input
                // of 50.01 becomes 5001 and is rejected, and the toast shows "50.00".
                if(Math.round(CommonUtils.parseDouble(mTixianQianEt.getText().toString().trim(), 0)*100)>cashAmount){
                    NToast.shortToast(WithdrawActivity.this, "可用余额不足，最多可提现"+String.format("%.2f",cashAmount/100));
                    return;
                }
                Intent intent = new Intent(WithdrawActivity.this,WalletPasswordActivity.class);
                Bundle bundle = new Bundle();
                // Tells the password screen that this verification is for a withdrawal.
                bundle.putInt("type", WalletPasswordActivity.VERIFY_BANK_CARD_PASSWORD_WITHDRAW);
                // Converted back to hundredths, rounded to the nearest one, e.g. 12.5 becomes
                // 1250.
                bundle.putInt("amount", (int) Math.round(CommonUtils.parseDouble(mTixianQianEt.getText().toString().trim(), 0)*100));
                bundle.putString("cardId", bankCardBean.getId());
                intent.putExtras(bundle);
                // Request code 10 is what onActivityResult matches to close this screen.
                startActivityForResult(intent,10);
            }
        });
    }

    /**
     * Requests agreement "4" as HTML and renders it into chongzhi_tv; on error it only dismisses
     * the loading dialog.
     */
    private void getAgreenView() {
        //发送网络请求
        RxHttpUtils.createApi(ApiService.class)
                .agreementView("4")
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<String>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        LoadDialog.dismiss(mContext);
                    }

                    @Override
                    protected void onSuccess(String agreementHtml) {
                        NLog.i("XHX", "XHX数据LOGIN：" + agreementHtml.toString());
                        chongzhi_tv.setText(Html.fromHtml(agreementHtml));
                    }
                });
    }
    /**
     * Shows the per-transaction and daily limits, converted from hundredths, e.g. 500000 becomes
     * "5000.00". The loading dialog is dismissed on error and after any success code.
     */
    private void getPayRules() {
        //发送网络请求
        RxHttpUtils.createApi(ApiService.class)
                .getPayRules()
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<getPayRulesResponse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        LoadDialog.dismiss(mContext);
                    }

                    @Override
                    protected void onSuccess(getPayRulesResponse reponse) {
                        NLog.i("XHX", "XHX数据LOGINgetPayRules：" + reponse.toString());
                        switch (reponse.getCode()) {
                            case "000000":
                                payRulesResponse = reponse;
                                mTipsChongzhiTv.setText(String.format("单笔限额%.2f，每日限额%.2f",reponse.getData().getPerCashAmount()/100.0,reponse.getData().getMaxDayCashAmount()/100.0));
                                break;

                        }
                        LoadDialog.dismiss(mContext);
                    }
                });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the password screen closes this one; otherwise the user stays
        // here and onResume reloads the balance.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            finish();
        }
    }
}
