/*
 * Shows the user's saved favorites as a paged, searchable list loaded from the server, with
 * pull-to-refresh, scroll-driven load-more and long-press delete. onCreate builds the views, wires
 * the listeners and starts the first request. getRemoteDate asks for page mCurrentPage of LIMIT
 * items for the current keyword, and showData either replaces the list or appends to it. Whether
 * the refresh spinner is showing decides between replace and append, so each path that starts
 * again from page 1 shows the spinner first. Successful unfiltered loads are cached in App storage
 * and read back when a first load fails. The inner adapter picks a row layout from each item's
 * content type.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.response_new.FavoriteListReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.adapter.LoadingMoreAdapter;
import cn.rongcloud.guoliao.ui.adapter.OnLoadMoreListener;
import cn.rongcloud.guoliao.ui.dialog.PromptPopupDialog;
import cn.rongcloud.guoliao.utils.GsonUtils;

import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.AutoLinkTextView;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView tvTitle;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRcList;
    private TextView mtvEmpty;

    /**
     * Page size sent with each request. A response with exactly this many items is taken to mean
     * another page may follow.
     */
    private static final int LIMIT = 20;
    private OnLoadMoreListener mOnLoadMoreListener;
    private LoadingMoreAdapter<FavoriteListReponse.DataBean> mAdapter;
    private ArrayList<FavoriteListReponse.DataBean> mDatas;
    /**
     * Set in showData from the size of the last page. The load-more listener does nothing while
     * this is false.
     */
    private boolean mHasMore;
    /**
     * One-based number of the page last requested. It goes back to 1 on refresh, search or an
     * empty list, goes up on load-more, goes down when a load-more fails, and is cached together
     * with the list.
     */
    private int mCurrentPage = 1;
    /**
     * True from when the search view expands until it collapses.
     */
    private boolean misSearch;
    /**
     * Null or the last submitted query. It is sent as an empty string when null, and cache() only
     * writes while it is empty, so search results never overwrite the cached full list.
     */
    private String mSearchKeyword;
    /**
     * Rows removed since the list was last replaced. It is reset only in showData's replace
     * branch, and at 10 or more a successful delete fetches the next page.
     */
    private int mDeletedCount;
    private SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The light status bar flag and the always-hidden soft input mode are applied to the
        // window before super.onCreate and setContentView, so the screen opens without the
        // keyboard.
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_list);
        initView();
        setTitleText("收藏");
        bindListener();
        // Showing the spinner before the first request makes showData take its replace branch and
        // store the first list. The append branch needs an existing mDatas, which is still null at
        // this point.
        mRefreshLayout.setRefreshing(true);
        getRemoteDate();
        //状态栏颜色设置
        StatusBarUtil.setColor(FavoriteActivity.this, ContextCompat.getColor(FavoriteActivity.this, R.color.main_title_backgroud), 0);
    }

    /**
     * If the layout provides its own title view, the toolbar's built-in title is blanked so the
     * text does not appear twice. Otherwise the toolbar shows the title itself.
     */
    private void setTitleText(CharSequence title) {
        if (tvTitle != null) {
            mToolbar.setTitle("");
            tvTitle.setText(title);
        }else {
            mToolbar.setTitle(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu lands in mToolbar because initView made it the support action bar.
        getMenuInflater().inflate(R.menu.search_view, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);//在菜单中找到对应控件的item

        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);//获取到seachView
        mSearchView.setQueryHint("搜索");
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                goSearch(query);
                // Returning false lets the SearchView also run its own default submit handling
                // after the search has been started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                //当文字改变时   调用
                return false;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                prepareSearch();
                // Returning true from both expand and collapse lets the action view actually open
                // or close.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                cancelSearch();
                return true;
            }
        });

        return true;
    }

    /**
     * Only empties the list on screen so that results appear on a blank list. No request is made
     * until a query is submitted.
     */
    private void prepareSearch() {
        mSearchKeyword = null;
        misSearch = true;
        if (mDatas != null) {
            mDatas.clear();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Starts the keyword search over from page 1. The spinner makes the response replace the list
     * instead of being appended to it.
     */
    private void goSearch(String keywordStr) {
        mSearchKeyword = null;
        mSearchKeyword = keywordStr;
        mCurrentPage = 1;
        // 显示刷新过程
        mRefreshLayout.setRefreshing(true);
        getRemoteDate();
    }

    /**
     * Leaves search mode and reloads the unfiltered list from page 1, again with the spinner on so
     * the full list replaces the search results.
     */
    private void cancelSearch() {
        misSearch = false;
        mSearchKeyword = null;
        mCurrentPage = 1;
        // 显示刷新过程
        mRefreshLayout.setRefreshing(true);
        getRemoteDate();
    }

    private void initView() {
        mToolbar = findViewById(R.id.toolbar);
        tvTitle = findViewById(R.id.tv_title);
        // This must happen before the menu is created so that onCreateOptionsMenu's search item
        // appears in this toolbar.
        setSupportActionBar(mToolbar);
        //设置返回图标
        mToolbar.setNavigationIcon(R.mipmap.back_img);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRefreshLayout = findViewById(R.id.swiperefreshlayout);
        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light);
        mRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        mRcList = findViewById(R.id.rv);
        mtvEmpty = findViewById(R.id.tvEmpty);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRcList.setLayoutManager(layoutManager);
        // The base adapter is given the RecyclerView as well as being set on it.
        mAdapter = new LoadingMoreAdapterImpl(mRcList);
        mRcList.setAdapter(mAdapter);
        // Space comes from a dimension resource, so it is in pixels for this device.
        mRcList.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.item_decoration)));
    }

    private void bindListener() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 重置第一页
                mCurrentPage = 1;
                getRemoteDate();
            }
        });

        // The same listener instance is registered both as a scroll listener and on the adapter.
        // It advances the page and fetches without the spinner, so showData appends the result.
        mOnLoadMoreListener = new OnLoadMoreListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                NLog.d("a", "loading ");
                // Null until the first successful load. Load-more is ignored until then.
                if (mDatas == null) {
                    NLog.d("a", "loading mDatas is null");
                    return;
                }
                if (!mHasMore) {
                    NLog.d("a", "loading no more data ");
                    return;
                }
                mCurrentPage++;
                getRemoteDate();
            }
        };
        mRcList.addOnScrollListener(mOnLoadMoreListener);
        mAdapter.setOnLoadMoreListener(mOnLoadMoreListener);

        mAdapter.setOnItemClickListener(new LoadingMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 实现点击事件方法
                NLog.d("A", "onItemClick");
                // position is used directly as an index into mDatas.
                FavoriteListReponse.DataBean dataBean = mDatas.get(position);
                // Content type 3 is the same value the adapter maps to TYPE_RICH_CONTENT. The
                // content string is parsed as a RichContentMessage, and its URL is opened through
                // the webview intent action, limited to this app's package. Every other type opens
                // FavoriteDetailedActivity with the whole item passed under EXTRA_TEXT.
                if (dataBean.getContentType() == 3) {
                    // 跳转 富文本 页面
                    RichContentMessage richContentMessage = new RichContentMessage(dataBean.getContent().getBytes());
                    Intent intent = new Intent("io.rong.imkit.intent.action.webview");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", richContentMessage.getUrl());
                    intent.setPackage(view.getContext().getPackageName());
                    view.getContext().startActivity(intent);
                } else {
                    // 跳转详情页面
                    Intent intent = new Intent(FavoriteActivity.this, FavoriteDetailedActivity.class);
                    intent.putExtra(Intent.EXTRA_TEXT, mDatas.get(position));
                    startActivity(intent);
                }
            }
        });
        mAdapter.setOnItemLongClickListener(new LoadingMoreAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // A long press only asks for confirmation. Deletion starts from the dialog's
                // positive button.
                deleteConfirm(position);
            }
        });
    }

    /**
     * Example: a page of 20 items sets mHasMore to true, while 7 items or null set it to false.
     * While the spinner shows, the list is replaced and the delete count is cleared. Otherwise the
     * items are appended. needCache is false when the data came from the cache, so the cache is
     * not rewritten from itself.
     */
    private void showData(ArrayList<FavoriteListReponse.DataBean> datas, boolean needCache) {
        if (NLog.isDebug()) {
            NLog.d(TAG, "isRefreshing:" + mRefreshLayout.isRefreshing());
        }
        mHasMore = datas != null && datas.size() == LIMIT;
        if (mRefreshLayout.isRefreshing()) {
            mDeletedCount = 0;
            mDatas = datas;
            mAdapter.setData(mDatas);
        } else if (datas != null) {
            // A null page adds nothing, and mHasMore has already been set to false.
            mDatas.addAll(datas);
        }
        if (needCache) {
            cache();
        }
        refresh();
    }

    /**
     * Stores the list as JSON together with the current page, so that a restore can continue
     * paging after the cached pages. Search results are skipped so they never replace the full
     * list.
     */
    private void cache() {
        if (TextUtils.isEmpty(mSearchKeyword)) {
            App.saveString("favorite_cache", new Gson().toJson(mDatas));
            App.saveInt("favorite_page_cache", mCurrentPage);
        }
    }

    /**
     * Stops the spinner, tells the adapter whether more pages exist, and swaps between the empty
     * text and the list. An empty or null list also resets paging to page 1.
     */
    private void refresh() {
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        mAdapter.setHasMore(mHasMore);
        if (mDatas == null || mDatas.isEmpty()) {
            mCurrentPage = 1;
            mAdapter.notifyDataSetChanged();
            mtvEmpty.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
        } else {
            mAdapter.notifyDataSetChanged();
            mtvEmpty.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nothing happens on the negative button, so only the positive button removes the item.
     */
    private void deleteConfirm(final int position) {
        PromptPopupDialog dialog = PromptPopupDialog.newInstance(this, null, "你确认删除所选收藏？", "确认");
        dialog.setLayoutRes(R.layout.rc_dialog_popup_prompt_warning1).setPromptButtonClickedListener(new PromptPopupDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                removeRemoteList(position);
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        }).show();
    }

    /**
     * The item's id is read when the request is sent, and only if the position is still within the
     * list. The loading dialog is shown here and handed to the observer.
     */
    private void removeRemoteList(final int position) {
        if (mDatas == null) {
            return;
        }
        if (mDatas.size() > position) {
            LoadDialog.show(this);
            RxHttpUtils
                    .createApi(ApiService.class)
                    .deleteFavorite(mDatas.get(position).getId())
                    .compose(Transformer.switchSchedulers())
                    .subscribe(new CommonObserver<CurreryReponse>(LoadDialog.getLoadDialog()) {
                        @Override
                        protected void onError(int errorCode, String msg) {
                            NToast.shortToast(FavoriteActivity.this, "发生错误: " + msg + "(" + errorCode + ")");
                        }

                        @Override
                        protected void onSuccess(CurreryReponse response) {
                            NLog.i("XHX", position + "<onSuccess：" + mDatas.size());
                            switch (response.getCode()) {
                                case "000000":
                                    // The list can be replaced or shortened by a refresh while the
                                    // delete runs, so the position is checked again before it is
                                    // removed.
                                    if (mDatas == null) {
                                        return;
                                    }
                                    if (mDatas.size() > position) {
                                        mDatas.remove(position);
                                    } else {
                                        return;
                                    }
                                    // Example: the tenth successful delete since the last full
                                    // load increments the page and fetches without the spinner, so
                                    // the new page is appended. Because the count is reset only on
                                    // replace, each later delete also fetches until the next
                                    // refresh. Deletes below ten just re-cache the shortened list.
                                    mDeletedCount++;
                                    refresh();
                                    if (mDeletedCount >= 10) {
                                        // 再次发起网络请求
                                        mCurrentPage++;
                                        getRemoteDate();
                                    } else {
                                        cache();
                                    }
                                    break;
                                default:
                                    // Any code other than "000000" is treated as a failure, and
                                    // the server's message is shown. The list is left untouched.
                                    NToast.shortToast(FavoriteActivity.this, response.getMsg());
                                    break;
                            }
                        }
                    });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Single entry point for loading. It uses the current mCurrentPage, LIMIT and keyword, so
     * callers set the page and the spinner before calling. Replies arrive in onError or onSuccess,
     * and a success code leads to showData.
     */
    private void getRemoteDate() {
        RxHttpUtils
                .createApi(ApiService.class)
                .favoriteList(mCurrentPage, LIMIT, mSearchKeyword == null ? "" : mSearchKeyword)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<FavoriteListReponse>(LoadDialog.getLoadDialog()) {
                    @Override
                    protected void onError(int errorCode, String msg) {
                        NToast.shortToast(FavoriteActivity.this, "发生错误: " + msg + "(" + errorCode + ")");
                        // When there is nothing to show yet, the cached unfiltered list is loaded
                        // and shown without being re-cached. mHasMore is then forced true, and the
                        // page is restored from the cache, defaulting to 1. This lets scrolling
                        // continue after the cached pages. The adapter keeps the hasMore value
                        // that showData already computed.
                        if ((mCurrentPage == 1 && mDatas == null) || mDatas.isEmpty()) {
                            try {
                                List<FavoriteListReponse.DataBean> list = GsonUtils.getListFromJSON(App.getString("favorite_cache", ""), FavoriteListReponse.DataBean.class);
                                mDatas = new ArrayList<>(list);
                                NLog.d(TAG, list.size() + "<mDatas>" + mDatas.size());
                                showData(mDatas, false);
                                mHasMore = true;
                                mCurrentPage = App.getInt("favorite_page_cache", 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Data is already on screen, so the list is kept and only the spinner
                            // is stopped. A failed load-more steps the page back, so the next
                            // scroll asks for the same page again.
                            if (mRefreshLayout.isRefreshing()) {
                                mRefreshLayout.setRefreshing(false);
                            } else {
                                mCurrentPage--;
                            }
                        }
                    }

                    @Override
                    protected void onSuccess(FavoriteListReponse response) {
                        NLog.i("XHX", "onSuccess：" + response.toString());
                        switch (response.getCode()) {
                            case "000000":
                                // "000000" is the success code. The page is shown and, for
                                // unfiltered lists, cached.
                                showData(response.getData(), true);
                                break;
                            default:
                                NToast.shortToast(FavoriteActivity.this, response.getMsg());
                                // As in onError: stops the spinner, or steps a load-more's page back.
                                if (mRefreshLayout.isRefreshing()) {
                                    mRefreshLayout.setRefreshing(false);
                                } else {
                                    mCurrentPage--;
                                }
                                break;
                        }
                    }
                });
    }

    private static final String TAG = FavoriteActivity.class.getSimpleName();

    /**
     * Maps server content types 1 to 4 onto view types 2 to 5 and binds each type with its own
     * holder. View type 1 is used for the position one past the last item and for unknown content
     * types.
     */
    private class LoadingMoreAdapterImpl extends LoadingMoreAdapter<FavoriteListReponse.DataBean> {
        private static final int TYPE_TEXT = 2;
        private static final int TYPE_IMAGE = 3;
        private static final int TYPE_RICH_CONTENT = 4;
        private static final int TYPE_VOICE = 5;

        public LoadingMoreAdapterImpl(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(Context context, ViewGroup viewGroup, int contentItemViewType) {
            RecyclerView.ViewHolder result;
            switch (contentItemViewType) {
                case TYPE_TEXT:
                    View itemLayoutView = LayoutInflater.from(mContext).inflate(R.layout.item_favorite_textmessage, viewGroup, false);
                    result = new TextMessageViewHolder(itemLayoutView);
                    break;
                case TYPE_IMAGE:
                    itemLayoutView = LayoutInflater.from(mContext).inflate(R.layout.item_favorite_image_message, viewGroup, false);
                    result = new ImageMessageViewHolder(itemLayoutView);
                    break;
                case TYPE_RICH_CONTENT:
                    itemLayoutView = LayoutInflater.from(mContext).inflate(R.layout.item_favorite_richmessage, viewGroup, false);
                    result = new RichContentMessageViewHolder(itemLayoutView);
                    break;
                case TYPE_VOICE:
                    itemLayoutView = LayoutInflater.from(mContext).inflate(R.layout.item_favorite_voicemessage, viewGroup, false);
                    result = new VoiceMessageViewHolder(itemLayoutView);
                    break;
                default:
                    View itemView = new View(mContext);
                    result = new EmptyViewHolder(itemView);
                    break;
            }
            return result;
        }

        /**
         * Example: content type 2 gives TYPE_IMAGE, which is 3, and content type 9 gives 1. A
         * position equal to the list size is answered before the list is read, so it never indexes
         * past the end.
         */
        @Override
        public int getContentItemViewType(int position) {
            int result;
            if (position == mListData.size()) {
                result = 1;
                return result;
            }
            FavoriteListReponse.DataBean data = mListData.get(position);
            int contentType = data.getContentType();
            switch (contentType) {
                case 1:
                    result = TYPE_TEXT;
                    break;
                case 2:
                    result = TYPE_IMAGE;
                    break;
                case 3:
                    result = TYPE_RICH_CONTENT;
                    break;
                case 4:
                    result = TYPE_VOICE;
                    break;
                default:
                    result = 1;
                    break;
            }
            return result;
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The type is recomputed from the position rather than read from the holder. Types
            // without a case are left unbound.
            int contentItemViewType = getContentItemViewType(position);
            switch (contentItemViewType) {
                case TYPE_TEXT:
                    bindTextItemViewHolder(holder, position);
                    break;
                case TYPE_IMAGE:
                    bindImageItemViewHolder(holder, position);
                    break;
                case TYPE_RICH_CONTENT:
                    bindRichConentItemViewHolder(holder, position);
                    break;
                case TYPE_VOICE:
                    bindVoiceItemViewHolder(holder, position);
                    break;
            }
        }

        /**
         * Hides the time view when there is no time string. Otherwise it shows only the text
         * before the first space: "abc def" shows "abc", and a value without a space is shown
         * whole.
         */
        private void setCreateTime(FavoriteListReponse.DataBean data, TextView tvTime) {
            if (TextUtils.isEmpty(data.getCreateTime())) {
                tvTime.setVisibility(View.GONE);
            } else {
                tvTime.setVisibility(View.VISIBLE);
                int p = data.getCreateTime().indexOf(' ');
                if (p == -1) {
                    tvTime.setText(data.getCreateTime());
                } else {
                    tvTime.setText(data.getCreateTime().substring(0, p));
                }
            }
        }

        /**
         * Null items are skipped, leaving the recycled holder's previous text in place. A null
         * content clears the text.
         */
        private void bindTextItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            final TextMessageViewHolder viewHolder = (TextMessageViewHolder) holder;
            FavoriteListReponse.DataBean data = mListData.get(position);
            if (data == null) {
                return;
            }
            viewHolder.tvName.setText(data.getContentFrom());
            setCreateTime(data, viewHolder.tvTime);
            if (data.getContent() != null) {
                final TextMessage rc = new TextMessage(data.getContent());
                int length = rc.getContent().length();
                // Text of at most 500 characters, or any text when the item view has no Handler,
                // is set at once. Longer text on an attached view is set 50 ms later through the
                // view's Handler. For example, 800 characters are posted, while 300 are set
                // directly.
                if (holder.itemView.getHandler() == null || length <= 500) {
                    viewHolder.tvContent.setText(rc.getContent());
                } else {
                    holder.itemView.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.tvContent.setText(rc.getContent());
                        }
                    }, 50);
                }
                viewHolder.tvContent.stripUnderlines();
            } else {
                viewHolder.tvContent.setText("");
            }
        }

        private void bindImageItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageMessageViewHolder viewHolder = (ImageMessageViewHolder) holder;
            FavoriteListReponse.DataBean data = mListData.get(position);
            if (data == null) {
                return;
            }
            viewHolder.tvName.setText(data.getContentFrom());
            setCreateTime(data, viewHolder.tvTime);
            if (data.getContent() != null) {
                // The content null check chooses whether to load, but the image itself is taken
                // from the item's content URL.
                Uri localPath = Uri.parse(data.getContentUrl());
                viewHolder.ivContent.setResource(localPath);
            } else {
                viewHolder.ivContent.setResource(null);
            }
        }

        private void bindRichConentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            RichContentMessageViewHolder viewHolder = (RichContentMessageViewHolder) holder;
            FavoriteListReponse.DataBean data = mListData.get(position);
            if (data == null) {
                return;
            }
            viewHolder.tvName.setText(data.getContentFrom());
            setCreateTime(data, viewHolder.tvTime);
            if (data.getContent() != null) {
                // The content string's bytes are parsed into a RichContentMessage, which supplies
                // the title, the text and an optional image URL. The image is only set when that
                // URL is non-null.
                RichContentMessage rc = new RichContentMessage(data.getContent().getBytes());
                viewHolder.title.setText(rc.getTitle());
                viewHolder.content.setText(rc.getContent());
                if (rc.getImgUrl() != null) {
                    viewHolder.img.setResource(rc.getImgUrl(), 0);
                }
            } else {
                viewHolder.title.setText("数据为空");
                viewHolder.content.setText("");
            }
        }

        private void bindVoiceItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            VoiceMessageViewHolder viewHolder = (VoiceMessageViewHolder) holder;
            FavoriteListReponse.DataBean data = mListData.get(position);
            if (data == null) {
                return;
            }
            // Voice rows show only the sender and the time. No audio is bound here.
            viewHolder.tvName.setText(data.getContentFrom());
            setCreateTime(data, viewHolder.tvTime);
        }
    }

    /**
     * Adds the spacing on the left, right and bottom of every row, and on the top of the first row
     * only. With a space of 16 px, each gap between rows is 16 px rather than 32 px, and there is
     * 16 px above the first row.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;

            if (parent.getChildPosition(view) == 0) {
                outRect.top = space;
            }
        }
    }

    /**
     * Each holder looks up its child views once, when it is created. All four layouts share the
     * friendname and tvTime ids for the sender and the time.
     */
    private static class TextMessageViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvTime;
        AutoLinkTextView tvContent;

        public TextMessageViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.friendname);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvContent = itemView.findViewById(R.id.text1);
        }
    }

    /**
     * ivContent is an AsyncImageView, so binding only passes it a Uri, or null when the item has
     * no content.
     */
    private static class ImageMessageViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvTime;
        AsyncImageView ivContent;

        public ImageMessageViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.friendname);
            tvTime = itemView.findViewById(R.id.tvTime);
            ivContent = itemView.findViewById(R.id.rc_img);
        }
    }

    /**
     * img, title and content come from the rich-content row layout and are filled from the parsed
     * RichContentMessage.
     */
    private static class RichContentMessageViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvTime;
        AsyncImageView img;
        TextView title;
        TextView content;

        public RichContentMessageViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.friendname);
            tvTime = itemView.findViewById(R.id.tvTime);
            img = itemView.findViewById(R.id.rc_img);
            title = itemView.findViewById(R.id.rc_title);
            content = itemView.findViewById(R.id.rc_content);
        }
    }

    /**
     * Only the sender and time views are looked up, matching what bindVoiceItemViewHolder sets.
     */
    private static class VoiceMessageViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvTime;

        public VoiceMessageViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.friendname);
            tvTime = itemView.findViewById(R.id.tvTime);
        }
    }
}
