/*
 * Lists the group members handed in by the caller, and lets the user either pick one member to
 * return as a result or demote an admin on the server. onCreate reads the group id, a mode flag
 * and the member list from the intent, then initDate binds that list to an adapter whose convert
 * method draws each row from the member's user type. In the default mode, tapping a member of any
 * type other than 1 or 2 returns that member. In transfer mode, tapping anyone except the stored
 * own user number returns them. The remove controls call removeManager, which sets the member's
 * type to 0 in the list on a matching server code and redraws.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.GroupMemberBean;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.server.widget.SelectableRoundedImageView;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.utils.Config;
import cn.rongcloud.guoliao.utils.SavePicUtils;

import com.fingerth.commonadapter.baseadapter.CommonAdapter;
import com.fingerth.commonadapter.baseadapter.ViewHolder;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import io.rong.imageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 设置群管理员
 */
public class ChangeGroupAdminActivity extends BaseActivity {
    private ListView mRcList;
    private String fromConversationId;
    private boolean is_change = false;//是否转让群主
    /**
     * Taken from the intent's "list" extra; it is passed to the adapter, read by position in the
     * click handler and changed in place by removeManager.
     */
    private ArrayList<GroupMemberBean> groupMembers;
    CommonAdapter commonAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_group_admin);
        fromConversationId = getIntent().getStringExtra("targetId");
        // Defaults to false, so a caller that leaves out the extra gets the set-admin mode.
        is_change = getIntent().getBooleanExtra("is_change", false);
        groupMembers = getIntent().getParcelableArrayListExtra("list");
        if (is_change) {
            setTitle("转让群");
        } else {
            setTitle("设置群管理");
        }
        initView();
        initDate();
    }

    private void initView() {
        mRcList = findViewById(R.id.rc_list);
    }

    private void initDate() {
        commonAdapter=new CommonAdapter<GroupMemberBean>(this, groupMembers, R.layout.friend_item_group) {

            @Override
            public void convert(ViewHolder holder,final GroupMemberBean groupMemberBean ) {
                SelectableRoundedImageView avatarView=(SelectableRoundedImageView)holder.getView(R.id.frienduri);
                TextView badge_delete = (TextView)holder.getView(R.id.badge_delete);
                TextView friend_id=(TextView)holder.getView(R.id.friend_id);
                ImageView friend_id_iv=(ImageView)holder.getView(R.id.friend_id_iv);
                // Both remove controls are hidden again on every bind, so a reused row that last
                // showed an admin does not keep them. Only the type-2 branch below shows them
                // again, and only outside transfer mode.
                friend_id.setVisibility(View.GONE);
                friend_id_iv.setVisibility(View.GONE);

                // 1 群主, 2 管理员
                if ( groupMemberBean.getUserType() == 1 || groupMemberBean.getUserType() == 2) {
                    badge_delete.setVisibility(View.VISIBLE);
                    if (groupMemberBean.getUserType() == 1) {
                        badge_delete.setText("群主");
                    } else {
                        badge_delete.setText("群管");
                        if(!is_change){
                            friend_id.setVisibility(View.VISIBLE);
                            friend_id_iv.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    badge_delete.setVisibility(View.GONE);
                }

                // The listeners are attached on every row, but a view set to GONE takes no clicks,
                // so in practice they fire only for admins in set-admin mode.
                friend_id.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeManager(groupMemberBean);
                    }
                });

                friend_id_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeManager(groupMemberBean);
                    }
                });

                // The stored avatar value goes through SavePicUtils before loading, and the row
                // text is the member's group nickname.
                String headicon= SavePicUtils.getImageUrl(groupMemberBean.getAvatar()) ;
                ImageLoader.getInstance().displayImage(headicon, avatarView, App.getOptions());
                holder.setText(R.id.friendname,groupMemberBean.getGroupNickName());
            }
        };
        mRcList.setAdapter(commonAdapter);
        mRcList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In transfer mode, tapping a row whose getGroupUser equals the value App stores under
            // Config.userNo only shows a toast. Any other row finishes with RESULT_OK, the mode
            // flag and that member's getGroupUser as "userId".
            if (is_change) {
                    if(groupMembers.get(position).getGroupUser().equals(App.getString(Config.userNo,""))){
                        NToast.shortToast(ChangeGroupAdminActivity.this,"已经是群主不能转让");
                        return;
                    }
                    Intent in = new Intent();
                    in.putExtra("is_change", is_change);
                    in.putExtra("userId", groupMembers.get(position).getGroupUser());
                    setResult(RESULT_OK, in);
                    finish();
                }else {
                    // In set-admin mode, rows of type 1 or 2 are refused with a toast, so only
                    // members of any other type are returned to the caller.
                    if(groupMembers.get(position).getUserType()==1 || groupMembers.get(position).getUserType()==2){
                        NToast.shortToast(ChangeGroupAdminActivity.this,"已经是管理员了,不需要再設置");
                        return;
                    }
                    Intent in = new Intent();
                    in.putExtra("is_change", is_change);
                    in.putExtra("userId", groupMembers.get(position).getGroupUser());
                    setResult(RESULT_OK, in);
                    finish();
                }
            }
        });
    }

    /**
     * 删除一个管理员
     * @param groupMemberBean
     */
    private void removeManager(final GroupMemberBean groupMemberBean) {
        // The request carries the group id from the intent under "groupNo" and the member's
        // getGroupUser under "userNo".
        HashMap<String, Object> map = new HashMap<>();
        map.put("groupNo", fromConversationId);
        map.put("userNo",groupMemberBean.getGroupUser());
        RxHttpUtils.createApi(ApiService.class)
                .removeManager(map)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>(){

                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                    }

                    @Override
                    protected void onSuccess(CurreryReponse response) {
                        LoadDialog.dismiss(mContext);
                        NLog.i("XHX", "XHX数据groupSetQrStatus：" + response.toString());
                        // Only the code "000000" changes local state; any other code shows the
                        // server's message and leaves the list as it was.
                        switch (response.getCode()) {
                            case "000000":
                                NToast.shortToast(ChangeGroupAdminActivity.this, "取消管理员成功");
                                // Every entry with the same getGroupUser is set to type 0.
                                // notifyDataSetChanged then has convert redraw those rows without
                                // the badge and without the remove controls.
                                for (int i =0; i<groupMembers.size();i++){
                                    if(groupMembers.get(i).getGroupUser().equals(groupMemberBean.getGroupUser())){
                                        groupMembers.get(i).setUserType(0);
                                    }
                                }
                                commonAdapter.notifyDataSetChanged();
                                break;
                            default:
                                NToast.shortToast(ChangeGroupAdminActivity.this, response.getMsg());
                                break;
                        }
                    }
                });
    }
}
