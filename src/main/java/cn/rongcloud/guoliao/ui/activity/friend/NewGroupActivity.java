/*
 * Lists the user's groups whose getIsJoinAddress() is 1 and opens a group chat when one is tapped.
 * Each onResume empties groups, refreshes the adapter and calls getGroups, which appends the
 * matching entries and then switches between the list and the empty text. The screen reuses the
 * new-friends layout and row item, with the row's action button and subtitle hidden. initView must
 * run in onCreate before onResume, because onResume uses the adapter it creates.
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
import cn.rongcloud.guoliao.bean.GroupMemberBean;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.GroupListReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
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
import io.rong.imkit.RongIM;

import java.util.ArrayList;

public class NewGroupActivity extends BaseActivity {
    private TextView mShowNoListTv;
    private RecyclerView mRv;
    CommonRecyclerAdapter commonRecyclerAdapter;
    /**
     * Backing list for the adapter and the source for click positions. In this class it is changed
     * only by clear in onResume and add in getGroups.
     */
    ArrayList<GroupMemberBean> groups = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the new-friends layout, which supplies the rv and show_no_list_tv views this
        // screen needs.
        setContentView(R.layout.activity_new_friends);
        setTitle("群聊");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getGroups appends to groups instead of replacing it. The list is cleared first so rows
        // are not doubled each time the screen resumes.
        groups.clear();
        commonRecyclerAdapter.notifyDataSetChanged();
        getGroups();
    }

    private void initView() {
        mRv = findViewById(R.id.rv);
        mShowNoListTv = findViewById(R.id.show_no_list_tv);
        // The empty-state text shows a zero group count. It is set once here and not updated from
        // the loaded count.
        mShowNoListTv.setText("0" + "个群聊");

        mRv.setLayoutManager(new LinearLayoutManager(NewGroupActivity.this));
        mRv.setAdapter(commonRecyclerAdapter = new CommonRecyclerAdapter<GroupMemberBean>(this, groups) {
            @Override
            public int setLayoutId(int layoutId) {
                // Every row uses the same layout; the incoming view type is overwritten and
                // ignored.
                layoutId = R.layout.item_find_record;
                return layoutId;
            }

            @Override
            public void onBind(Holder holder, final int position, final GroupMemberBean data) {
                holder.setText(R.id.title_tv, data.getGroupName());
                holder.setText(R.id.title_de_tv, TextUtils.isEmpty(data.getGroupNote()) ? "" : data.getGroupNotice());

                Button bt = (Button) holder.getView(R.id.action_bt);
                // The shared row layout has an action button and a subtitle that this list does
                // not use, so both are hidden on every bind.
                bt.setVisibility(View.GONE);
                holder.getView(R.id.title_de_tv).setVisibility(View.GONE);

                CircleImageView circleImageView = (CircleImageView) holder.getView(R.id.iv_avatar);
                ImageLoader.getInstance().displayImage(SavePicUtils.getImageUrl(data.getGroupAvatar()),
                        circleImageView,
                        App.getOptionsGroup());
                circleImageView.setImageResource(R.mipmap.wodequnliao);
            }
        });

        commonRecyclerAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                // The group number is the chat target and the group name is its title. The
                // position must match groups.
                RongIM.getInstance().startGroupChat(NewGroupActivity.this, groups.get(position).getGroupNo(), groups.get(position).getGroupName());

            }
        });
    }


    //群聊列表
    private void getGroups() {
        // Requests the user's groups and keeps only those whose getIsJoinAddress() equals 1. For
        // example, a reply of five groups where two have the flag adds two rows. If none have the
        // flag, the list is hidden and the empty text shows. onError does nothing, so the screen
        // keeps its state after the clear in onResume.
        RxHttpUtils.createApi(ApiService.class).getGroup()
                .compose(Transformer.<GroupListReponse>switchSchedulers())
                .subscribe(new CommonObserver<GroupListReponse>() {

                    @Override
                    protected void onSuccess(GroupListReponse response) {
                        // The LoadDialog is dismissed only on a reply; the error path leaves it
                        // alone.
                        LoadDialog.dismiss(mContext);
                        NLog.i("XHX", "XHX数据LOGIN：" + response.toString());
                        switch (response.getCode()) {
                            case "000000"://成功
                                if (response.getData() != null && response.getData().size() > 0) {
                                    for (int i = 0; i < response.getData().size(); i++) {
                                        // Groups without the flag are skipped here and never reach
                                        // the adapter.
                                        if (response.getData().get(i).getIsJoinAddress() == 1)
                                            groups.add(response.getData().get(i));
                                    }
                                    commonRecyclerAdapter.addDatas(groups);
                                    if (groups.size() > 0) {
                                        mRv.setVisibility(View.VISIBLE);
                                        mShowNoListTv.setVisibility(View.GONE);
                                    } else {
                                        mRv.setVisibility(View.GONE);
                                        mShowNoListTv.setVisibility(View.VISIBLE);
                                    }

                                } else {
                                    mRv.setVisibility(View.GONE);
                                    mShowNoListTv.setVisibility(View.VISIBLE);
                                }
                                break;

                            // Any other code hides the list and shows the empty text.
                            default://失败
                                mRv.setVisibility(View.GONE);
                                mShowNoListTv.setVisibility(View.VISIBLE);
                                break;
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                    }
                });
    }
}
