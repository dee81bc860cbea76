/*
 * Lists the user's bound bank cards followed by an add-card row, reloading them from the server on
 * each resume and falling back to a cached copy when the request fails. bankCardTypeBeanList is
 * the shared state: getCardList replaces it, and appendAddCardRow adds a marker entry with
 * cardTypeLoc -1 and hands the list to the adapter. onBind draws that marker as the add-card panel
 * with the tip text and all other entries as masked cards. getAgreenView loads that tip into
 * addCardTip and caches it. A RESULT_OK from the add-card flow closes this screen with RESULT_OK.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.BankCardBean;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.CardListResonse;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.BottomUnBindBankDialog;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.utils.GsonUtils;

import com.fingerth.commonadapter.recycleradapter.CommonRecyclerAdapter;
import com.fingerth.commonadapter.recycleradapter.Holder;
import com.google.gson.Gson;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import io.rong.imageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BindBankListActivity extends BaseActivity {

    CommonRecyclerAdapter commonRecyclerAdapter;
    /**
     * Holds the cards followed by one add-card marker; getCardList replaces the whole list, so
     * showDialogSelect always reads the latest one.
     */
    ArrayList<BankCardBean> bankCardTypeBeanList = new ArrayList<>();
    private RecyclerView recyclerView;
    private BottomUnBindBankDialog dialog;
    /**
     * Default tip shown until getAgreenView replaces it; it is rendered through Html.fromHtml, so
     * each <br> becomes a line break.
     */
    private String addCardTip = "温馨提示：<br>1.首次绑定银行卡前，需进行实名认证。<br>2.每个尤信账号仅可绑定3张同名银行卡。<br>3.预留手机号是您在银行开户时的手机号。";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_bank_list);
        setTitle("银行卡");
        initView();
        // The tip is fetched once per creation, while the card list is fetched on every resume.
        getAgreenView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getCardList();
    }


    /**
     * Must run once per fresh list, because a second call on the same list would add a second
     * marker row. Every caller replaces or clears the list first. For example, 2 cards from the
     * server become 3 rows: the cards at 0 and 1, and the add panel at 2.
     */
    private void appendAddCardRow() {
        BankCardBean addCardRow = new BankCardBean();
        addCardRow.setCardTypeLoc(-1);
        bankCardTypeBeanList.add(addCardRow);
        commonRecyclerAdapter.addDatas(bankCardTypeBeanList);

    }

    private void initView() {
        recyclerView = findViewById(R.id.rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(commonRecyclerAdapter = new CommonRecyclerAdapter<BankCardBean>(this, bankCardTypeBeanList) {
            @Override
            public int setLayoutId(int type) {
                return R.layout.item_list_bank;
            }


            @Override
            public void onBind(Holder holder, int realPosition, BankCardBean data) {
                // cardTypeLoc -1 identifies the marker added by appendAddCardRow; every other
                // entry is a real card.
                if (data.getCardTypeLoc() == -1) {
                    holder.getView(R.id.show_card_ry).setVisibility(View.GONE);
                    holder.getView(R.id.show_add_ly).setVisibility(View.VISIBLE);
                    ((TextView) holder.getView(R.id.show_toasss_tv)).setText(Html.fromHtml(addCardTip));
                    // The icon and the text below both start the same add-card flow through
                    // initToAddCard.
                    holder.getView(R.id.add_bank_iv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initToAddCard();
                        }
                    });
                    holder.getView(R.id.add_bank_tv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initToAddCard();
                        }
                    });
                    // This opens SelectBankTypeActivity without the is_add flag and not for a
                    // result, so its outcome never reaches onActivityResult.
                    holder.getView(R.id.to_bank_type).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            skipIntent(BindBankListActivity.this, SelectBankTypeActivity.class);
                        }
                    });
                } else {
                    holder.getView(R.id.unbind_tv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // realPosition indexes bankCardTypeBeanList in showDialogSelect, so
                            // that field must keep the same order as the adapter rows.
                            showDialogSelect(realPosition);
                        }
                    });
                    holder.getView(R.id.show_card_ry).setVisibility(View.VISIBLE);
                    holder.getView(R.id.show_add_ly).setVisibility(View.GONE);
                    String cardNo = data.getCardNo();
                    // The whole card number except its last 4 characters is replaced by a fixed
                    // mask. For example, a 16-digit number ending in 5678 is shown as "**** ****
                    // ****5678". cardNo must be non-null and at least 4 characters long for
                    // substring to succeed.
                    String maskedCardNo = cardNo.replace(cardNo.substring(0, cardNo.length() - 4), "**** **** ****");
                    holder.setText(R.id.title_tv, maskedCardNo);
                    ImageView show_bank_img = (ImageView) holder.getView(R.id.show_bank_img);
                    // The bank cover URL is loaded as given, using App's bank-specific display
                    // options.
                    ImageLoader.getInstance().displayImage(data.getBankCover(), show_bank_img, App.getOptionsBank());
                }
            }

        });


    }

    /**
     * The is_add flag and request code 200 mark this launch; onActivityResult checks for the same
     * code.
     */
    private void initToAddCard() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_add", true);
        skipIntentForResult(this, bundle, SelectBankTypeActivity.class, 200);
    }

    public void showDialogSelect(int realPosition) {
        // Any dialog already open is dismissed first, so at most one unbind dialog shows at a
        // time.
        if (dialog != null && dialog.isShowing()) {

            dialog.dismiss();
        }
        // realPosition comes from the adapter row and indexes bankCardTypeBeanList to find the
        // card id to unbind.
        dialog = new BottomUnBindBankDialog(BindBankListActivity.this, bankCardTypeBeanList.get(realPosition).getId());
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful add closes this list and reports RESULT_OK to its own caller instead of
        // reloading the cards.
        if (resultCode == RESULT_OK && requestCode == 200) {
            setResult(RESULT_OK);
            BindBankListActivity.this.finish();
        }
    }


    private void getCardList() {
        RxHttpUtils.createApi(ApiService.class).cardList()
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CardListResonse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NToast.shortToast(BindBankListActivity.this, errorMsg);
                        try {
                            // Reads the JSON that onSuccess stores under the same key. Any
                            // exception while parsing or copying is caught, and the list then
                            // keeps its previous contents.
                            String bankListCacheString = App.getString("card_list_cache", "");
                            List<BankCardBean> bankListCache = GsonUtils.getListFromJSON(bankListCacheString, BankCardBean.class);
                            bankCardTypeBeanList = new ArrayList<>(bankListCache);
                            appendAddCardRow();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onSuccess(CardListResonse data) {
                        String code = data.getCode();
                        switch (code) {
                            case "000000":
                                // Null or empty data clears the list, so only the add-card row is
                                // shown.
                                if (data.getData() != null && data.getData().size() > 0) {
                                    bankCardTypeBeanList = (ArrayList<BankCardBean>) data.getData();
                                } else {
                                    bankCardTypeBeanList.clear();
                                }
                                // The cache is written on every successful load, including an
                                // empty one, so the offline fallback reflects the last successful
                                // result.
                                App.saveString("card_list_cache", new Gson().toJson(data.getData()));
                                appendAddCardRow();
                                break;
                            // Any other code leaves the list unchanged and shows no message.
                            default:
                        }
                    }
                });
    }

    private void getAgreenView() {
        RxHttpUtils.createApi(ApiService.class).agreementView("6")
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<String>() {

                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        LoadDialog.dismiss(mContext);
                        // On failure the tip falls back to the last cached copy;
                        // notifyDataSetChanged redraws the add-card row with it.
                        addCardTip = App.getString("card_list_agreement_cache", "");
                        commonRecyclerAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onSuccess(String data) {
                        // The server text is stored as the tip and later rendered as HTML, then
                        // cached for the failure path.
                        addCardTip = data;
                        commonRecyclerAdapter.notifyDataSetChanged();
                        App.saveString("card_list_agreement_cache", data);
                    }
                });
    }
}
