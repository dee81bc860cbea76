/*
 * Help center screen that fetches the question list once on creation and opens a tapped question
 * as a web page. initView binds the RecyclerView, initDate installs the adapter and click listener
 * over helpItems, and getHelpList then replaces helpItems with the server list and passes it to
 * the adapter. Each row shows its question, and only the first row shows the top header.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.HelerListReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;

import com.fingerth.commonadapter.recycleradapter.CommonRecyclerAdapter;
import com.fingerth.commonadapter.recycleradapter.Holder;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import java.util.ArrayList;

public class CommonProblemActivity extends BaseActivity {

    CommonRecyclerAdapter commonRecyclerAdapter;
    /**
     * Starts empty and is replaced by the server list; the click handler indexes it by row
     * position.
     */
    ArrayList<HelerListReponse.DataBean> helpItems = new ArrayList<>();
    int index = -1;
    private RecyclerView mRv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_problem);
        setTitle("帮助中心");
        initView();
        // Must run before getHelpList, because the response handler calls addDatas on the adapter
        // that initDate creates.
        initDate();
        getHelpList();
    }

    private void getHelpList() {

        RxHttpUtils
                .createApi(ApiService.class)
                .getHelperList()
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<HelerListReponse>() {

                    // Request errors are ignored, so the list simply stays empty with no message.
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                    }

                    @Override
                    protected void onSuccess(HelerListReponse data) {
                        LoadDialog.dismiss(mContext);
                        NLog.i("XHX", "XHX数据LOGIN：" + data.toString());
                        String code = data.getCode();
                        // Only "000000" fills the list; any other code shows the server message
                        // and leaves the list empty.
                        switch (code) {
                            case "000000":
                                // The click handler reads helpItems, so it is replaced with the
                                // server list to keep row positions and items aligned.
                                helpItems = (ArrayList<HelerListReponse.DataBean>) data.getData();
                                commonRecyclerAdapter.addDatas(helpItems);
                                break;
                            default:
                                NToast.shortToast(mContext, data.getMsg());
                        }
                    }
                });
    }

    private void initDate() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRv.setLayoutManager(linearLayoutManager);
        mRv.setAdapter(commonRecyclerAdapter = new CommonRecyclerAdapter<HelerListReponse.DataBean>(this, helpItems) {
            @Override
            public int setLayoutId(int type) {
                return R.layout.item_common_problem;
            }


            @Override
            public void onBind(Holder holder, int position, HelerListReponse.DataBean data) {
                // The header is set both ways because RecyclerView reuses row views, and a reused
                // first-row view would otherwise keep its header when it moves to a later row.
                if (position == 0) {
                    holder.getView(R.id.title_tv_top).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.title_tv_top).setVisibility(View.GONE);
                }
                // The breviary view is hidden on every row, although its text is still set.
                holder.getView(R.id.title_tv1).setVisibility(View.GONE);
                holder.setText(R.id.title_tv1, data.getBreviary());
                holder.setText(R.id.title_tv, data.getQuestion());
            }

        });
        commonRecyclerAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                // The page address is a fixed prefix plus the item id, and the question text is
                // passed along with it; position indexes helpItems, which matches the adapter
                // rows.
                toBrowserloc("https://help.example/chat/helper/view/" + helpItems.get(position).getId(), helpItems.get(position).getQuestion(), true);
            }
        });
    }


    private void initView() {
        mRv = findViewById(R.id.rv);
    }
}
