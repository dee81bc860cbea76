/*
 * Shows the user's blacklist, fetched from the server, in a RecyclerView and swaps in a
 * placeholder text when the list is empty or the server answers with any other code. initView
 * builds the adapter once, and onResume calls getBlackList on every return to the screen, so the
 * list is re-requested each time it becomes visible. The request observer updates the adapter's
 * data and toggles which of the two views is visible.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.Friend;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.FriendListReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.server.widget.SelectableRoundedImageView;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.utils.SavePicUtils;

import com.fingerth.commonadapter.recycleradapter.CommonRecyclerAdapter;
import com.fingerth.commonadapter.recycleradapter.Holder;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import io.rong.imageloader.core.ImageLoader;

import java.util.ArrayList;

public class BlackActivity extends BaseActivity {

    private RecyclerView mRv;
    CommonRecyclerAdapter commonRecyclerAdapter;
    /**
     * Starts empty and is handed to the adapter at construction; a successful fetch replaces this
     * reference with the response list.
     */
    ArrayList<Friend> userLists = new ArrayList<>();
    private TextView mShowNoListTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friends);
        setTitle("黑名单");
        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate re-requests the list each time the screen comes
        // back into view.
        getBlackList();
    }

    private void initView() {
        mRv = findViewById(R.id.rv);
        mShowNoListTv = findViewById(R.id.show_no_list_tv);
        mShowNoListTv.setText("暂无黑名单用户");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRv.setLayoutManager(layoutManager);
        // Each row binds only the nickname and avatar, with the avatar URL built through
        // SavePicUtils.
        commonRecyclerAdapter = new CommonRecyclerAdapter<Friend>(this, userLists) {
            @Override
            public void onBind(Holder holder, final int position, final Friend item) {
                holder.setText(R.id.friendname, item.getFriendNickName());
                SelectableRoundedImageView frienduri = holder.getView(R.id.frienduri);
                ImageLoader.getInstance().displayImage(SavePicUtils.getImageUrl(item.getFriendAvatar()), frienduri, App.getOptions());
            }

            @Override
            public int setLayoutId(int type) {
                return R.layout.friend_item_group;
            }
        };
        mRv.setAdapter(commonRecyclerAdapter);
    }

    private void getBlackList() {
        RxHttpUtils.createApi(ApiService.class)
                .userBlackList()
                .compose(Transformer.<FriendListReponse>switchSchedulers())
                .subscribe(new CommonObserver<FriendListReponse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        LoadDialog.dismiss(mContext);
                    }

                    @Override
                    protected void onSuccess(FriendListReponse reponse) {
                        NLog.i("XHX","XHX数据LOGIN："+reponse.toString());
                        switch (reponse.getCode()) {
                            // Only code "000000" with a non-empty list shows the RecyclerView; a
                            // null or empty list, or any other code, shows the placeholder
                            // instead.
                            case "000000":
                                if (reponse.getData() != null && reponse.getData().size() > 0) {
                                    userLists = (ArrayList<Friend>) reponse.getData();
                                    // The response list is passed to addDatas, and the
                                    // RecyclerView is then made visible while the placeholder is
                                    // hidden.
                                    commonRecyclerAdapter.addDatas(userLists);
                                    mRv.setVisibility(View.VISIBLE);
                                    mShowNoListTv.setVisibility(View.GONE);
                                }else{
                                    mRv.setVisibility(View.GONE);
                                    mShowNoListTv.setVisibility(View.VISIBLE);
                                }
                                break;
                            default:
                                    mRv.setVisibility(View.GONE);
                                    mShowNoListTv.setVisibility(View.VISIBLE);
                                break;
                        }
                        LoadDialog.dismiss(mContext);
                    }
                });
    }
}
