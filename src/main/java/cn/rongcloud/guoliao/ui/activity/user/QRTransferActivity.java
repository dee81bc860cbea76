/*
 * Lets the user pay the owner of a scanned payment code. The code arrives as the intent's
 * EXTRA_TEXT. A transferScan call fills in the payee's name, remark, avatar, user number and any
 * fixed amount, and a pay-rules call supplies the per-transfer maximum. Typed amounts must pass
 * MoneyInputFilter. The confirm button checks the amount against the minimum and any loaded
 * maximum, then packs it in cents with the code, remark and payee number into a TransferMoneyBean
 * for WalletPasswordActivity under request code 9999. The text that screen returns is shown in a
 * dialog whose click closes this screen.
 */
package cn.rongcloud.guoliao.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.request_new.TransferMoneyBean;
import cn.rongcloud.guoliao.server.response_new.TransferScanResponse;
import cn.rongcloud.guoliao.server.response_new.getPayRulesResponse;
import cn.rongcloud.guoliao.server.utils.CommonUtils;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.ui.dialog.ToastDialog;
import cn.rongcloud.guoliao.ui.widget.LoadingDialog;
import cn.rongcloud.redbag.activities.WalletPasswordActivity;

import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QRTransferActivity extends BaseActivity {

    private static final String TAG = QRTransferActivity.class.getName();

    @BindView(R.id.tvNickName)
    TextView mtvNickName;

    @BindView(R.id.tvQRRemark)
    TextView mtvQRRemark;

    @BindView(R.id.evMoney)
    EditText mevMoney;

    @BindView(R.id.evRemark)
    EditText mevRemark;

    @BindView(R.id.de_login_sign)
    Button mbtnSure;

    @BindView(R.id.user_avate_iv)
    CircleImageView mUserAvateIv;

    @BindView(R.id.tvAgreement)
    TextView mtvAgreement;

    /**
     * Scanned payment code from the launching intent; it is sent to transferScan and carried into
     * the TransferMoneyBean.
     */
    private String mCode;

    private LoadingDialog mDialog;

    /**
     * Fixed amount in yuan from the scan response; zero or less means the payer types the amount
     * instead.
     */
    private double mAmount;

    /**
     * Payee number from the scan response; it stays null until that call succeeds, and in that
     * case sure() sends an empty string.
     */
    private String mUserNo;

    /**
     * Pay rules; this is null until getPayRules succeeds, and while it is null sure() skips the
     * maximum check.
     */
    private getPayRulesResponse.DataBean mLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.activity_qrtransfer);
        ButterKnife.bind(this);
        setTitle("付款");

        // Limits typed input to at most two decimal places and a value of at most 9999.99.
        mevMoney.setFilters(new InputFilter[]{new MoneyInputFilter()});
        CommonUtils.showKeyboard(this);
        mCode = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        NLog.d(TAG, "mCode:" + mCode);
        // Without a code there is nothing to query or pay, so the screen closes before the loading
        // dialog is built or any request starts.
        if (TextUtils.isEmpty(mCode)) {
            finish();
            return;
        }
        // Must exist before getInfo, which shows it while the scan request runs.
        mDialog = new LoadingDialog(this);
        getInfo();
        getPayRules();
        getAgreement();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick(R.id.de_login_sign)
    public void sure() {
        String strAmount = mevMoney.getText().toString();
        double amount = cn.rongcloud.guoliao.utils.CommonUtils.parseDouble(strAmount, 0);
        // This runs even when the amount was fixed by the server, so a fixed amount below 0.01 is
        // rejected too.
        if (amount < 0.01) {
            NToast.shortToast(QRTransferActivity.this, "转账最低金额不能小于0.01元");
            return;
        }
        // The rule's maximum is divided by 100 before the comparison, so it is treated as cents
        // while amount is in yuan.
        if (mLimit != null && amount > mLimit.getTransferAccountsMax() / 100) {
            NToast.shortToast(this, "单次转账金额不超过" + mLimit.getTransferAccountsMax() / 100 + "元");
            return;
        }

        Intent intent = new Intent(QRTransferActivity.this, WalletPasswordActivity.class);
        String remark = mevRemark.getText().toString();
        if (remark == null) {
            remark = "";
        }

        // 金额单位换算为分，四舍五入避免浮点误差
        TransferMoneyBean transferMoneyBean = new TransferMoneyBean((int) Math.round(amount * 100), mCode, remark, mUserNo != null ? mUserNo : "");
        // The whole bean goes under the "QR" key. Its cent amount uses rounding: for example, 0.29
        // * 100 evaluates to 28.999999999999996, which rounds to 29 where a plain cast would give
        // 28.
        intent.putExtra("QR", transferMoneyBean);

        // The same request code 9999 is matched in onActivityResult.
        startActivityForResult(intent, 9999);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return that carries data is handled, whatever the result code; a return without data
        // leaves the screen open.
        if (requestCode == 9999) {
            if (data != null) {
                String title = data.getStringExtra(Intent.EXTRA_TEXT);
                // The returned EXTRA_TEXT becomes the dialog's text.
                ToastDialog toastDialog = new ToastDialog(this, title);
                toastDialog.show();
                toastDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // With cancel disabled, the dialog's click, which finishes the activity, is the
                // only way out.
                toastDialog.setCancelable(false);
                toastDialog.setCanceledOnTouchOutside(false);
            }
        }
    }

    private void getInfo() {
        // Skips show() if the dialog is already visible.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
        RxHttpUtils.createApi(ApiService.class)
                .transferScan(mCode)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<TransferScanResponse>(mDialog) {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NLog.i("XHX", "getInfo onError：" + errorCode + " errorMsg:" + errorMsg);
                        NToast.shortToast(QRTransferActivity.this, errorMsg);
                    }

                    @Override
                    protected void onSuccess(TransferScanResponse t) {
                        NLog.i("XHX", "getInfo：" + t);
                        // "000000" is the only success code; any other code shows the server's
                        // message and leaves the payee fields empty.
                        switch (t.getCode()) {
                            case "000000":
                                success(t);
                                break;
                            default:
                                NToast.shortToast(QRTransferActivity.this, t.getMsg());
                                break;
                        }
                    }
                });
    }

    private void success(TransferScanResponse t) {
        TransferScanResponse.DataBean data = t.getData();
        // With no data, the fields keep their current contents and only a toast is shown.
        if (data == null) {
            NToast.shortToast(this, "数据返回错误");
            return;
        }
        mtvNickName.setText(data.getNickName());
        mtvQRRemark.setText(data.getRemark());
        // The server amount is in cents: for example, 1250 becomes 12.5 and is shown as "12.50",
        // and the field is then disabled so it cannot be edited.
        mAmount = data.getAmount() / 100.0;
        if (mAmount > 0) {
            DecimalFormat df = new DecimalFormat("######0.00");
            String result = df.format(mAmount);
            mevMoney.setText(result);
            mevMoney.setEnabled(false);
        } else {
            // No fixed amount, so the keyboard is shown for free entry.
            CommonUtils.showKeyboard(this);
        }

        if (!TextUtils.isEmpty(data.getAvatar())) {
            ImageLoader.getInstance().displayImage(data.getAvatar(), mUserAvateIv, App.getOptions());
        }
        // Read later by sure() when building the transfer.
        mUserNo = data.getUserNo();
    }

    private void getPayRules() {
        RxHttpUtils.createApi(ApiService.class)
                .getPayRules()
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<getPayRulesResponse>() {

                    @Override
                    protected void onSuccess(getPayRulesResponse t) {
                        NLog.i("XHX", "XHX数据LOGINgetPayRules：" + t.toString());
                        switch (t.getCode()) {
                            case "000000":
                                // Only a success code stores the limit; other codes and errors
                                // leave mLimit as it was.
                                mLimit = t.getData();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                    }
                });
    }

    private void getAgreement() {
        RxHttpUtils.createApi(ApiService.class)
                .agreementView("7")
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<String>() {

                    @Override
                    protected void onSuccess(String t) {
                        // The response is HTML and is rendered as styled text.
                        mtvAgreement.setText(Html.fromHtml(t));
                    }

                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                    }
                });
    }

    /**
     * 自定义金额输入过滤，最大9999.99, 保留2位小数
     */
    private final class MoneyInputFilter implements InputFilter {

        /**
         * Matches a whole amount: either a single 0 or digits without a leading zero, then an
         * optional point with up to %s decimals. For example, "05" and "1.234" fail.
         */
        private static final String FORMAT = "^(0|[1-9]\\d*)(\\.\\d{0,%s})?$";

        /**
         * Finds any character that is not a digit or a point.
         */
        private final Pattern SOURCE_PATTERN = Pattern.compile("[^0-9.]");

        /**
         * Fills the format with two allowed decimal places.
         */
        private Pattern mPattern = Pattern.compile(String.format(FORMAT, "2"));

        /**
         * The upper bound is checked against the full candidate text, not the inserted part.
         */
        private double maxValue = 9999.99;

        /**
         * 1.首次输入就是"." 处理为"0." 2.只能是数字或者.
         *
         * @param source  要添加的字符串
         * @param start   开始位置
         * @param end     结束位置
         * @param dest    原来的字符串(键盘可以输入的类型，非全中文)
         * @param dstart  要替换或插入的开始位置
         * @param dend    要替换或插入的结束位置
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // 删除操作，不做处理
            if (TextUtils.isEmpty(source)) {
                return null;

            }

            // 非数字 ，返回空字符串，不能输入非数字符号
            Matcher matcher = SOURCE_PATTERN.matcher(source);
            // A paste with even one bad character is rejected whole.
            if (matcher.find()) {
                return "";

            }

            // Builds the text as it would look after this edit, so the pattern sees the whole
            // value.
            SpannableStringBuilder builder = new SpannableStringBuilder(dest);
            builder.replace(dstart, dend, source, start, end);

            Matcher amountMatcher = mPattern.matcher(builder);
            // For example, "12.3" plus "4" gives "12.34" and is accepted, while "10000" matches
            // the pattern but exceeds 9999.99 and is dropped.
            if (amountMatcher.find()) {
                if (Double.parseDouble(amountMatcher.group()) > maxValue) {
                    return "";
                }
                return source;

            } else { // 当输入为小数开始时，将返回""

                // A lone "." in an empty field is the only mismatch that is rescued, and it
                // becomes "0."; other mismatches such as "12.345" are dropped.
                if (builder.toString().equals(".") && mevMoney.length() == 0) {
                    return "0.";
                }
                return "";
            }
        }
    }
}
