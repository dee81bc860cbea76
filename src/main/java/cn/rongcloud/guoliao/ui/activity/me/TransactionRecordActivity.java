/*
 * Shows the user's transaction records as a paged list, with monthly income and spending totals, a
 * type filter, a month filter and multi-select delete. Data takes one of two paths: orderListAll
 * when no month is chosen, or orderList with a start and end day. Both hand the response to
 * bindData, which appends the rows to the shared records list that the adapter displays. Every
 * reload (refresh, new filter, new month, delete) first clears records and resets mCurrentPage to
 * 1, then picks the path by whether startTime is empty. The unfiltered first load is saved to app
 * storage and read back when that request fails.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.FilterBean;
import cn.rongcloud.guoliao.bean.WalletRecordBean;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.response_new.TransactionRecordRepose;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.ui.adapter.LoadingMoreAdapter;
import cn.rongcloud.guoliao.ui.adapter.OnLoadMoreListener;
import cn.rongcloud.guoliao.ui.dialog.FilterDialog;
import cn.rongcloud.guoliao.ui.dialog.PromptPopupDialog;
import cn.rongcloud.guoliao.utils.GsonUtils;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the FilterDialog listener, so a confirmed filter arrives through clickConfirm.
 */
public class TransactionRecordActivity extends BaseActivity implements FilterDialog.OnNextClickListener {

    /**
     * Rows per page, sent with each request and used by the has-more test in bindData.
     */
    private static final int LIMIT = 20;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * The last successful (or cached) response. bindData reads totals and rows from this field, so
     * it must be assigned before bindData is called.
     */
    TransactionRecordRepose recordRepose;
    private TextView mDateTxt;
    private TextView mInfoTxt;
    private TimePickerView pvTime;

    /**
     * The adapter's data list. It is never reassigned, only cleared and appended to, so the
     * adapter keeps seeing the same instance.
     */
    ArrayList<WalletRecordBean> records = new ArrayList<>();

