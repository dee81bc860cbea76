/*
 * Shows the recharge screen for the bank card passed in the "bean" extra, with a three-column grid
 * of preset amounts, an amount field, and agreement text and limits loaded from the server.
 * Tapping a preset only fills the field; the field's text watcher then marks the matching preset
 * through index, so the typed text decides the highlight. getPayRules sets the minimum amount, and
 * the recharge button checks against it before it opens WalletPasswordActivity with the amount in
 * cents and closes this screen.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.BankCardBean;
import cn.rongcloud.guoliao.bean.RechargeBean;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.getPayRulesResponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.ui.widget.CustomClickListener;
import cn.rongcloud.guoliao.utils.CommonUtils;
import cn.rongcloud.guoliao.utils.Config;

import com.fingerth.commonadapter.recycleradapter.CommonRecyclerAdapter;
import com.fingerth.commonadapter.recycleradapter.Holder;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imageloader.core.ImageLoader;

import java.util.ArrayList;

public class RechargeActivity extends BaseActivity {
    private CircleImageView mLeftBankIv;
    private TextView mCardNameTv;
    private TextView mCardNumberTv;
    private TextView mTipsChongzhiTv;
    private RecyclerView recyclerView;
    private EditText mChongzhiQianTv;
    private TextView mWarningTv;
    private Button mChongzhiBt;
    private TextView chongzhi_tv;
    private BankCardBean bankCardBean;
    private TextView chongzhijine_tv;

    /**
     * Position of the highlighted preset, or -1 for none; only the amount field's text watcher
     * changes it.
     */
    private int index = -1;
    CommonRecyclerAdapter commonRecyclerAdapter;
    ArrayList<RechargeBean> rechargeBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // The cast requires Config.getAllRechargeList to return an ArrayList; any other List type
        // throws ClassCastException here.
        rechargeBeans = (ArrayList<RechargeBean>) Config.getAllRechargeList();
        // initView reads this card right away, so the screen must be started with a "bean" extra.
        bankCardBean = getIntent().getParcelableExtra("bean");
        setTitle("充值");
        initView();
        getAgreenView();
        getPayRules();
    }

    private void initView() {
        chongzhijine_tv = findViewById(R.id.chongzhijine_tv);
        chongzhi_tv = findViewById(R.id.chongzhi_tv);
        mLeftBankIv = findViewById(R.id.left_bank_iv);
        mCardNameTv = findViewById(R.id.card_name_tv);
        mCardNumberTv = findViewById(R.id.card_number_tv);
        mTipsChongzhiTv = findViewById(R.id.tips_chongzhi_tv);
        recyclerView = findViewById(R.id.rv);
        mChongzhiQianTv = findViewById(R.id.chongzhi_qian_tv);
        mWarningTv = findViewById(R.id.warning_tv);
        mChongzhiBt = findViewById(R.id.chongzhi_bt);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Shows the last four characters of the card number, for example "6222021234" gives
        // "尾号1234"; a number shorter than four characters makes substring throw.
        mCardNumberTv.setText("尾号" + bankCardBean.getCardNo().substring(bankCardBean.getCardNo().length() - 4, bankCardBean.getCardNo().length()));
        mCardNameTv.setText(bankCardBean.getBankName());
        ImageLoader.getInstance().displayImage(bankCardBean.getBankIcon(), mLeftBankIv, App.getOptionsBank());
        recyclerView.setAdapter(commonRecyclerAdapter = new CommonRecyclerAdapter<RechargeBean>(RechargeActivity.this, rechargeBeans) {
            @Override
            public void onBind(Holder holder, final int position, final RechargeBean data) {
                holder.setText(R.id.show_tv, data.getAmount() + data.getUnit());
                TextView tv = (TextView) holder.getView(R.id.show_tv);
                // Highlighted cells get the filled background and white text; all others get the
                // outline style.
                if (position == index) {
                    tv.setBackgroundResource(R.drawable.chongzhi_dens_bg);
                    tv.setTextColor(getResources().getColor(R.color.white));
                } else {
                    tv.setBackgroundResource(R.drawable.chongzhi_end_bg);
                    tv.setTextColor(getResources().getColor(R.color.de_actionbar_bg));
                }

                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Writes the amount's string form, the same form the text watcher compares
                        // against, so the tapped preset becomes highlighted.
                        mChongzhiQianTv.setText(data.getAmount() + "");
                    }
                });
            }

            @Override
            public int setLayoutId(int i) {
                return R.layout.layout_chongzhi_item;
            }
        });

        mChongzhiQianTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Compares the trimmed text exactly with the amount's string form; the first
                // matching preset wins, and with none matching no preset is highlighted.
                if (rechargeBeans != null) {
                    for (int i = 0; i < rechargeBeans.size(); i++) {
                        if (s.toString().trim().equals(rechargeBeans.get(i).getAmount() + "")) {
                            index = i;
                            commonRecyclerAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
                index = -1;
                commonRecyclerAdapter.notifyDataSetChanged();
            }
        });
        mChongzhiBt.setOnClickListener(new CustomClickListener() {

            @Override
            public void onSingleClick(View view) {
                // Checked in order: empty, then below the minimum. OnceMin stays 0 until
                // getPayRules succeeds, so before that any non-negative amount passes. Text that
                // is no number, such as ".", counts as 0.
                if (TextUtils.isEmpty(mChongzhiQianTv.getText().toString().trim())) {
                    NToast.shortToast(RechargeActivity.this, "充值金额不能为空！");
                } else if (CommonUtils.parseDouble(mChongzhiQianTv.getText().toString().trim(), 0) < OnceMin) {//判断充值额度
                    NToast.shortToast(RechargeActivity.this, String.format("充值额度不能低于%.2f元！", OnceMin));
                } else {
                    // The password screen receives the card and the amount; this screen then
                    // finishes, so going back does not return here.
                    Intent intent = new Intent(RechargeActivity.this, WalletPasswordActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", WalletPasswordActivity.VERIFY_BANK_CARD_PASSWORD);
                    // Yuan to cents, for example "50.5" -> 5050, rounded to the nearest cent.
                    bundle.putInt("amount", (int) Math.round(CommonUtils.parseDouble(mChongzhiQianTv.getText().toString().trim(), 0) * 100));//金额换算为分
                    intent.putExtra("bean", bankCardBean);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Loads agreement "3" as HTML into chongzhi_tv; on error only the loading dialog is dismissed
     * and the text stays as in the layout.
     */
    private void getAgreenView() {
        RxHttpUtils.createApi(ApiService.class)
                .agreementView("3")
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<String>() {
                    @Override
                    protected void onError(int code, String message) {
                        LoadDialog.dismiss(RechargeActivity.this.mContext);
                    }

                    @Override
                    protected void onSuccess(String agreementHtml) {
                        NLog.i("XHX", "XHX数据LOGIN：" + agreementHtml.toString());
                        chongzhi_tv.setText(Html.fromHtml(agreementHtml));
                    }
                });
    }

    /**
     * 获取充值时的相关规则
     */
    float OnceMin = 0;

    /**
     * Only response code "000000" updates the limit texts and OnceMin; any other code leaves them
     * unchanged, and the loading dialog is dismissed either way.
     */
    private void getPayRules() {
        RxHttpUtils.createApi(ApiService.class)
                .getPayRules()
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<getPayRulesResponse>() {
                    @Override
                    protected void onError(int code, String message) {
                        LoadDialog.dismiss(RechargeActivity.this.mContext);
                    }

                    @Override
                    protected void onSuccess(getPayRulesResponse response) {
                        NLog.i("XHX", "XHX数据LOGIN" + "getPayRules：" + response.toString());
                        switch (response.getCode()) {
                            case "000000":
                                //SUCCESS
                                mTipsChongzhiTv.setText(String.format("单笔限额%.2f，每日限额%.2f", response.getData().getRechargeOnceLimit() / 100.0, response.getData().getRechargeDayLimit() / 100.0));
                                chongzhijine_tv.setText(String.format("充值金额≥%.2f元", response.getData().getRechargeOnceMin() / 100.0));
                                // For example a minimum of 1000 cents gives OnceMin = 10.0, used
                                // by the recharge button's check.
                                OnceMin = (float) (response.getData().getRechargeOnceMin() / 100.0);
                                break;
                            default:
                                break;
                        }
                        LoadDialog.dismiss(RechargeActivity.this.mContext);
                    }
                });

    }

    /**
     * Only passes the result on to the superclass; this screen handles no results itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
