/*
 * Screen for managing the settings of one group, whose id comes from the "friendNo" extra, with
 * the "isCreate" extra deciding whether the admin rows are shown. Each time the screen resumes, it
 * fetches the group's members and settings through groupMembers, caches the response, and
 * initChangeType copies its fields onto six switches. Toggling a switch goes through
 * onCheckedChanged to one request per setting, and a success code "000000" writes the new value
 * back into the cached data. EventBus events can close the screen, show the new-application
 * marker, or set the red packet switch. Row taps open sub-screens, and two of them return a user
 * id that is used to add an admin or transfer the group.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.GroupMemberBean;
import cn.rongcloud.guoliao.eventbeans.FrozenGroupEvent;
import cn.rongcloud.guoliao.eventbeans.GroupNewApplyEvent;
import cn.rongcloud.guoliao.eventbeans.RedBagPriceSettingEvent;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.response_new.GetGroupMemberReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.ui.widget.switchbutton.SwitchButton;

import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群管理
 */

public class GroupManamageActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private SwitchButton mProtectSwitch;
    private SwitchButton mNicknameProtectSwitch;
    private SwitchButton mQrCodeSwitch;
    private SwitchButton mBannedSwitch;
    private SwitchButton msbInvitationConfirm;
    private SwitchButton msbRedBaoBubble;
    private RelativeLayout mAdminChange;
    private RelativeLayout mAdminSet;
    private RelativeLayout mrlMessageManage;
    /**
     * Group id read from the "friendNo" extra; it is sent as groupId, groupNo or targetId
     * depending on the request or sub-screen.
     */
    private String fromConversationId;
    /**
     * Read from the "isCreate" extra; when false, initView hides the add-admin row, the transfer
     * row and the lin_bott block.
     */
    boolean isAdmin = false;
    private RelativeLayout mrlActivity;
    /**
     * Last response from groupMembers. Every setting method returns early while this is null, and
     * the success callbacks update its data so later comparisons and sub-screen lists use the
     * current values.
     */
    private GetGroupMemberReponse getGroupMemberReponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("群管理");
        setContentView(R.layout.activity_group_manamage);
        fromConversationId = getIntent().getStringExtra("friendNo");
        isAdmin = getIntent().getBooleanExtra("isCreate", false);
        // The isRegistered check means a second register call for the same instance never happens;
        // onDestroy unregisters to match.
        if (!EventBus.getDefault().isRegistered(this))//加上判断
            EventBus.getDefault().register(this);
        // Views are bound here, before onResume runs initDate, so the fetch callback always finds
        // the switches already assigned.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The settings are refetched on every resume, so the values show fresh data after
        // returning from any sub-screen started by onClick.
        initDate();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * 冻结群通知
     */
    public void onEventMainThread(FrozenGroupEvent event) {
        // Only events for this group count; an event with a null or empty target id is ignored.
        if (event != null && !TextUtils.isEmpty(event.getTargetId()) && event.getTargetId().equals(fromConversationId)) {
            // The lifecycle check avoids calling finish again on an activity that is already
            // closing.
            if (!isFinishing() && !isDestroyed()) {
                finish();
            }
        }
    }


    /**
     * 新申请状态通知
     */
    public void onEventMainThread(GroupNewApplyEvent event) {
        if (event != null && !TextUtils.isEmpty(event.getTargetId()) && event.getTargetId().equals(fromConversationId)) {
            if (!isFinishing() && !isDestroyed()) {
                // This shows the same marker that initChangeType sets from appendStatus, so a push
                // can reveal it before the next reload.
                findViewById(R.id.ivGroupAdmin).setVisibility(View.VISIBLE);
            }
        }
    }

    public void onEventMainThread(RedBagPriceSettingEvent event) {
        // Nothing is touched once the activity is finishing or destroyed.
        if (isFinishing() || isDestroyed() ) return;

        // TextUtils.equals tolerates a null target id, so a null id only matches when
        // fromConversationId is also null.
        if ( event == null || !TextUtils.equals(event.getTargetId(), fromConversationId)) return;

        // Disabling the switch first makes onCheckedChanged return at its isEnabled check, so
        // showing the pushed value sends no selAmountStatus request back to the server.
        msbRedBaoBubble.setEnabled(false);
        msbRedBaoBubble.setCheckedImmediately(event.isNeedShow());
        msbRedBaoBubble.setEnabled(true);
        if(getGroupMemberReponse !=null && getGroupMemberReponse.getData()!=null){
            // The cache keeps 1 for showing and 0 for hiding, the same encoding that
            // initChangeType reads on the next fill.
            getGroupMemberReponse.getData().setRedPackAmountStatus(event.isNeedShow()?1:0);
        }
    }

    private void initDate() {
        // The group id is the only parameter; the response feeds initChangeType and every later
        // action on this screen.
        RxHttpUtils
                .createApi(ApiService.class)
                .groupMembers(fromConversationId)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<GetGroupMemberReponse>() {
                    // On failure nothing is shown and the switches keep whatever state they had.
                    @Override
                    protected void onError(int errorCode, String errorMsg) {

                    }

                    @Override
                    protected void onSuccess(GetGroupMemberReponse response) {
                        LoadDialog.dismiss(mContext);
                        // The response is cached before its code is checked, so a non-success
                        // reply also replaces the cache, but only "000000" updates the switches.
                        getGroupMemberReponse = response;
                        switch (response.getCode()) {
                            case "000000":
                                initChangeType();
                                break;
                            default:
                                NToast.shortToast(GroupManamageActivity.this, response.getMsg());
                                break;
                        }

                    }
                });

    }

    /**
     * Maps the cached fields onto the switches. The setChecked calls can reach onCheckedChanged
     * through the listener set in initView, and isFirst is true only during the first fill, so
     * only that first fill is kept from sending requests.
     */
    private void initChangeType() {
        NLog.d("GMA", "initChangeType>>" + isFirst);
        if (getGroupMemberReponse == null) return;
        GetGroupMemberReponse.DataBean data = getGroupMemberReponse.getData();
        if (data == null) return;

        // An empty value counts as on: for example, a null protectedMode takes the first branch
        // and checks the switch, and only a non-empty value other than "1", such as "0", unchecks
        // it.
        if (TextUtils.isEmpty(data.getProtectedMode()) || data.getProtectedMode().equals("1")) {
            mProtectSwitch.setChecked(true);
        } else {
            mProtectSwitch.setChecked(false);
        }

        if (TextUtils.isEmpty(data.getQrStatus()) || data.getQrStatus().equals("1")) {
            mQrCodeSwitch.setChecked(true);
        } else {
            mQrCodeSwitch.setChecked(false);
        }

        if (TextUtils.isEmpty(data.getNicknameProtect()) || data.getNicknameProtect().equals("1")) {
            mNicknameProtectSwitch.setChecked(true);
        } else {
            mNicknameProtectSwitch.setChecked(false);
        }

        // Banned has the opposite default: an empty value or "0" leaves the switch off, and any
        // other string turns it on.
        if (TextUtils.isEmpty(data.getBanned()) || data.getBanned().equals("0")) {
            mBannedSwitch.setChecked(false);
        } else {
            mBannedSwitch.setChecked(true);
        }

        // With audit on, the QR switch is disabled, so onCheckedChanged ignores it until audit is
        // turned off again.
        if (data.getAudit() == 1) { //开启确认
            msbInvitationConfirm.setChecked(true);
            mQrCodeSwitch.setEnabled(false);
        } else {
            msbInvitationConfirm.setChecked(false);
            mQrCodeSwitch.setEnabled(true);
        }

        // 开启红包气泡通知 1 显售价 0 不显示售价
        if (data.getRedPackAmountStatus() == 1) {
            msbRedBaoBubble.setChecked(true);
        } else {
            msbRedBaoBubble.setChecked(false);
        }

        // The new-application marker is visible only when appendStatus is exactly 1; any other
        // value hides it.
        findViewById(R.id.ivGroupAdmin).setVisibility(data.getAppendStatus() == 1 ? View.VISIBLE : View.GONE);

        // From here on, setChecked calls from later reloads pass the isFirst guard like taps do.
        isFirst = false;
    }

    /**
     * Starts true so the first initChangeType fill is not echoed back to the server as six update
     * requests.
     */
    boolean isFirst = true;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A disabled switch is changed only by code in this class, such as the red packet event or
        // the invitation confirm success, and those changes must not send a request.
        if (!buttonView.isEnabled()) return;
        int id = buttonView.getId();
        // Each switch id maps to exactly one request method, and every branch also needs isFirst
        // to be false.
        if (id == R.id.remind_switch) {
            NLog.d("GMA", "onCheckedChanged groupProtect>>" + isFirst);
            if (!isFirst) {
                groupProtect();
            }
        } else if (id == R.id.remind_switch1) {
            if (!isFirst) {
                groupSetQrStatus();
            }
        } else if (id == R.id.remind_switch2) {
            if (!isFirst) {
                setNicknameProtect();
            }
        } else if (id == R.id.remind_switch3) {
            if (!isFirst) {
                groupSetBanned();
            }
        } else if (id == R.id.remind_switch4) {
            if (!isFirst) {
                setInvitationConfirm();
            }
        } else if (id == R.id.sbRedBaoBubble) {
            if (!isFirst) {
                setSelAmountStatus();
            }
        }
    }

    /**
     * Sends the nickname protect flag as the string "1" or "0", the same form initChangeType
     * parses.
     */
    private void setNicknameProtect() {
        if (getGroupMemberReponse == null) return;
        HashMap<String, Object> map = new HashMap();
        map.put("groupId", fromConversationId);
        // The value is captured before the request, so the success callback stores what was sent
        // even if the switch moves again meanwhile.
        String nicknameProtect = mNicknameProtectSwitch.isChecked() ? "1" : "0";
        map.put("nicknameProtect", nicknameProtect);
        RxHttpUtils
                .createApi(ApiService.class)
                .setnicknameProtect(map)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NToast.shortToast(getApplicationContext(), "设置失败，详情：" + errorMsg);
                    }

                    @Override
                    protected void onSuccess(CurreryReponse currentRoomReponse) {
                        LoadDialog.dismiss(mContext);
                        NLog.i("XHX", "XHX数据groupProtect：" + currentRoomReponse.toString());
                        switch (currentRoomReponse.getCode()) {
                            case "000000":
                                // Updating the cache keeps its data in step with the switch
                                // without another groupMembers fetch.
                                getGroupMemberReponse.getData().setNicknameProtect(nicknameProtect);
                                break;
                            default:
                                NToast.shortToast(GroupManamageActivity.this, currentRoomReponse.getMsg());
                                break;
                        }
                    }
                });
    }

    /**
     * Binds the six switches and the clickable rows to this activity's two listener
     * implementations.
     */
    private void initView() {
        mProtectSwitch = findViewById(R.id.remind_switch);
        mQrCodeSwitch = findViewById(R.id.remind_switch1);
        mNicknameProtectSwitch = findViewById(R.id.remind_switch2);
        mBannedSwitch = findViewById(R.id.remind_switch3);
        msbInvitationConfirm = findViewById(R.id.remind_switch4);
        msbRedBaoBubble = findViewById(R.id.sbRedBaoBubble);
        mAdminSet = findViewById(R.id.admin_set);
        mAdminChange = findViewById(R.id.admin_change);
        mrlMessageManage = findViewById(R.id.rlMessageManage);
        mrlActivity = findViewById(R.id.rlActivity);

        // All six switches share one listener, and onCheckedChanged tells them apart by view id.
        mProtectSwitch.setOnCheckedChangeListener(this);
        mQrCodeSwitch.setOnCheckedChangeListener(this);
        mNicknameProtectSwitch.setOnCheckedChangeListener(this);
        mBannedSwitch.setOnCheckedChangeListener(this);
        msbInvitationConfirm.setOnCheckedChangeListener(this);
        msbRedBaoBubble.setOnCheckedChangeListener(this);
        mAdminChange.setOnClickListener(this);
        mAdminSet.setOnClickListener(this);
        mrlMessageManage.setOnClickListener(this);
        mrlActivity.setOnClickListener(this);
        // These four rows are found inline and have no fields, because only their clicks matter.
        findViewById(R.id.rlRetreatGroupMembers).setOnClickListener(this);
        findViewById(R.id.rlNoRedBao).setOnClickListener(this);
        findViewById(R.id.rlUnclaimedRedBao).setOnClickListener(this);
        findViewById(R.id.rlApply).setOnClickListener(this);

        // For a non-creator, the admin rows are hidden, so their onClick branches cannot be
        // reached through the layout.
        if (!isAdmin) {
            mAdminSet.setVisibility(View.GONE);
            mAdminChange.setVisibility(View.GONE);
            findViewById(R.id.lin_bott).setVisibility(View.GONE);
        }

    }

    //1. 群保护
    private void groupProtect() {
        // Sends the protect flag as "1" or "0" and, on success, stores the same string as
        // protectedMode.
        if (getGroupMemberReponse == null) return;

        HashMap<String, Object> map = new HashMap();
        map.put("groupId", fromConversationId);
        String protect = mProtectSwitch.isChecked() ? "1" : "0";
        map.put("protect", protect);
        RxHttpUtils
                .createApi(ApiService.class)
                .groupProtect(map)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NToast.shortToast(getApplicationContext(), "设置失败，详情：" + errorMsg);
                    }

                    @Override
                    protected void onSuccess(CurreryReponse currentRoomReponse) {
                        LoadDialog.dismiss(mContext);
                        switch (currentRoomReponse.getCode()) {
                            case "000000":
                                getGroupMemberReponse.getData().setProtectedMode(protect);
                                break;
                            default:
                                NToast.shortToast(GroupManamageActivity.this, currentRoomReponse.getMsg());
                                break;
                        }
                    }
                });
    }

    /**
     * 2. 设置全员禁言
     */
    private void groupSetBanned() {
        if (getGroupMemberReponse == null) return;

        HashMap<String, Object> map = new HashMap();
        map.put("groupId", fromConversationId);
        // The flag is sent as an int, but the cache is written with String.valueOf, so 1 becomes
        // "1" and initChangeType's string checks keep working.
        int banned = mBannedSwitch.isChecked() ? 1 : 0;
        map.put("banned", banned);//是否全员禁言 0 取消禁言 1 全员禁言
        RxHttpUtils
                .createApi(ApiService.class)
                .groupSetBanned(map)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NToast.shortToast(getApplicationContext(), "设置失败，详情：" + errorMsg);
                    }

                    @Override
                    protected void onSuccess(CurreryReponse currentRoomReponse) {
                        LoadDialog.dismiss(mContext);
                        NLog.i("XHX", "XHX数据groupSetBanned：" + currentRoomReponse.toString());
                        switch (currentRoomReponse.getCode()) {
                            case "000000":
                                getGroupMemberReponse.getData().setBanned(String.valueOf(banned));
                                break;
                            default:
                                NToast.shortToast(GroupManamageActivity.this, currentRoomReponse.getMsg());
                                break;
                        }
                    }
                });
    }

    /**
     * 3.群二维码设置
     */
    private void groupSetQrStatus() {
        if (getGroupMemberReponse == null) return;
        // No request is sent when the switch already matches the cache. For example, cached "1"
        // with the switch checked gives true == true and returns. A null or "0" value with the
        // switch unchecked gives false == false and also returns.
        if (("1".equals(getGroupMemberReponse.getData().getQrStatus())) == mQrCodeSwitch.isChecked()) {
            //值没发生变化
            return;
        }

        HashMap<String, Object> map = new HashMap();
        map.put("groupId", fromConversationId);
        // The value is sent as the int 0 or 1 and cached as "0" or "1" on success.
        int qrStatus = mQrCodeSwitch.isChecked() ? 1 : 0;
        map.put("qrStatus", qrStatus);//是否打开群二维码状态  0 关闭 1 打开
        RxHttpUtils
                .createApi(ApiService.class)
                .groupSetQrStatus(map)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NToast.shortToast(getApplicationContext(), "设置失败，详情：" + errorMsg);
                    }

                    @Override
                    protected void onSuccess(CurreryReponse currentRoomReponse) {
                        LoadDialog.dismiss(mContext);
                        NLog.i("XHX", "XHX数据groupSetQrStatus：" + currentRoomReponse.toString());
                        switch (currentRoomReponse.getCode()) {
                            case "000000":
                                getGroupMemberReponse.getData().setQrStatus(String.valueOf(qrStatus));
                                break;
                            default:
                                NToast.shortToast(GroupManamageActivity.this, currentRoomReponse.getMsg());
                                break;
                        }
                    }
                });
    }

    /**
     * Shows a load dialog and passes it to the observer, unlike the first three setting methods,
     * which create their observers without it.
     */
    private void setInvitationConfirm() {
        NLog.d("a","setInvitationConfirm>>"+getGroupMemberReponse);
        if (getGroupMemberReponse == null) return;

        LoadDialog.show(this);

        HashMap<String, Object> map = new HashMap();
        map.put("groupId", fromConversationId);
        // 1 turns invitation confirmation on and 0 turns it off, the same values initChangeType
        // reads from getAudit.
        int invitationConfirm = msbInvitationConfirm.isChecked() ? 1 : 0;
        map.put("audit", invitationConfirm);//群邀请确认  0 关闭 1 开启
        RxHttpUtils
                .createApi(ApiService.class)
                .invitationConfirm(map)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>(LoadDialog.getLoadDialog()) {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NLog.i("XHX", "setInvitationConfirm：" + errorMsg);
                        NToast.shortToast(getApplicationContext(), "设置失败，详情：" + errorMsg);
                    }

                    @Override
                    protected void onSuccess(CurreryReponse currentRoomReponse) {
                        NLog.i("XHX", "setInvitationConfirm：" + currentRoomReponse.toString());
                        switch (currentRoomReponse.getCode()) {
                            case "000000":
                                getGroupMemberReponse.getData().setAudit(invitationConfirm);
                                // On success with audit on, the QR switch is disabled before it is
                                // unchecked, so onCheckedChanged ignores the change and no
                                // groupSetQrStatus request follows; the cache is set to "0" to
                                // match.
                                if (invitationConfirm == 1) {//群邀请确认打开时，群二维码状态自动关闭，如需打开请手动设置。
                                    getGroupMemberReponse.getData().setQrStatus("0");
                                    mQrCodeSwitch.setEnabled(false);
                                    mQrCodeSwitch.setChecked(false);
                                } else {
                                    // With audit off, the QR switch is only re-enabled; its
                                    // checked state stays where it was.
                                    mQrCodeSwitch.setEnabled(true);
                                }
                                break;
                            default:
                                NToast.shortToast(GroupManamageActivity.this, currentRoomReponse.getMsg());
                                break;
                        }
                    }
                });
    }

    /**
     * 4 群红包开启显示售价
     */
    private void setSelAmountStatus() {
        // Sends whether red packet bubbles show the price, using the same 1/0 encoding as the
        // event handler and initChangeType.
        if (getGroupMemberReponse == null) return;

        LoadDialog.show(this);

        HashMap<String, Object> map = new HashMap();
        map.put("groupId", fromConversationId);
        int status = msbRedBaoBubble.isChecked() ? 1 : 0;// 开启红包气泡通知 1 显售价 0 不显示售价
        map.put("redPackAmountStatus", status);
        RxHttpUtils
                .createApi(ApiService.class)
                .selAmountStatus(map)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>(LoadDialog.getLoadDialog()) {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NLog.e("XHX", "setSelAmountStatus：" + errorMsg);
                        NToast.shortToast(getApplicationContext(), "设置失败，详情：" + errorMsg);
                    }

                    @Override
                    protected void onSuccess(CurreryReponse currentRoomReponse) {
                        switch (currentRoomReponse.getCode()) {
                            case "000000":
                                // Only a success code updates the cache; on any other code the
                                // switch keeps the user's new state while the cache keeps the old
                                // value.
                                getGroupMemberReponse.getData().setRedPackAmountStatus(status);
                                break;
                            default:
                                NToast.shortToast(getApplicationContext(), currentRoomReponse.getMsg());
                                break;
                        }
                    }
                });
    }

    /**
     * Dispatches row taps. The admin and member rows need the cached member list, while message
     * manage, activities, unclaimed red packets and applications need only the group id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.admin_set) {
            //添加群管理
            if (getGroupMemberReponse != null && getGroupMemberReponse.getData() != null && getGroupMemberReponse.getData().getGroupMembers() != null) {

                // The add-admin and transfer branches build the same filtered list and differ only
                // in the is_change flag and the request code.
                Intent intent = new Intent(mContext, ChangeGroupAdminActivity.class);
                intent.putExtra("targetId", fromConversationId);
                intent.putExtra("is_change", false);
                List<GroupMemberBean> list = new ArrayList<>();
                for (int i = 0; i < getGroupMemberReponse.getData().getGroupMembers().size(); i++) {
                    GroupMemberBean groupMemberBean = getGroupMemberReponse.getData().getGroupMembers().get(i);
                    // Only members whose userType is 0 or 2 are offered as candidates; any other
                    // type is left out of the list.
                    if (groupMemberBean.getUserType() == 0 || groupMemberBean.getUserType() == 2) {
                        list.add(groupMemberBean);
                    }
                }
                intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) list);
                // Request code 777 marks the add-admin flow; onActivityResult routes it to
                // toAddAdmin.
                startActivityForResult(intent, 777);
            }

        } else if (id == R.id.admin_change) {
            //转让群
            if (getGroupMemberReponse != null && getGroupMemberReponse.getData() != null && getGroupMemberReponse.getData().getGroupMembers() != null) {

                Intent intent = new Intent(mContext, ChangeGroupAdminActivity.class);
                intent.putExtra("targetId", fromConversationId);
                intent.putExtra("is_change", true);
                List<GroupMemberBean> list = new ArrayList<>();
                for (int i = 0; i < getGroupMemberReponse.getData().getGroupMembers().size(); i++) {
                    GroupMemberBean groupMemberBean = getGroupMemberReponse.getData().getGroupMembers().get(i);
                    if (groupMemberBean.getUserType() == 0 || groupMemberBean.getUserType() == 2) {
                        list.add(groupMemberBean);
                    }
                }
                intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) list);

                // Request code 666 is the only code that onActivityResult routes to toChangeAdmin.
                startActivityForResult(intent, 666);
            }

        } else if (id == R.id.rlMessageManage) {
            //消息管理
            Intent intent = new Intent(mContext, GroupMessageManageActivity.class);
            intent.putExtra("targetId", fromConversationId);
            // Started for a result with code 888, which onActivityResult does not single out, so
            // an OK result also goes to its add-admin branch.
            startActivityForResult(intent, 888);

        } else if (id == R.id.rlActivity) {
            //群内活动
            Intent intent = new Intent(mContext, GroupActivityActivity.class);
            intent.putExtra("targetId", fromConversationId);
            // Code 999 is handled the same way as 888 when the result is OK.
            startActivityForResult(intent, 999);

        } else if (id == R.id.rlRetreatGroupMembers) {
            // Unlike the admin branches, every member is copied without filtering.
            if (getGroupMemberReponse == null || getGroupMemberReponse.getData() == null || getGroupMemberReponse.getData().getGroupMembers() == null) return;
            Intent intent = new Intent(mContext, WithdrawGroupMembersActivity.class);
            intent.putExtra("targetId", fromConversationId);
            List<GroupMemberBean> list = new ArrayList<>();
            for (int i = 0; i < getGroupMemberReponse.getData().getGroupMembers().size(); i++) {
                list.add(getGroupMemberReponse.getData().getGroupMembers().get(i));
            }
            intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) list);
            startActivity(intent);

        } else if (id == R.id.rlNoRedBao) {
            //群管理-禁抢红包群成员
            if (getGroupMemberReponse == null || getGroupMemberReponse.getData() == null) return;
            Intent intent = new Intent(this, ProhibitedMembersActivity.class);
            // The cached member list is passed as is, and the group id travels as EXTRA_TEXT
            // rather than "targetId".
            List<GroupMemberBean> list = getGroupMemberReponse.getData().getGroupMembers();
            intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) list);
            intent.putExtra(Intent.EXTRA_TEXT, fromConversationId);
            startActivity(intent);

        } else if (id == R.id.rlUnclaimedRedBao) {
            // 查看未领用的红包
            List<String> userIds = new ArrayList<>();
            Intent intent = new Intent(this, UncollectedRedBagActivity.class);
            // Only the group id is passed; this screen needs no member data.
            intent.putExtra(Intent.EXTRA_TEXT, fromConversationId);
            startActivity(intent);
        }else if (id == R.id.rlApply) {
            // 入群申请管理
            Intent intent = new Intent(mContext, GroupApplyMembersActivity.class);
            // This screen is started without a result, so its outcome reaches this activity only
            // through the reload on resume or a GroupNewApplyEvent.
            intent.putExtra("targetId", fromConversationId);
            startActivity(intent);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results count. Code 666 means a transfer, and every other request code,
        // including 777, 888 and 999, is treated as adding an admin.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 666) {
                // The chosen member is expected in the "userId" extra of the returned intent.
                toChangeAdmin(data.getStringExtra("userId"));
            } else {
                toAddAdmin(data.getStringExtra("userId"));
            }
        }

    }

    /**
     * Uses the keys groupNo and userNo, not groupId like the switch requests; on success it only
     * shows a toast, and the member list is refreshed by the next resume.
     */
    private void toAddAdmin(String userId) {
        HashMap<String, Object> map = new HashMap();
        map.put("groupNo", fromConversationId);
        map.put("userNo", userId);
        RxHttpUtils
                .createApi(ApiService.class)
                .groupManagerAdd(map)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    // Failures are silent here, with no toast and no state change.
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                    }

                    @Override
                    protected void onSuccess(CurreryReponse currentRoomReponse) {
                        LoadDialog.dismiss(mContext);
                        NLog.i("XHX", "XHX数据groupSetQrStatus：" + currentRoomReponse.toString());
                        switch (currentRoomReponse.getCode()) {
                            case "000000":
                                NToast.shortToast(GroupManamageActivity.this, "添加管理员成功");
                                break;
                            default:
                                NToast.shortToast(GroupManamageActivity.this, currentRoomReponse.getMsg());
                                break;
                        }
                    }
                });
    }

    /**
     * Same request shape as toAddAdmin, sent to the transfer endpoint; the cached data is not
     * changed locally after a transfer.
     */
    private void toChangeAdmin(String userId) {
        HashMap<String, Object> map = new HashMap();
        map.put("groupNo", fromConversationId);
        map.put("userNo", userId);
        RxHttpUtils
                .createApi(ApiService.class)
                .groupManagerTransfer(map)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    // As in toAddAdmin, an error leaves no visible trace.
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                    }

                    @Override
                    protected void onSuccess(CurreryReponse currentRoomReponse) {
                        LoadDialog.dismiss(mContext);
                        NLog.i("XHX", "XHX数据groupSetQrStatus：" + currentRoomReponse.toString());
                        switch (currentRoomReponse.getCode()) {
                            case "000000":
                                NToast.shortToast(GroupManamageActivity.this, "群组转让成功");
                                break;
                            default:
                                NToast.shortToast(GroupManamageActivity.this, currentRoomReponse.getMsg());
                                break;
                        }
                    }
                });
    }

}
