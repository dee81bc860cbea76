/*
 * Screen for one private conversation's message settings: a spinner picks a scheduled-clearing
 * delay and a switch turns screenshot notices on or off. Each resume fetches the friend's details
 * and moves the controls to match. User changes send a privateSetting request, and only a "000000"
 * reply updates the local mirror fields. EventBus events carrying the same targetId push settings
 * made elsewhere. The fields mCurrentScheduledCleaning and mCurrentScreenshotsNotice hold the last
 * known server values; the listeners compare against them so that moving a control from code sends
 * no request.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.SealAppContext;
import cn.rongcloud.guoliao.eventbeans.ClearMessagesSettingEvent;
import cn.rongcloud.guoliao.eventbeans.ScreenshotSettingEvent;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response.GetUserInfoByIdResponse;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.ui.widget.switchbutton.SwitchButton;
import cn.rongcloud.guoliao.utils.CommonUtils;

import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import io.rong.eventbus.EventBus;

import java.util.HashMap;

public class PrivateMessageManageActivity extends BaseActivity {
    private static final String TAG = PrivateMessageManageActivity.class.getSimpleName();
    @BindView(R.id.tvTips)
    TextView mtvTips;
    @BindView(R.id.sbScheduledCleaning)
    SwitchButton msbScheduledCleaning;
    @BindView(R.id.acsClearning)
    AppCompatSpinner macsClearning;
    @BindView(R.id.sbScreenshotsNotice)
    SwitchButton msbScreenshotsNotice;
    private String fromConversationId;
    /**
     * Starts at -1 so the spinner's first selection (position 0, value -1), fired after the
     * adapter is set, matches and sends nothing.
     */
    private int mCurrentScheduledCleaning = -1;
    /**
     * 0 means screenshot notices are off and 1 means on; the switch listener compares its checked
     * state against this value.
     */
    private int mCurrentScreenshotsNotice = 0;
    // Clearing delays in seconds, matching the spinner entries; -1 means no clearing
    private final int time[] = {-1, 0, 10, 5 * 60, 60 * 60, 24 * 60 * 60};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("消息管理");
        setContentView(R.layout.activity_private_mm);
        ButterKnife.bind(this);
        // This id is sent as friendNo in every request and is used to filter incoming events.
        fromConversationId = getIntent().getStringExtra("targetId");
        String[] clearNames = getResources().getStringArray(R.array.clear_name);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this.mContext, R.layout.item_select, clearNames);
        arrayAdapter.setDropDownViewResource(R.layout.item_drop);
        macsClearning.setAdapter(arrayAdapter);
        setItemSelectedListener();
        // Registered here and unregistered in onDestroy, so events reach this screen for its whole
        // lifetime.
        EventBus.getDefault().register(this);
    }

    private void setItemSelectedListener() {
        NLog.d("AA", "setItemSelectedListener");
        macsClearning.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                NLog.d("onItemSelected isEnabled:" + macsClearning.isEnabled());
                // Selections made from code follow an update of the field, so they stop here. For
                // example, a server clearTime of 10 sets the field to 10, then setSelection(2)
                // finds time[2] == 10 and returns.
                if (mCurrentScheduledCleaning == time[position]) {
                    return;
                }
                String value = String.valueOf(time[position]);
                // isClear is true, so on success setLocal treats the value as a clearing delay.
                setting("clearTime", value, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    public void onEventMainThread(ScreenshotSettingEvent event) {
        NLog.d(TAG, "ScreenshotSettingEvent");
        if (event == null) {
            return;
        }
        // Events for other conversations are ignored.
        if (!fromConversationId.equals(event.getTargetId())) {
            return;
        }
        int setting = event.getSetting();
        if (setting == mCurrentScreenshotsNotice) {
            return;
        }
        mCurrentScreenshotsNotice = setting;
        msbScreenshotsNotice.setChecked(setting == 1);
        // The switch stays disabled while any clearing delay is active.
        msbScreenshotsNotice.setEnabled(mCurrentScheduledCleaning == -1);
    }


    public void onEventMainThread(ClearMessagesSettingEvent event) {
        NLog.d(TAG, "ClearMessagesSettingEvent");
        if (event == null) {
            return;
        }
        if (!fromConversationId.equals(event.getTargetId())) {
            return;
        }
        int setting = event.getSetting();
        if (setting == mCurrentScheduledCleaning) {
            return;
        }
        mCurrentScheduledCleaning = setting;
        // A value that is not in time updates the field but leaves the spinner, switch and tip as
        // they were.
        for (int i = 0; i < time.length; i++) {
            if (time[i] == mCurrentScheduledCleaning) {
                macsClearning.setSelection(i);
                // Index 0 is -1, clearing turned off: only then can the screenshot switch be
                // changed, and the tip shows.
                msbScreenshotsNotice.setEnabled(i == 0);
                mtvTips.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }



    boolean isFirst = true;
    @Override
    protected void onResume() {
        super.onResume();
        NLog.i("XHX", "PrivateMessageManageActivity onResume ");
        // Refetching on every resume picks up changes made while the screen was in the background.
        initDate();
    }


    private void initDate() {
        LoadDialog.show(this);
        NLog.i("XHX", "PrivateMessageManageActivity initDate ");
        // The observer gets the load dialog shown just before. Only a non-null response with data
        // and code "000000" reaches initChangeType; every other outcome shows a toast and leaves
        // the controls unchanged.
        RxHttpUtils.createApi(ApiService.class)//Api类
                .friendDetails(fromConversationId)//获取好友信息
                .compose(Transformer.<GetUserInfoByIdResponse>switchSchedulers())//线程调度
                .subscribe(new CommonObserver<GetUserInfoByIdResponse>(LoadDialog.getLoadDialog()) {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NToast.shortToast(SealAppContext.getInstance().getContext().getApplicationContext(), "获取好友详情出现错误，" +errorMsg );
                    }
                    @Override
                    protected void onSuccess(GetUserInfoByIdResponse data) {
                        if (null != data && data.getData() != null){
                            NLog.i("XHX","XHX"+"数据LOGIN："+data.toString());
                            String code = data.getCode();//（0表示成功（操作））
                            switch (code) {
                                case "000000":
                                    initChangeType(data);
                                    break;
                                default:
                                    NToast.shortToast(SealAppContext.getInstance().getContext().getApplicationContext(), "获取好友详情出现错误，" +data.getMsg());
                                    break;
                            }
                        }else {
                            NToast.shortToast(SealAppContext.getInstance().getContext().getApplicationContext(), "获取好友详情出现错误，无内容返回");
                        }
                    }
                });
    }

    private void initChangeType(GetUserInfoByIdResponse data){
        if (data != null && data.getData() != null){
            GetUserInfoByIdResponse.DataBean user = data.getData();
            // The field is set before setSelection, so the spinner listener sees a matching value
            // and sends no request.
            mCurrentScheduledCleaning = user.getClearTime();
            for (int i=0; i<time.length; i++) {
                if (time[i] == mCurrentScheduledCleaning) {
                    NLog.d("AA", "setSelection");
                    macsClearning.setSelection(i);
                    break;
                }
            }
            // Clearing off (-1) shows the tip and unlocks the screenshot switch; any delay hides
            // the tip and locks the switch.
            if (mCurrentScheduledCleaning == -1) {
                mtvTips.setVisibility(View.VISIBLE);
                msbScreenshotsNotice.setEnabled(true);
            } else {
                msbScreenshotsNotice.setEnabled(false);
                mtvTips.setVisibility(View.GONE);
            }
            // Storing the value before setChecked lets the switch listener return early. For
            // example, a value of 1 followed by setChecked(true) matches and sends nothing.
            mCurrentScreenshotsNotice = user.getPrintScreenNotify();
            if(mCurrentScreenshotsNotice == 0){
                msbScreenshotsNotice.setChecked(false);
            }else {
                msbScreenshotsNotice.setChecked(true);
            }
        }
    }

    @OnCheckedChanged(R.id.sbScreenshotsNotice)
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        NLog.d("AA", "onCheckedChanged");
        switch (compoundButton.getId()) {
            case R.id.sbScreenshotsNotice:
                // Returns when the switch already matches the stored value, which is the case for
                // every setChecked call made from code after the field was updated.
                if ((mCurrentScreenshotsNotice == 1 && isChecked) || (mCurrentScreenshotsNotice == 0 && !isChecked)) {
                    return;
                }
                String value = isChecked ? "1" : "0";
                // isClear is false, so on success only the notice field changes.
                setting("printScreenNotify", value, false);
                break;
            // When checked, this branch sends a clearTime of "0"; when unchecked, it sends "-1".
            // It does nothing while isFirst is true.
            case R.id.sbBurnAfterReading:
                if (!isFirst) {

                    value = "0";
                    if (!isChecked) {
                        value = "-1";
                    }
                    setting("clearTime", value, true);
                    if (isChecked) {
                        msbScheduledCleaning.setEnabled(false);
                        msbScheduledCleaning.setChecked(false);
                        msbScheduledCleaning.setEnabled(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts a map of friendNo, extName and extValue. Only a "000000" reply changes the local
     * fields. An error or a null reply shows a toast and leaves the fields as they were, while the
     * control keeps the state the user gave it.
     */
    private void setting(final String extName, final String extValue, final boolean isClear) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("friendNo", fromConversationId);
        map.put("extName", extName);
        map.put("extValue", extValue);
        RxHttpUtils.createApi(ApiService.class)//Api类
                .privateSetting(map)
                .compose(Transformer.<CurreryReponse>switchSchedulers())//线程调度
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NToast.shortToast(SealAppContext.getInstance().getContext().getApplicationContext(), "设置出现错误，" +errorMsg );
                    }
                    @Override
                    protected void onSuccess(CurreryReponse reponse) {
                        if (reponse != null ){
                            String code = reponse.getCode();//（0表示成功（操作））
                            switch (code) {
                                case "000000":
                                    setLocal(extValue, isClear);
                                    break;
                                default:
                                    NToast.shortToast(SealAppContext.getInstance().getContext().getApplicationContext(), "设置出现错误，" +reponse.getMsg());
                                    break;
                            }
                        }else {
                            NToast.shortToast(SealAppContext.getInstance().getContext().getApplicationContext(), "设置出现错误，无内容返回");
                        }
                    }
                });

    }

    private void setLocal(String extValue, boolean isClear) {
        if (isClear) {
            // Falls back to -1 when the text can't be parsed; "300" becomes 300.
            mCurrentScheduledCleaning = CommonUtils.parseInt(extValue, -1);
            // Any active delay forces screenshot notices on. The field is set to 1 before
            // setChecked(true), so the switch listener returns without sending a second request.
            if (!extValue.equals("-1")) {
                mCurrentScreenshotsNotice = 1;
                msbScreenshotsNotice.setEnabled(false);
                msbScreenshotsNotice.setChecked(true);
                mtvTips.setVisibility(View.GONE);
            } else {
                // Turning clearing off leaves notices on but unlocks the switch, so the user can
                // then turn them off.
                mCurrentScreenshotsNotice = 1;
                msbScreenshotsNotice.setChecked(true);
                msbScreenshotsNotice.setEnabled(true);
                mtvTips.setVisibility(View.VISIBLE);
            }
        } else {
            // Any value other than "1" is stored as 0.
            mCurrentScreenshotsNotice= extValue.equals("1") ? 1:0;
        }
    }
}
