/*
 * Shows three rows for inactive group members over three periods; tapping a row calls forward with
 * that row's label text and an index of 0, 1 or 2. forward opens GroupActivityMembersActivity with
 * the label, the index and the group id from the incoming "targetId" extra, asking for a result
 * under request code 888. getGroupMembers fetches the group's members by the same id behind a
 * loading dialog.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.GetGroupMemberReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;

import com.google.gson.Gson;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

/**
 * 群活跃度  三天 一周 一月
 */
public class GroupActivityActivity extends BaseActivity {


    @BindView(R.id.tvThreeDay)
    TextView mtvThreeDay;

    @BindView(R.id.tvWeek)
    TextView mtvWeek;

    @BindView(R.id.tvMonth)
    TextView mtvMonth;

    private String fromConversationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("不活跃群成员");
        setContentView(R.layout.activity_group_activity);
        // Binding must come after setContentView, because the generated binding looks the views up
        // in the window's decor view and fails on any id it cannot find.
        ButterKnife.bind(this);
        fromConversationId = getIntent().getStringExtra("targetId");
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    @OnClick(R.id.rlThreeDay)
    public void threeDayClick(){
        // The text shown in the row's label is what is sent as time, so the layout's text decides
        // what the next screen receives.
        forward(mtvThreeDay.getText().toString(),0);
    }
    @OnClick(R.id.rlWeek)
    public void weekClick(){
        forward(mtvWeek.getText().toString(),1);
    }
    @OnClick(R.id.rlMonth)
    public void monthClick(){
        forward(mtvMonth.getText().toString(),2);
    }

    /**
     * @param time 天数
     * @param type  0  三天  1 周    2月
     */
    private void forward(String time,int type){
        Intent intent=new Intent(this,GroupActivityMembersActivity.class);
        intent.putExtra(Intent.EXTRA_TEXT,time);
        intent.putExtra("targetId", fromConversationId);
        // Here EXTRA_TITLE holds the int index, not a title string, while EXTRA_TEXT holds the
        // label text.
        intent.putExtra(Intent.EXTRA_TITLE,type);
        startActivityForResult(intent,888);
    }

    /**
     * 获取群成员
     */
    private void getGroupMembers() {
        LoadDialog.show(this);
        RxHttpUtils.createApi(ApiService.class)
                .groupMembers(fromConversationId)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<GetGroupMemberReponse>(LoadDialog.getLoadDialog()) {

                    @Override
                    protected void onError(int errorCode, String errorMsg) {

                    }

                    @Override
                    protected void onSuccess(GetGroupMemberReponse response) {
                        NLog.i("XHX", "XHX数据LOGIN：" + new Gson().toJson(response.toString()));
                        // Only the code "000000" takes the data branch; any other code shows the
                        // server's message as a toast.
                        switch (response.getCode()) {
                            case "000000":
                                response.getData();
                                break;
                            default:
                                NToast.shortToast(GroupActivityActivity.this, response.getMsg());
                                break;
                        }
                    }
                });
    }

}
