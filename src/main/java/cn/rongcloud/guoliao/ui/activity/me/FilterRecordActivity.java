/*
 * Shows a filter screen holding a fixed list of 30 generated rows, each titled with its index. A
 * header button opens a FilterDialog seeded with the current filter index, read from the intent
 * extra "index" (default 0). Confirming the dialog stores the chosen index and rebinds the list.
 * Tapping any row opens TransactInfoActivity.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.FilterBean;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.ui.dialog.FilterDialog;

import com.bigkoo.pickerview.view.TimePickerView;
import com.fingerth.commonadapter.recycleradapter.CommonRecyclerAdapter;
import com.fingerth.commonadapter.recycleradapter.Holder;

import java.util.ArrayList;

public class FilterRecordActivity extends BaseActivity implements FilterDialog.OnNextClickListener {

    private RecyclerView recyclerView;
    private TimePickerView pvTime;
    CommonRecyclerAdapter commonRecyclerAdapter;
    ArrayList<String> strings = new ArrayList<>();
    /**
     * The index passed to each new FilterDialog and updated by clickConfirm. Row binding does not
     * read it.
     */
    private int mIndex=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_record);
        mIndex=getIntent().getIntExtra("index",0);
        setTitle("筛选");
        // Fills the list before initView builds the adapter around that same list.
        initTextDate();
        initView();
    }

    private void initTextDate() {
        for (int i = 0; i < 30; i++) {
            strings.add("充值" + i);
        }
    }


    private void initView() {
        recyclerView = findViewById(R.id.rv);
        mHeadRightText.setText("筛选");
        mHeadRightText.setVisibility(View.VISIBLE);
        mHeadRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterDialog filterDialog = new FilterDialog(
                        FilterRecordActivity.this,
                        mIndex);
                filterDialog.setOnClickListener(FilterRecordActivity.this);
                filterDialog.show();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        commonRecyclerAdapter = new CommonRecyclerAdapter<String>(this, strings) {
            @Override
            public void onBind(Holder holder, int pos, String model) {
                TextView textView = (TextView) holder.getView(R.id.title_top_tv);
                // The section title shows on rows 0, 7, 14, 21 and 28, which is five of the 30
                // rows.
                if (pos % 7 == 0) textView.setVisibility(View.VISIBLE);
                else textView.setVisibility(View.GONE);
            }

            @Override
            public int setLayoutId(int type) {
                return R.layout.item_transaction_record_filter;
            }


        };
        recyclerView.setAdapter(commonRecyclerAdapter);
        commonRecyclerAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object model) {
                // Every row opens the same screen; the position and model are not passed on.
                skipIntent(FilterRecordActivity.this, TransactInfoActivity.class);
            }
        });
    }

    @Override
    public void clickConfirm(FilterBean filterBean, int index) {
        // The FilterBean is ignored. Only the index is kept, so the next dialog opens at it, and
        // the same rows are rebound.
        mIndex=index;
        commonRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void clickCancel() {

    }


}
