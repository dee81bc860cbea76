/*
 * Shows a full-width dialog at the bottom of the screen that lists the user's bank cards so one
 * can be picked for recharging or withdrawing. onCreate sets up the window, views and
 * mode-dependent text. It then attaches an adapter over bankCardTypeBeanList and finally calls
 * getCardList. That call fetches cards from the API, shows them and caches them as JSON under
 * "card_list_cache"; on error it shows the cached list instead. Picking a card opens
 * RechargeActivity or WithdrawActivity with the card as the "bean" extra, and the new-card button
 * opens BindBankListActivity; each of these actions dismisses the dialog.
 */
package cn.rongcloud.guoliao.server.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.BankCardBean;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.CardListResonse;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.ui.activity.me.BindBankListActivity;
import cn.rongcloud.guoliao.ui.activity.me.RechargeActivity;
import cn.rongcloud.guoliao.ui.activity.me.WithdrawActivity;
import cn.rongcloud.guoliao.ui.widget.CustomClickListener;
import cn.rongcloud.guoliao.utils.GsonUtils;

import com.fingerth.commonadapter.baseadapter.CommonAdapter;
import com.fingerth.commonadapter.baseadapter.ViewHolder;
import com.google.gson.Gson;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import de.hdodenhof.circleimageview.CircleImageView;
import io.rong.imageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RechargeDialog extends Dialog implements View.OnClickListener {
    private TextView mTitleTv;
    private TextView mShowDesTv;
    private ImageView mColseIv;
    private ListView mShowItemLv;
    private Button mFromNewCardBt;
    private Context mContext;
    /**
     * Only the two-argument constructor changes this, so the other constructors always produce a
     * dialog in recharge mode.
     */
    boolean mIsRecharge = true;
    /**
     * The item click handler reads this list by position, so after every reassignment the adapter
     * is given the same list through setRefresh to keep rows and indices in step.
     */
    ArrayList<BankCardBean> bankCardTypeBeanList = new ArrayList<>();
    /**
     * 充值 和提现
     *
     * @param isRecharge true:充值; false:提现
     */
    public RechargeDialog(Context context, boolean isRecharge) {
        super(context, R.style.dialogFullscreen);
        mContext = context;
        mIsRecharge = isRecharge;
    }

    public RechargeDialog(Context context) {
        super(context, R.style.dialogFullscreen);
        mContext = context;
    }

    public RechargeDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_recharge);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Assigning flags outright replaces any flags already on the window, leaving only
        // dim-behind; 0.5 dims what is behind the dialog by half.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        // Called after setAttributes so the dialog spans the screen width while its height wraps
        // the card list.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mTitleTv = findViewById(R.id.title_tv);
        mShowDesTv = findViewById(R.id.show_des_tv);
        mColseIv = findViewById(R.id.colse_iv);
        mShowItemLv = findViewById(R.id.show_item_lv);
        mFromNewCardBt = findViewById(R.id.from_new_card_bt);
        mColseIv.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                dismiss();
            }
        });
        mFromNewCardBt.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // 跳转 到添加 银行卡
                Intent intent = new Intent(mContext, BindBankListActivity.class);
                mContext.startActivity(intent);
                dismiss();
            }
        });
        if (mIsRecharge) {
            // 充值
            mTitleTv.setText("请选择充值方式");
            mShowDesTv.setVisibility(View.GONE);
            mFromNewCardBt.setText("使用新卡充值");
        } else {
            // 提现
            mTitleTv.setText("请选择到账方式");
            mShowDesTv.setVisibility(View.VISIBLE);
            mFromNewCardBt.setText("使用新卡提现");
        }
        // The adapter is stored in commonAdapter here, before getCardList runs, because both
        // network callbacks call setRefresh on it.
        mShowItemLv.setAdapter(commonAdapter = new CommonAdapter<BankCardBean>(mContext, bankCardTypeBeanList, R.layout.layout_item_bank) {
            @Override
            public void convert(ViewHolder holder, BankCardBean bean) {
                // Shows only the last four characters of the card number, e.g. "6222021234567890"
                // gives "银行卡：(7890)".
                holder.setText(R.id.card_name_tv, "银行卡：" + "(" + bean.getCardNo().substring(bean.getCardNo().length() - 4, bean.getCardNo().length()) + ")");
                CircleImageView view = holder.getView(R.id.card_iv);
                ImageLoader.getInstance().displayImage(bean.getBankIcon(), view, App.getOptionsBank());
            }
        });
        mShowItemLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                if (mIsRecharge) {
                    // 充值
                    intent = new Intent(mContext, RechargeActivity.class);
                } else {
                    // 提现
                    intent = new Intent(mContext, WithdrawActivity.class);
                }
                // The position indexes the list currently held in bankCardTypeBeanList, which is
                // the one last passed to the adapter.
                intent.putExtra("bean", bankCardTypeBeanList.get(position));
                mContext.startActivity(intent);
                dismiss();
            }
        });
        // Runs last so the adapter and listeners exist before any response can arrive.
        getCardList();
    }

    @Override
    public void onClick(View v) {

    }

    // 触摸对话框时直接关闭
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true marks the touch as consumed after dismissing.
        dismiss();// 直接消
        return true;
    }

    /**
     * Stays null until onCreate creates the adapter.
     */
    CommonAdapter commonAdapter;

    /**
     * Fetches the card list on the schedulers chosen by Transformer.switchSchedulers and updates
     * the list when the result arrives.
     */
    private void getCardList() {
        RxHttpUtils.createApi(ApiService.class)
                .cardList()
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CardListResonse>() {
                    @Override
                    protected void onError(int errorCode, String message) {
                        NToast.shortToast(mContext, message);
                        // Falls back to the list saved by the last successful fetch; any failure
                        // reading or parsing it is caught, and the list already shown stays as it
                        // was.
                        try {
                            String beanListJson = App.getString("card_list_cache", "");
                            List<BankCardBean> cachedCards = GsonUtils.getListFromJSON(beanListJson, BankCardBean.class);
                            bankCardTypeBeanList = new ArrayList<>(cachedCards);
                            commonAdapter.setRefresh(bankCardTypeBeanList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onSuccess(CardListResonse resonse) {
                        String code = resonse.getCode();
                        switch (code) {
                            case "000000":
                                // A null or empty result keeps the previous list, but the adapter
                                // is still refreshed and the cache is still overwritten with the
                                // response data.
                                if (resonse.getData() != null && resonse.getData().size() > 0) {
                                    bankCardTypeBeanList = (ArrayList<BankCardBean>) resonse.getData();
                                }
                                commonAdapter.setRefresh(bankCardTypeBeanList);
                                App.saveString("card_list_cache", new Gson().toJson(resonse.getData()));
                                break;
                            default:
                                // For any code other than "000000" only the server message is
                                // shown; the list and cache are left unchanged.
                                NToast.shortToast(mContext, resonse.getMsg().toString());
                                break;
                        }
                    }
                });
    }

}
