/*
 * Shows a dimmed sheet anchored to the bottom of the screen that lists every filter from Config in
 * a three-column grid, with the entry at mIndex highlighted. onCreate sets up the window, then
 * findViews loads the list, binds the adapter and wires the clicks. Tapping an entry records its
 * position, dismisses the dialog and passes the FilterBean and position to the
 * OnNextClickListener. The close icon dismisses the dialog and reports a cancel.
 */
package cn.rongcloud.guoliao.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.FilterBean;
import cn.rongcloud.guoliao.utils.Config;

import com.fingerth.commonadapter.recycleradapter.CommonRecyclerAdapter;
import com.fingerth.commonadapter.recycleradapter.Holder;

import java.util.ArrayList;

public class FilterDialog extends Dialog implements View.OnClickListener {
    private RecyclerView recyclerView;
    CommonRecyclerAdapter commonRecyclerAdapter;
    private ImageView mColseIv;
    private TextView mTitleTv;
    private Context mContext;
    /**
     * Position in filters that is drawn highlighted; it starts at 0, so the first entry is marked
     * by default, and a value outside 0..size-1 matches no position, so nothing is highlighted.
     */
    private int mIndex = 0;/**用于表示当前选择的是哪个*/


    public FilterDialog(Context context) {
        super(context, R.style.dialogFullscreen);
        this.mContext = context;
    }

    public FilterDialog(Context context, int index) {
        super(context, R.style.dialogFullscreen);
        this.mContext = context;
        this.mIndex = index;
    }

    /**
     * Returns this so the call can be chained after the constructor; a second call replaces the
     * first listener.
     */
    public FilterDialog setOnClickListener(OnNextClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    private OnNextClickListener onClickListener;

    /**
     * clickConfirm receives the tapped bean and its grid position. clickCancel fires only from the
     * close icon; a dismissal from a touch in onTouchEvent reports neither.
     */
    public interface OnNextClickListener {
        void clickConfirm(FilterBean filter, int index);

        void clickCancel();
    }

    ArrayList<FilterBean> filters = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_filter);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Plain assignment, not a bitwise OR, so any flags the style had already put on the window
        // are replaced by the dim flag alone.
        lp.flags = lp.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);
        // Width MATCH_PARENT with bottom gravity makes the dialog a full-width sheet whose height
        // follows the grid's content.
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        findViews();
    }

    private void findViews() {
        // The cast requires Config to hand back an ArrayList; any other List type throws
        // ClassCastException here.
        filters = (ArrayList<FilterBean>) Config.getALlFilterList();
        mTitleTv = findViewById(R.id.title_tv);
        mColseIv = findViewById(R.id.colse_iv);
        recyclerView = findViewById(R.id.rv);
        mColseIv.setOnClickListener(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        commonRecyclerAdapter = new CommonRecyclerAdapter<FilterBean>(mContext, filters) {
            @Override
            public void onBind(Holder holder, final int position, final FilterBean data) {


                holder.setText(R.id.show_tv, data.getName());

                final TextView textView = holder.getView(R.id.show_tv);
                // Every bind recolours the view both ways because RecyclerView reuses item views,
                // and a recycled highlighted view would otherwise keep its colours.
                if (position == mIndex) {
                    textView.setBackgroundResource(R.drawable.chongzhi_dens_bg);
                    textView.setTextColor(mContext.getResources().getColor(R.color.white));
                } else {
                    textView.setBackgroundResource(R.drawable.chongzhi_end_bg);
                    textView.setTextColor(mContext.getResources().getColor(R.color.de_actionbar_bg));
                }

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is dismissed before the listener runs, so the new mIndex
                        // never redraws this grid; it only reaches the caller through the callback
                        // argument.
                        mIndex = position;
                        dismiss();
                        if (onClickListener != null) {
                            onClickListener.clickConfirm(data, mIndex);

                        }
                    }
                });


            }

            @Override
            public int setLayoutId(int position) {
                return R.layout.layout_chongzhi_item;
            }
        };

        recyclerView.setAdapter(commonRecyclerAdapter);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dialog receives this only for touches that no view inside the window consumed, so taps
        // outside the grid dismiss the dialog; returning true consumes them.
        dismiss();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.colse_iv:
                dismiss();
                if (onClickListener != null) {
                    onClickListener.clickCancel();
                }
                break;


            default:
                break;
        }
    }

}
