/*
 * Shows the user's pending friend requests in a list and lets the user accept one or clear them
 * all. onResume calls getApply each time the screen comes forward. getApply fills userLists from
 * the server and switches between the list and the empty-state text. initView must run first in
 * onCreate, because these callbacks use mRv, mShowNoListTv and the adapter it builds. The row
 * button calls handleApply and the header's right text calls userEmpty; on a "000000" reply, both
 * change userLists and refresh the adapter, and tapping a row opens ChatInfosActivity with that
 * request.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.AddFriendsBean;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.response_new.GetNewFriendsReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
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

/**
 * 新朋友
 */
public class NewFriendsActivity extends BaseActivity {
    private TextView mShowNoListTv;
    private RecyclerView mRv;
    CommonRecyclerAdapter commonRecyclerAdapter;
    /**
     * Backing list for the adapter and the source for row-click lookups. getApply points this
     * field at the server's list, while handleApply and userEmpty change whichever list it
     * currently holds in place.
     */
    ArrayList<AddFriendsBean> userLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friends);
        setTitle("新的好友");
        // The views, adapter and listeners are built once here, so onResume only has to reload
        // data.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from ChatInfosActivity shows the requests as the
        // server now has them.
        getApply();
    }

    private void initView() {
        mRv = findViewById(R.id.rv);
        mShowNoListTv = findViewById(R.id.show_no_list_tv);
        // The header's right-hand text becomes the clear-all action. getApply and userEmpty show
        // or hide it depending on whether any requests remain.
        mHeadRightText.setText("清空");
        mHeadRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userEmpty();
            }
        });



        mRv.setLayoutManager(new LinearLayoutManager(NewFriendsActivity.this));

        // The adapter is created over userLists, and every row uses the item_find_record layout.
        mRv.setAdapter(commonRecyclerAdapter = new CommonRecyclerAdapter<AddFriendsBean>(this, userLists) {
            @Override
            public int setLayoutId(int viewType) {
                return R.layout.item_find_record;
            }

            @Override
            public void onBind(Holder holder, final int position, final AddFriendsBean data) {
                holder.setText(R.id.title_tv, data.getNickName());
                // When a request carries no message, a fixed prompt fills the subtitle instead.
                if (TextUtils.isEmpty(data.getAddMsg())) {
                    holder.setText(R.id.title_de_tv, "请求加你为好友");
                } else {
                    holder.setText(R.id.title_de_tv, data.getAddMsg());
                }

                Button bt = holder.getView(R.id.action_bt);
                CircleImageView circleImageView = holder.getView(R.id.iv_avatar);
                // The avatar value is turned into a URL by SavePicUtils.getImageUrl and loaded
                // with the app-wide display options.
                ImageLoader.getInstance().displayImage(SavePicUtils.getImageUrl(data.getAvatar()),
                        circleImageView,
                        App.getOptions());
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends status 1 for this row's user. data is final, so the callback acts
                        // on the bean bound at this point.
                        handleApply(data, 1);
                    }
                });
            }
        });
        commonRecyclerAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                Bundle bundle = new Bundle();
                // The clicked bean goes in as a Parcelable under "bean", together with
                // TYPE_APLY_LIST, so ChatInfosActivity knows it was opened from the request list.
                bundle.putParcelable("bean", userLists.get(position));
                bundle.putInt("type", ChatInfosActivity.TYPE_APLY_LIST);
                skipIntent(NewFriendsActivity.this, bundle, ChatInfosActivity.class);

            }
        });
    }


    /**
     * Sends the decision for one request. On a "000000" reply, the bean is removed from userLists
     * by equality and the whole list is redrawn. Any other code shows the server's message, and
     * onError does nothing.
     */
    private void handleApply(final AddFriendsBean data, final int status) {
        RxHttpUtils.createApi(ApiService.class).applyHandle(data.getUserNo(), status)
                .compose(Transformer.<CurreryReponse>switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int code, String msg) {
                    }

                    @Override
                    protected void onSuccess(CurreryReponse response) {
                        // The LoadDialog for this context is dismissed before the reply is read.
                        LoadDialog.dismiss(mContext);
                        NLog.i("XHX", "XHX数据LOGIN：" + response.toString());
                        switch (response.getCode()) {
                            case "000000"://成功
                                NToast.shortToast(NewFriendsActivity.this, "通过好友申请成功！");
                                //刷新
                                userLists.remove(data);
                                commonRecyclerAdapter.notifyDataSetChanged();
                                break;

                            default://失败
                                NToast.shortToast(mContext, response.getMsg());
                                break;
                        }
                    }
                });
    }

    //清除  userEmpty
    private void userEmpty() {
        // Asks the server to clear every request. On success, the local list is emptied and the
        // screen switches to its empty state with the clear action hidden. Other codes leave the
        // screen unchanged, and the LoadDialog is dismissed on both success and error.
        RxHttpUtils.createApi(ApiService.class).userEmpty()
                .compose(Transformer.<CurreryReponse>switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int code, String msg) {
                        LoadDialog.dismiss(mContext);
                    }

                    @Override
                    protected void onSuccess(CurreryReponse response) {
                        NLog.i("XHX", "XHX数据LOGIN：" + response.toString());
                        switch (response.getCode()) {
                            case "000000"://成功
                                NToast.shortToast(NewFriendsActivity.this, "清除用户申请成功！");
                                //刷新
                                userLists.clear();
                                commonRecyclerAdapter.addDatas(userLists);
                                mRv.setVisibility(View.GONE);
                                mShowNoListTv.setVisibility(View.VISIBLE);
                                mHeadRightText.setVisibility(View.GONE);
                                break;

                            default://失败
                                break;
                        }
                        LoadDialog.dismiss(mContext);
                    }
                });
    }

    //好友申请列表
    private void getApply() {
        // Unlike the other two calls, this observer is constructed with
        // LoadDialog.getLoadDialog().
        RxHttpUtils.createApi(ApiService.class).applyList()
                .compose(Transformer.<GetNewFriendsReponse>switchSchedulers())
                .subscribe(new CommonObserver<GetNewFriendsReponse>(LoadDialog.getLoadDialog()) {
                    @Override
                    protected void onError(int code, String msg) {
                    }

                    @Override
                    protected void onSuccess(GetNewFriendsReponse response) {
                        switch (response.getCode()) {
                            case "000000"://成功
                                // A null or empty data list counts as no requests, so the list and
                                // the clear action are hidden and the empty text is shown. For
                                // example, a reply with three requests shows three rows plus the
                                // clear action.
                                if (response.getData() != null && response.getData().size() > 0) {
                                    // The field is repointed here, so later removals in
                                    // handleApply and lookups in the row click work on this list.
                                    userLists = (ArrayList<AddFriendsBean>) response.getData();
                                    commonRecyclerAdapter.addDatas(userLists);
                                    mRv.setVisibility(View.VISIBLE);
                                    mShowNoListTv.setVisibility(View.GONE);
                                    mHeadRightText.setVisibility(View.VISIBLE);
                                } else {
                                    mRv.setVisibility(View.GONE);
                                    mShowNoListTv.setVisibility(View.VISIBLE);
                                    mHeadRightText.setVisibility(View.GONE);
                                }
                                break;

                            // A non-success code shows the empty text but leaves the clear action
                            // as it was.
                            default://失败
                                mRv.setVisibility(View.GONE);
                                mShowNoListTv.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                });
    }
}
