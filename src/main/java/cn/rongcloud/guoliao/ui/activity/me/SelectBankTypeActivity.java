/*
 * Shows the supported banks in a two-column grid loaded from the bank-list API, each cell with the
 * bank name and a circular icon. onCreate reads the is_add extra, builds the grid with an
 * initially empty adapter, then starts the request; a successful response replaces the list field
 * and hands the fetched items to the adapter. When is_add is true, tapping a bank opens
 * InputBankInfoActivity for a result, passing the chosen bean. An OK result from that screen
 * closes this one as well, so the user returns past the bank picker.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.BankCardTypeBean;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.BankListReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.utils.SavePicUtils;

import com.fingerth.commonadapter.recycleradapter.CommonRecyclerAdapter;
import com.fingerth.commonadapter.recycleradapter.Holder;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imageloader.core.ImageLoader;

import java.util.ArrayList;

public class SelectBankTypeActivity extends BaseActivity {
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bank_type);
        // Defaults to false when the extra is absent, and then item taps do nothing.
        is_add = getIntent().getBooleanExtra("is_add", false);
        setTitle("支持银行");
        initView();
        bankList();
    }
    boolean is_add;
    /**
     * Starts empty so the adapter can be built before any data arrives. The click handler reads
     * whatever list this field holds at tap time, so after a load, tap positions index into the
     * fetched list.
     */
    ArrayList<BankCardTypeBean> bankCardTypeBeanList = new ArrayList<>();

    private void bankList() {
        RxHttpUtils.createApi(ApiService.class)
                .bankList()
                .compose(Transformer.<BankListReponse>switchSchedulers())
                .subscribe(new CommonObserver<BankListReponse>() {

                    @Override
                    protected void onSuccess(BankListReponse bankListReponse) {
                        NLog.i("XHX", "XHX数据LOGIN：" +  bankListReponse);

                        String code = bankListReponse.getCode();
                        // Only code 000000 with non-null data updates the list; any other code,
                        // and a null payload, leave the grid as it was.
                        switch (code) {
                            case "000000":
                                if (bankListReponse.getData() != null) {
                                    // The cast assumes getData returns an ArrayList. The field is
                                    // replaced rather than filled, so the adapter, which was built
                                    // with the earlier list, gets the items only through
                                    // initAdapter.
                                    bankCardTypeBeanList = (ArrayList<BankCardTypeBean>) bankListReponse.getData();
                                    initAdapter();
                                }
                                break;
                        }
                    }

                    @Override
                    protected void onError(int code, String errorMsg) {

                    }

                });
    }

    CommonRecyclerAdapter commonRecyclerAdapter;

    private void initView() {
        recyclerView = findViewById(R.id.rv);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        commonRecyclerAdapter = new CommonRecyclerAdapter<BankCardTypeBean>(this, bankCardTypeBeanList) {
            @Override
            public int setLayoutId(int viewType) {
                return R.layout.item_selected_bank;
            }

            @Override
            public void onBind(Holder holder, int position, BankCardTypeBean item) {
                holder.setText(R.id.title_tv, item.getBankName());
                CircleImageView circleImageView = (CircleImageView) holder.getView(R.id.iv_selected_friends);
                // The stored icon value goes through SavePicUtils.getImageUrlNew to become a
                // loadable URL, and is shown with the app-wide display options.
                ImageLoader.getInstance().displayImage(SavePicUtils.getImageUrlNew(item.getBankIcon()),circleImageView, App.getOptions());
            }
        };
        recyclerView.setAdapter(commonRecyclerAdapter);

        commonRecyclerAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object o) {
                //回调添加
                if (is_add) {
                    Bundle b = new Bundle();
                    b.putParcelable("bean", bankCardTypeBeanList.get(position));
                    // Request code 200 must match the check in onActivityResult.
                    skipIntentForResult(SelectBankTypeActivity.this, b, InputBankInfoActivity.class, 200);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions are needed: a cancelled input screen leaves the picker open for another
        // choice.
        if (resultCode == RESULT_OK && requestCode == 200) {
            finish();
        }
    }

    private void initAdapter() {
        commonRecyclerAdapter.addDatas(bankCardTypeBeanList);
    }

}