    private View mclBottom;
    private Button mbtnDelete;
    /**
     * True while the row selection marks and the delete bar are shown.
     */
    private boolean misMultipleSelection;
    private ImageView mivSelectedAll;
    private boolean misSelectedAll;
    private TextView mtvSelectedAll;
    /**
     * The filter option last confirmed. It is passed to FilterDialog each time the dialog opens.
     */
    private int mIndex = 0;
    /**
     * Empty means no month is chosen. The time picker sets it together with endTime, as the first
     * and last day of one month.
     */
    String startTime = "";
    String endTime = "";
    /**
     * Sent as the type parameter of both list requests. Only the value -1 with no month gets
     * cached.
     */
    int type = -1;
    private LinearLayout show_item_view;
    /**
     * One-based page number. Load-more raises it before requesting, and failures lower it again.
     */
    private int mCurrentPage = 1;
    /**
     * Set from the size of the last page received. Load-more only requests a new page while this
     * is true.
     */
    private boolean mHasMore;
    private LoadingMoreAdapter<WalletRecordBean> mAdapter;
    private OnLoadMoreListener mOnLoadMoreListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before orderList, because orderList uses mAdapter and the views.
        // bindListener then attaches to the adapter that initView created.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_record);
        setTitle("交易记录");
        initTimePicker();
        initView();
        orderList();
        bindListener();
    }

    private void initView() {
        mRefreshLayout = findViewById(R.id.swiperefreshlayout);
        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light);
        mRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);

        mclBottom = findViewById(R.id.clButtons);

        mbtnDelete = findViewById(R.id.de_login_sign);

        mivSelectedAll = findViewById(R.id.select_iv);
        mtvSelectedAll = findViewById(R.id.tvSelectedAll);

        mDateTxt = findViewById(R.id.date_txt);
        mInfoTxt = findViewById(R.id.info_txt);
        recyclerView = findViewById(R.id.rv);
        show_item_view = findViewById(R.id.show_item_view);

        mHeadRightText.setText("多选");
        mHeadRightText.setVisibility(View.VISIBLE);
        mHeadRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving multi-select clears every row's selection. notifyDataSetChanged makes
                // each row show or hide its mark.
                misMultipleSelection = !misMultipleSelection;
                if (misMultipleSelection) {
                    mHeadRightText.setText("取消");
                    mclBottom.setVisibility(View.VISIBLE);
                } else {
                    mHeadRightText.setText("多选");
                    mclBottom.setVisibility(View.GONE);
                    setSelected(false);
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        findViewById(R.id.tvShowType).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog reports a confirmed choice to clickConfirm on this activity.
                FilterDialog filterDialog = new FilterDialog(TransactionRecordActivity.this, mIndex);
                filterDialog.setOnClickListener(TransactionRecordActivity.this);
                filterDialog.show();
            }
        });

        LinearLayoutManager manage = new LinearLayoutManager(this);
        manage.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manage);
        // The adapter gets its data list later, in orderList.
        mAdapter = new LoadingMoreAdapterImpl(recyclerView);
        recyclerView.setAdapter(mAdapter);

        mDateTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pvTime.show();
            }
        });
        mtvSelectedAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text and the image toggle the same flag, so either one flips select-all and
                // the other follows through changeSelectedText.
                misSelectedAll = !misSelectedAll;
                setSelected(misSelectedAll);
                changeSelectedText();
            }
        });
        mivSelectedAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                misSelectedAll = !misSelectedAll;
                setSelected(misSelectedAll);
                changeSelectedText();
            }
        });
        mbtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteConfirm();
            }
        });
    }

    private void bindListener() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // bindData appends to records, so the list and page must be reset before a fresh
                // first-page request.
                records.clear();
                mCurrentPage = 1;
                // A refresh keeps the month filter. With a month chosen, it reloads through
                // searchDate rather than the unfiltered list.
                if (TextUtils.isEmpty(startTime)) {
                    orderList();
                } else {
                    searchDate();
                }
            }
        });
        mOnLoadMoreListener = new OnLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                if (records == null) return;
                //判断是否有更多
                if (mHasMore) {
                    // The page is raised before the request. If the request fails, the onError
                    // handlers lower it back.
                    mCurrentPage++;
                    if (TextUtils.isEmpty(startTime)) {
                        orderList();
                    } else {
                        searchDate();
                    }
                } else {
                    // Tells the footer that nothing is left to load.
                    mAdapter.setHasMore(false);
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
        recyclerView.addOnScrollListener(mOnLoadMoreListener);
        mAdapter.setOnLoadMoreListener(mOnLoadMoreListener);
        mAdapter.setOnItemClickListener(new LoadingMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (misMultipleSelection) {
                    // The position indexes records directly. This works because orderList hands
                    // records itself to the adapter as its data.
                    boolean selected = records.get(position).isSelected();
                    records.get(position).setSelected(!selected);
                    // Select-all is recomputed after each single toggle. For example, with three
                    // rows all selected, unselecting one makes it false, and the header text goes
                    // back to the select-all label.
                    misSelectedAll = isSelectedAll();
                    changeSelectedText();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bean", records.get(position));
                    skipIntent(TransactionRecordActivity.this, bundle, TransactInfoActivity.class);
                }
            }
        });
    }

    /**
     * Applies one selection state to every loaded row and skips null entries. It does not refresh
     * the list itself.
     */
    private void setSelected(boolean selected) {
        for (WalletRecordBean recordBean : records) {
            if (recordBean != null) {
                recordBean.setSelected(selected);
            }
        }
    }

    /**
     * Null rows are ignored. An empty list returns true.
     */
    private boolean isSelectedAll() {
        for (WalletRecordBean recordBean : records) {
            if (recordBean != null && !recordBean.isSelected()) {
                return false;
            }
        }
        return true;
    }

    private void changeSelectedText() {
        mtvSelectedAll.setText(misSelectedAll ? "取消全选" : "全选");
        mivSelectedAll.setImageResource(misSelectedAll ? R.mipmap.select_img : R.mipmap.weixuanze);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Totals arrive as strings of cents and are shown with two decimals. For example, "12345"
     * becomes "123.45", and an empty value shows "0". A non-numeric value makes Long.parseLong
     * throw NumberFormatException out of this method.
     */
    private void bindData(TransactionRecordRepose.DataBean data) {
        if (data != null) {
            String expend = TextUtils.isEmpty(recordRepose.getData().getExpend()) ?
                    "0" : String.format("%.2f", Long.parseLong(recordRepose.getData().getExpend()) / 100.0);
            String income = TextUtils.isEmpty(recordRepose.getData().getIncome()) ?
                    "0" : String.format("%.2f", Long.parseLong(recordRepose.getData().getIncome()) / 100.0);
            mInfoTxt.setText("支出¥" + expend
                    + "    "
                    + "收入¥" + income);
        }
        // An empty or missing page keeps the rows already loaded and only ends paging.
        if (data == null || recordRepose.getData().getList() == null
                || recordRepose.getData().getList().isEmpty()) {
            mHasMore = false;
            mAdapter.setHasMore(false);
            mAdapter.notifyDataSetChanged();
            return;
        }

        //判断是否有更多
        mHasMore = recordRepose.getData().getList().size() == LIMIT;
        mAdapter.setHasMore(mHasMore);

        // Appends, so paging accumulates rows in records across calls.
        records.addAll(recordRepose.getData().getList());

        mAdapter.notifyDataSetChanged();
    }

    //缓存数据
    private void cacheList() {
        // Only the unfiltered list with type -1 is cached. The page number is saved with it, so a
        // restore can continue paging after the cached rows.
        if (type == -1 && TextUtils.isEmpty(startTime)) {
            // This swaps records into the current response, so the saved JSON holds all rows
            // loaded so far.
            recordRepose.getData().setList(records);
            App.saveString("transaction_record_cache", new Gson().toJson(recordRepose));
            App.saveInt("transaction_record_page_cache", mCurrentPage);
        }
    }

    //显示缓存数据
    private void onErrorShowCache() {
        // Falls back to the cache only for the first unfiltered page, when records has just been
        // cleared, so cached rows are not appended after live ones.
        if (type == -1 && mCurrentPage == 1 && TextUtils.isEmpty(startTime)) {
            // A missing or unparsable cache gives null, and nothing is shown in that case.
            TransactionRecordRepose cached = GsonUtils.getObjFromJSON(App.getString("transaction_record_cache", ""),
                    TransactionRecordRepose.class);
            if (cached != null) {
                recordRepose = cached;
                TransactionRecordRepose.DataBean data = cached.getData();
                bindData(data);
                // Paging resumes after the cached rows. For example, if page 3 was saved with 60
                // rows, the next scroll requests page 4. mHasMore is forced true because a cached
                // row count cannot tell whether more exist.
                mCurrentPage = App.getInt("transaction_record_page_cache", 1);
                mHasMore = true;
            }
        }
    }

    /**
     * Loads one page of all records of the current type, without a month range.
     */
    private void orderList() {
        // Each unfiltered load resets select-all, and it points the adapter back at records.
        misSelectedAll = false;
        changeSelectedText();
        mAdapter.setData(records);
        // Sends type, page and LIMIT. Success with code "000000" binds and caches the page. Any
        // other code shows the server message.
        RxHttpUtils.createApi(ApiService.class)
                .orderListAll(type, mCurrentPage, LIMIT)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<TransactionRecordRepose>() {
                    @Override
                    public void onComplete() {
                        NLog.d("A", "onComplete");
                        // Stops the pull-to-refresh spinner and switches between the list and the
                        // empty view, according to whether records now holds rows.
                        if (mRefreshLayout.isRefreshing()) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        stop();
                    }

                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NLog.d("A", "onError");
                        NToast.longToast(getApplicationContext(), errorMsg);
                        // A failed load-more steps the page back, so the next scroll asks for the
                        // same page again; only a failed first page falls back to the cache.
                        if (mCurrentPage > 1) {
                            mCurrentPage--;
                        } else {
                            onErrorShowCache();
                        }
                        // onComplete is called here so the spinner and the empty view are updated
                        // after a failure too.
                        onComplete();
                    }

                    @Override
                    protected void onSuccess(TransactionRecordRepose response) {
                        NLog.i("XHX", "onSuccess " + new Gson().toJson(response));
                        switch (response.getCode()) {
                            // "000000" is the only code treated as success. Other codes show the
                            // server message and lower the page when it is past 1.
                            case "000000":
                                recordRepose = response;
                                bindData(recordRepose.getData());
                                cacheList();
                                break;
                            default:
                                NToast.shortToast(TransactionRecordActivity.this, response.getMsg());
                                if (mCurrentPage > 1) {
                                    mCurrentPage--;
                                }
                                break;
                        }

                    }
                });
    }

    /**
     * Shows the chosen month in the date label and returns the first day of that month as a
     * request bound. For example, March gives "yyyy-03-01" in the year picked.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        Log.d("getTime()", "choice date millis: " + date.getTime());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        mDateTxt.setText(format.format(date));
        return format.format(date) + "-01";
    }

    /**
     * Builds the last day of the month as "yyyy-MM-dd" from a fixed day count. February gets 29 in
     * years divisible by 4 but not by 100, or divisible by 400, and 28 otherwise. April, June,
     * September and November get 30, and the rest get 31.
     */
    private String getLastDate(Date date) {
        // Date.getYear() counts from 1900
        int year = date.getYear() + 1900;
        int month = date.getMonth() + 1;
        // Formatted with the same pattern as getTime, so the start and end strings share the year
        // and month.
        String simpleFormat = new SimpleDateFormat("yyyy-MM").format(date);
        //判断月份是不是2
        if (month == 2) {
            //判断是不是闰年
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                return simpleFormat + "-29";
            } else {
                return simpleFormat + "-28";
            }
        } else if (month == 4 || month == 6 || month == 9 || month == 11) {//判断是不是小月
            return simpleFormat + "-30";
        } else {//大月
            return simpleFormat + "-31";
        }
    }

    /**
     * Builds a year-and-month picker (the first two type flags) that shows as a dialog. Confirming
     * a month reloads the list from page 1 for that month.
     */
    private void initTimePicker() {//Dialog 模式下，在底部弹出
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // getTime also updates the date label, so this call has a visible side effect
                // besides returning the start day.
                startTime = getTime(date);
                endTime = getLastDate(date);
                Log.i("pvTime", "onTimeSelect");
                // Paging is restarted for the new range, because bindData appends to records.
                records.clear();
                mCurrentPage = 1;
                searchDate();
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Log.i("pvTime", "onTimeSelectChanged");
                    }
                })
                .setType(new boolean[]{true, true, false, false, false, false})
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setTitleBgColor(0xFFFFFFFF).setTitleText("选择时间").setSubmitColor(getResources().getColor(R.color.de_action_color)).setCancelColor(getResources().getColor(R.color.hint_color1))
                .setLabel("", "", "", "", "", "")
                .build();

        // The picker container is laid out full width and anchored to the bottom. The dialog
        // window then slides in there with a light dim.
        Dialog dialog = pvTime.getDialog();
        if (dialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.1f);
            }
        }
    }

    /**
     * Loads one page for the current type between startTime and endTime. Unlike orderList, it
     * leaves the select-all state and the adapter's data list as they are.
     */
    private void searchDate() {
        // Reset first, because bindData only rewrites the totals when the response carries data,
        // so old totals would otherwise remain.
        mInfoTxt.setText("支出¥0   收入¥0");
        RxHttpUtils.createApi(ApiService.class)
                .orderList(type, startTime, endTime, mCurrentPage, LIMIT)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<TransactionRecordRepose>() {
                    @Override
                    public void onComplete() {
                        if (mRefreshLayout.isRefreshing()) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        stop();
                    }

                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        // As in orderList, without the cache, which holds only the unfiltered list.
                        NToast.longToast(getApplicationContext(), errorMsg);
                        if (mCurrentPage > 1) {
                            mCurrentPage--;
                        }
                        onComplete();
                    }

                    @Override
                    protected void onSuccess(TransactionRecordRepose response) {
                        NLog.i("XHX", "XHX数据LOGIN：" + response);
                        switch (response.getCode()) {
                            case "000000":
                                recordRepose = response;
                                bindData(recordRepose.getData());
                                break;
                            default:
                                NToast.shortToast(TransactionRecordActivity.this, response.getMsg());
                                if (mCurrentPage > 1) {
                                    mCurrentPage--;
                                }
                                break;
                        }

                    }
                });

    }

    /**
     * Shows the list and the multi-select button when any rows are loaded. Otherwise it hides them
     * and shows the empty-state view.
     */
    private void stop() {
        if (records != null && records.size() > 0) {
            NLog.d("A", "stop has data");
            mRefreshLayout.setVisibility(View.VISIBLE);
            show_item_view.setVisibility(View.GONE);
            mHeadRightText.setVisibility(View.VISIBLE);
        } else {
            NLog.d("A", "stop no data");
            mRefreshLayout.setVisibility(View.GONE);
            show_item_view.setVisibility(View.VISIBLE);
            mHeadRightText.setVisibility(View.GONE);
        }
    }

    @Override
    public void clickConfirm(FilterBean filterBean, int index) {
        this.mIndex = index;
        // The chosen filter's id becomes the request type. The list restarts at page 1 and keeps
        // any month range.
        type = filterBean.getId();
        records.clear();
        mCurrentPage = 1;
        if (TextUtils.isEmpty(startTime)) {
            orderList();
        } else {
            searchDate();
        }
    }

    @Override
    public void clickCancel() {

    }

    private void deleteConfirm() {
        // Collects the ids of the selected rows. The list is final because the confirm callback
        // below captures it.
        final ArrayList<String> list = new ArrayList<>();
        for (WalletRecordBean recordBean : records) {
            if (recordBean != null && recordBean.isSelected()) {
                list.add(recordBean.getId());
            }
        }
        // With nothing selected, a prompt is shown and no dialog opens.
        if (list.isEmpty()) {
            NToast.shortToast(TransactionRecordActivity.this, "请选择");
            return;
        }
        PromptPopupDialog.newInstance(
                TransactionRecordActivity.this,
                null, "你确认删除所选交易记录？", "确认"
        ).setLayoutRes(R.layout.rc_dialog_popup_prompt_warning1).setPromptButtonClickedListener(
                new PromptPopupDialog.OnPromptButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        delete(list);
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                }
        ).show();
    }

    /**
     * Sends the collected ids for deletion. On success it reloads from page 1 on the current path
     * and removes the same ids from the cached list.
     */
    private void delete(final ArrayList<String> list) {
        HashMap paramets = new HashMap(1);
        paramets.put("idList", list);
        RxHttpUtils.createApi(ApiService.class)
                .deleteOrderList(list)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NToast.shortToast(TransactionRecordActivity.this, errorMsg);
                    }

                    @Override
                    protected void onSuccess(CurreryReponse response) {
                        NLog.i("XHX", "XHX数据LOGIN：" + response);
                        switch (response.getCode()) {
                            case "000000":
                                records.clear();
                                mCurrentPage = 1;
                                if (TextUtils.isEmpty(startTime)) {
                                    orderList();
                                } else {
                                    searchDate();
                                }
                                deleteCache(list);
                                break;
                            default:
                                NToast.shortToast(TransactionRecordActivity.this, response.getMsg());
                                break;
                        }

                    }
                });
    }

    //删除缓存
    private void deleteCache(ArrayList<String> list) {
        // Reads the saved unfiltered list, drops every entry whose id is in the given list, and
        // writes it back only if something was removed.
        TransactionRecordRepose response = GsonUtils.getObjFromJSON(App.getString("transaction_record_cache", ""),
                TransactionRecordRepose.class);
        if (response != null && response.getData() != null &&
                response.getData().getList() != null) {
            List<WalletRecordBean> recordBeans = response.getData().getList();
            boolean needCache = false;
            int i = 0;
            while (i < recordBeans.size()) {
                WalletRecordBean recordBean = recordBeans.get(i);
                if (recordBean == null) {
                    i++;
                    continue;
                }
                // On removal, i stays the same because the next entry shifts into slot i. For
                // example, with cached ids [a, b] and list [a, b, c], a is removed at 0, b moves
                // to 0 and is removed, and the loop ends.
                if (list.contains(recordBean.getId())) {
                    recordBeans.remove(i);
                    needCache = true;
                    continue;
                }
                i++;
            }
            if (needCache) {
                App.saveString("transaction_record_cache", new Gson().toJson(response));
            }
        }
    }

    //以下ArrayList<WalletRecordBean>相关
    private class LoadingMoreAdapterImpl extends LoadingMoreAdapter<WalletRecordBean> {
        /**
         * The adapter's own list field, mListData, is the records list passed in by orderList.
         */
        public LoadingMoreAdapterImpl(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(Context context, ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_transaction_record, parent, false);
            return new WalletRecordViewHolder(view);
        }

        @Override
        public int getContentItemViewType(int position) {
            // Position equal to the row count is the slot after the last row (the footer), which
            // gets type 0. Real rows get 1.
            if (position == mListData.size()) { // 最后一个item
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            WalletRecordViewHolder myHolder = (WalletRecordViewHolder) holder;
            WalletRecordBean wallet = mListData.get(position);
            myHolder.tvOrderRemak.setText(wallet.getOrderRemark());
            // The server's time text has a "T" between date and time, which is replaced by a space
            // for display.
            myHolder.tvCreateTime.setText(wallet.getCreateTime().replace("T", " "));
            // Amounts are in cents. For example, 1999 shows as "19.99".
            String orderAmount = String.format("%.2f", wallet.getOrderAmount() / 100.0);

            // Fee type 1 uses one amount color, and every other value uses the second.
            if (wallet.getFeeType() == 1) {
                myHolder.tvAmout.setTextColor(getResources().getColor(R.color.color_ff9893));
            } else {
                myHolder.tvAmout.setTextColor(getResources().getColor(R.color.color_22ac38));
            }
            myHolder.tvAmout.setText(orderAmount);
            // Selection marks appear only in multi-select mode. Each bind reads the row's own
            // selected flag, so toggling a row plus notifyDataSetChanged is enough to redraw it.
            if (misMultipleSelection) {
                myHolder.ivSelected.setImageResource(wallet.isSelected() ? R.mipmap.select_img : R.mipmap.weixuanze);
                myHolder.ivSelected.setVisibility(View.VISIBLE);
            } else {
                myHolder.ivSelected.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the four views of one row, looked up once when the row is inflated.
     */
    private class WalletRecordViewHolder extends RecyclerView.ViewHolder {
        TextView tvOrderRemak;
        TextView tvCreateTime;
        TextView tvAmout;
        ImageView ivSelected;

        public WalletRecordViewHolder(View itemView) {
            super(itemView);
            tvOrderRemak = itemView.findViewById(R.id.title_tv);
            tvCreateTime = itemView.findViewById(R.id.time_tv);
            tvAmout = itemView.findViewById(R.id.amout_tv);
            ivSelected = itemView.findViewById(R.id.select_iv);
        }
    }
}
