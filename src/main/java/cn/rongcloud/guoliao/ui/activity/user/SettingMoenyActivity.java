/*
 * Edits a transfer amount and remark and returns them to the caller as the activity result, using
 * Intent.EXTRA_TITLE for the amount (a double) and Intent.EXTRA_TEXT for the remark, the same keys
 * it reads on start. While the user types, MoneyInputFilter allows only decimal numbers with at
 * most two decimals and at most 9999.99. In parallel, getPayRules loads the per-transfer maximum
 * into mLimit and getAgreement fills the agreement text. sure() checks the amount against a 0.01
 * minimum and, once mLimit has loaded, against that maximum.
 */
package cn.rongcloud.guoliao.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.getPayRulesResponse;
import cn.rongcloud.guoliao.server.utils.CommonUtils;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;

import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingMoenyActivity extends BaseActivity {
    private final static String TAG = SettingMoenyActivity.class.getName();
    @BindView(R.id.evMoney)
    EditText mevMoney;
    @BindView(R.id.evRemark)
    EditText mevRemark;
    @BindView(R.id.de_login_sign)
    Button mbtnSure;
    @BindView(R.id.tvAgreement)
    TextView mtvAgreement;

    /**
     * Stays null until getPayRules gets a success response; while null, sure() skips the maximum
     * check.
     */
    private getPayRulesResponse.DataBean mLimit;
    private double mAmount;//设置的转账金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //软键盘始终显示
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        setContentView(R.layout.activity_setting_money);
        ButterKnife.bind(this);
        setTitle("设置金额");

        Intent intent = getIntent();

        // The amount defaults to 0 when the extra is absent, and prefilling happens only at 0.01
        // or above, so 0 leaves the field empty. For example 12.5 is shown as "12.5".
        double amount = intent.getDoubleExtra(Intent.EXTRA_TITLE, 0);
        NLog.d(TAG, "amount:" + amount);
        if (amount >= 0.01d) {
            mevMoney.setText("" + amount);
            mevMoney.setSelection(mevMoney.length());
        }

        String remark = intent.getStringExtra(Intent.EXTRA_TEXT);
        NLog.d(TAG, "remark:" + remark);
        if (!TextUtils.isEmpty(remark)) {
            mevRemark.setText(remark);
        }

        //限制输入金额
        mevMoney.setFilters(new InputFilter[]{new MoneyInputFilter()});


        CommonUtils.showKeyboard(this);//弹出软键盘
        getPayRules();
        getAgreement();


    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @OnClick(R.id.de_login_sign)
    public void sure() {


        // An empty or unparsable field throws, and the catch leaves amount at 0, which the minimum
        // check below then rejects.
        double amount = 0;
        try {
            amount = Double.parseDouble(mevMoney.getText().toString());
        } catch (Exception e) {
            //do nothing
        }
        //转账最低金额1分不能小于0.01元
        if (amount < 0.01d) {
            NToast.shortToast(this, "转账最低金额不能小于0.01元");
            return;
        }

        //单次转账金额不能大于
        if (mLimit != null) {
            // The maximum from the rules is divided by 100 to compare in yuan. For example a
            // maximum of 500000 allows up to 5000, so 5000.01 is rejected.
            if (amount > mLimit.getTransferAccountsMax() / 100L) {
                NToast.shortToast(this, "单次转账金额不超过" + mLimit.getTransferAccountsMax() / 100L + "元");
                return;
            }

        }

        // The amount goes back as a double under EXTRA_TITLE and the remark as text under
        // EXTRA_TEXT, matching the keys read in onCreate.
        Intent i = new Intent();
        i.putExtra(Intent.EXTRA_TITLE, amount);
        i.putExtra(Intent.EXTRA_TEXT, mevRemark.getText().toString());
        this.setResult(RESULT_OK, i);
        finish();

    }

    private void getAgreement() {

        // Renders the returned string as HTML in the agreement view. Errors are ignored, so the
        // view keeps its layout text.
        RxHttpUtils.createApi(ApiService.class)
                .agreementView("7")
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<String>() {

                    @Override
                    protected void onSuccess(String s) {

                        mtvAgreement.setText(Html.fromHtml(s));

                    }

                    @Override
                    protected void onError(int errorCode, String errorMsg) {

                    }
                });

    }

    /**
     * Only the success code stores the limits; other codes and network errors leave mLimit null.
     */
    private void getPayRules() {

        RxHttpUtils.createApi(ApiService.class)
                .getPayRules()
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<getPayRulesResponse>() {
                    @Override
                    protected void onSuccess(getPayRulesResponse response) {

                        NLog.i("XHX", "XHX数据LOGINgetPayRules：" + response.toString());

                        String code = response.getCode();
                        switch (code) {
                            case "000000": {
                                mLimit = response.getData();
                            }
                            break;
                        }
                    }

                    @Override
                    protected void onError(int errorCode, String errorMsg) {

                    }
                });


    }

    /**
     * 输入金额限制
     */
    private final class MoneyInputFilter implements InputFilter {
        /**
         * Anchored pattern: either 0 or digits without a leading zero, optionally followed by a
         * point and up to the given number of decimals. "0.5" and "12." match, while "05" and
         * "1.234" do not.
         */
        private static final String FORMAT = "^(0|[1-9]\\d*)(\\.\\d{0,%s})?$";
        //限制小数点的位数
        private static final int DECIMAL_DIGITS = 2;
        //非数字和小数点
        private final Pattern SOURCE_PATTERN = Pattern.compile("[^0-9.]");
        private Pattern mPattern;
        //限制最大输入金额
        private double maxValue = 9999.99d;

        public MoneyInputFilter() {
            // With DECIMAL_DIGITS of 2 the pattern allows at most two decimals.
            mPattern = Pattern.compile(String.format(FORMAT, DECIMAL_DIGITS + ""));
        }

        @Override
        public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned dest, int destStart, int destEnd) {


            // Deletions arrive with an empty source. Returning null keeps the change as it is, so
            // deleting is never blocked.
            if (TextUtils.isEmpty(source)) return null;
            //不允许用户输入非数字字符
            if (SOURCE_PATTERN.matcher(source).find()) {
                // Returning "" drops the whole inserted text, for example a pasted "1a".
                return "";

            }

            //拼出插入后的完整字符串再做匹配
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(dest);
            // Builds the text as it would look after the edit. Example: dest "12.3" with "4"
            // inserted at the end gives "12.34", which matches and is kept.
            stringBuilder.replace(destStart, destEnd, source, sourceStart, sourceEnd);

            Matcher matcher = mPattern.matcher(stringBuilder);
            if (matcher.find()) {
                final String matchString = matcher.group();
                NLog.d(TAG, "匹配到的字符串=%s", matchString);
                double value = Double.parseDouble(matchString);
                // Example: "9999.99" is accepted, but typing another "9" before the point gives
                // "99999.99", which is over the limit and rejected.
                if (value > maxValue) {
                    return "";
                } else {
                    return source;

                }

            } else {
                NLog.d(TAG, "不匹配的字符串=%s", stringBuilder.toString());
                // A lone "." typed into the empty field is turned into "0." so the text still
                // matches the pattern; any other mismatch, such as a third decimal, is rejected.
                if (stringBuilder.toString().equals(".") && mevMoney.length() == 0) {
                    return "0.";
                } else {
                    return "";
                }
            }
        }
    }
}
