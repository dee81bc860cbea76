/*
 * Shows and edits two settings of one group, a timed message clear and a screenshot notice, and
 * keeps the screen, the server and incoming events in step. Each resume reloads both values from
 * the group members request. A spinner change or a switch toggle posts one setting, and the kept
 * fields change only once the server answers with success. Events from elsewhere for the same
 * group update the fields and controls directly. The listeners compare against
 * mCurrentScheduledCleaning and mCurrentScreenshotsNotice, so every change made by code sets the
 * field before the control, and the listener then sees no change and sends nothing.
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
import cn.rongcloud.guoliao.eventbeans.ClearMessagesSettingEvent;
import cn.rongcloud.guoliao.eventbeans.ScreenshotSettingEvent;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.response_new.GetGroupMemberReponse;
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

/**
 * 群消息管理
 */
public class GroupMessageManageActivity extends BaseActivity {
    /**
     * Group id from the intent extra targetId; it is sent as groupNo and matched against each
     * event's target id.
     */
    private String fromConversationId;
    private static final String TAG = GroupMessageManageActivity.class.getSimpleName();
    @BindView(R.id.sbScheduledCleaning)
    SwitchButton msbScheduledCleaning;
    @BindView(R.id.sbScreenshotsNotice)
    SwitchButton msbScreenshotsNotice;
    @BindView(R.id.acsClearning)
    AppCompatSpinner macsClearning;
    @BindView(R.id.tvTips)
    TextView mtvTips;
    /**
     * Kept clear value, one of the time entries once loaded. It starts at -1 so the spinner's
     * first selection of position 0 (time[0] is -1) matches and sends no request.
     */
    private int mCurrentScheduledCleaning = -1;
    /**
     * Kept screenshot notice state, where 1 is on; after loading, 0 shows the switch off and any
     * other value shows it on.
     */
    private int mCurrentScreenshotsNotice = 0;
    /**
     * Clear values in spinner order: position i of the clear_name entries sends time[i], and the
     * code treats -1 at position 0 as clearing off.
     */
    private final int[] time = {-1, 0, 10, 300, 60 * 60, 60 * 60 * 24};
    boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("群消息管理");
        setContentView(R.layout.activity_group_mm);
        // Binding must come before the spinner and switches are used below.
        ButterKnife.bind(this);
        fromConversationId = getIntent().getStringExtra("targetId");
        String[] clearNames = getResources().getStringArray(R.array.clear_name);
        ArrayAdapter<String> clearNameAdapter = new ArrayAdapter<>(mContext, R.layout.item_select, clearNames);
        clearNameAdapter.setDropDownViewResource(R.layout.item_drop);
        macsClearning.setAdapter(clearNameAdapter);
        // The listener is attached before any data loads, so the spinner's first selection reaches
        // it while the kept value is still -1.
        setItemSelectedListener();
        // Registered here and unregistered in onDestroy, so events arrive for the whole life of
        // the screen.
        EventBus.getDefault().register(this);

    }

    private void setItemSelectedListener() {
        NLog.d("AA", "setItemSelectedListener");
        macsClearning.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                NLog.d("onItemSelected isEnabled:" + macsClearning.isEnabled());
                // Equal values come from code that set the kept field first, or from picking the
                // current entry again, and both send nothing. Example: loading clearTime 300 sets
                // the field, then setSelection(3) lands here with time[3] equal to 300 and
                // returns.
                if (mCurrentScheduledCleaning == time[position])
                    return;
                // The kept field is not changed here; it changes only in the success callback of
                // setting, and onError moves the spinner back.
                setting("clearTime", String.valueOf(time[position]), true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public void onEventMainThread(ScreenshotSettingEvent event) {
        NLog.d(TAG, "ScreenshotSettingEvent");
        if (event == null)
            return;
        // Events for other groups are ignored.
        if (!fromConversationId.equals(event.getTargetId()))
            return;
        int setting = event.getSetting();
        if (setting == mCurrentScreenshotsNotice) {
            return;
        }
        // The field is set first, then the switch, so onCheckedChanged finds them equal and posts
        // nothing.
        mCurrentScreenshotsNotice = setting;
        msbScreenshotsNotice.setChecked(mCurrentScreenshotsNotice == 1);
        // The switch can only be toggled while clearing is off (-1).
        msbScreenshotsNotice.setEnabled(mCurrentScheduledCleaning == -1);
    }

    public void onEventMainThread(ClearMessagesSettingEvent event) {
        NLog.d(TAG, "ClearMessagesSettingEvent");
        if (event == null)
            return;
        if (!fromConversationId.equals(event.getTargetId()))
            return;
        int setting = event.getSetting();
        if (setting == mCurrentScheduledCleaning) {
            return;
        }
        // Set before setSelection so onItemSelected returns without posting the same value back. A
        // value not found in time leaves the spinner, the switch and the tip as they are.
        mCurrentScheduledCleaning = setting;
        for (int i = 0; i < time.length; i++) {
            if (time[i] == mCurrentScheduledCleaning) {
                macsClearning.setSelection(i);
                // as after loading: the screenshot switch and the tip only while clearing is off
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

    @Override
    protected void onResume() {
        super.onResume();
        NLog.i("XHX" , "GroupMessageManageActivity onResume ");
        // Reloads from the server on every resume, so changes made while the screen was hidden
        // show up.
        initDate();
    }

    private void initDate() {
        NLog.i("XHX" , "GroupMessageManageActivity initDate ");
        // The response carries the group's clearTime and printScreenNotify values, which
        // initChangeType applies.
        RxHttpUtils.createApi(ApiService.class).groupMembers(fromConversationId).compose(Transformer.<GetGroupMemberReponse>switchSchedulers())
                .subscribe(new CommonObserver<GetGroupMemberReponse>() {
            @Override
            protected void onError(int errorCode, String msg) {
                // A failed load only logs, and the controls keep their previous state.
                NLog.i("XHX", "GroupMessageManageActivity onError " + msg);
            }

            @Override
            protected void onSuccess(GetGroupMemberReponse response) {
                LoadDialog.dismiss(mContext);
                NLog.i("XHX" , "XHX数据LOGIN：" + response.toString());
                // Only code 000000 applies the data; any other code shows the server message.
                switch (response.getCode()) {
                    case "000000":
                        initChangeType(response);
                        break;
                    default:
                        NToast.shortToast(GroupMessageManageActivity.this, response.getMsg());
                        break;
                }
            }
        });
    }

    private void initChangeType(GetGroupMemberReponse response) {
        if (response != null && response.getData() != null) {
            GetGroupMemberReponse.DataBean bean = response.getData();
            // Stored before setSelection so the spinner listener sees the same value and posts
            // nothing. A clearTime that is not in time keeps the spinner where it was.
            mCurrentScheduledCleaning = bean.getClearTime();
            for (int i = 0; i < time.length; i++) {
                if (time[i] == mCurrentScheduledCleaning) {
                    NLog.d("AA", "setSelection");
                    macsClearning.setSelection(i);
                    break;
                }
            }
            // With clearing on, the screenshot switch is locked and the tip hidden.
            if (mCurrentScheduledCleaning == -1) {
                mtvTips.setVisibility(View.VISIBLE);
                msbScreenshotsNotice.setEnabled(true);
            } else {
                msbScreenshotsNotice.setEnabled(false);
                mtvTips.setVisibility(View.GONE);
            }
            // Stored before setChecked, so onCheckedChanged returns early. Example:
            // printScreenNotify 1 with the switch unchecked fires the listener, which finds 1 and
            // checked equal and returns.
            mCurrentScreenshotsNotice = bean.getPrintScreenNotify();
            if (mCurrentScreenshotsNotice == 0) {
                msbScreenshotsNotice.setChecked(false);
            } else {
                msbScreenshotsNotice.setChecked(true);
            }
        }
    }


    /**
     * Only the screenshot switch is bound to this method.
     */
    @OnCheckedChanged(R.id.sbScreenshotsNotice)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        NLog.d("AA", "onCheckedChanged");
        switch (buttonView.getId()) {
            case R.id.sbBurnAfterReading:
                if (!isFirst) {
                    setting("clearTime", !isChecked ? "-1" : "0", true);
                    if (isChecked) {
                        msbScheduledCleaning.setEnabled(false);
                        msbScheduledCleaning.setChecked(false);
                        msbScheduledCleaning.setEnabled(true);
                    }
                }
                break;
            case R.id.sbScheduledCleaning:
                break;
            case R.id.sbScreenshotsNotice:
                // Toggles that match the kept state come from code and are ignored. A user toggle
                // from 0 to checked posts printScreenNotify 1.
                if ((mCurrentScreenshotsNotice == 1 && isChecked) || (mCurrentScreenshotsNotice == 0 && !isChecked))
                    return;
                // An isClear of false tells setting which control and which field the answer
                // belongs to.
                setting("printScreenNotify", isChecked ? "1" : "0", false);
                break;
        }
    }

    /**
     * Posts one group setting as groupNo, extName and extValue. The kept fields change only on
     * success. On a network error the control chosen by isClear goes back to the kept value, and a
     * code other than success only shows the server message.
     */
    private void setting(final String type, final String value, final boolean isClear) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("groupNo", fromConversationId);
        params.put("extName", type);
        params.put("extValue", value);
        RxHttpUtils.createApi(ApiService.class).grounpSetting(params).compose(Transformer.<CurreryReponse>switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
            @Override
            protected void onError(int errorCode, String msg) {
                NToast.shortToast(GroupMessageManageActivity.this, "设置出现错误，" + msg);
                // The control goes back to the kept value; the listeners see no change and send nothing.
                if (isClear) {
                    for (int i = 0; i < time.length; i++) {
                        if (time[i] == mCurrentScheduledCleaning)
                            macsClearning.setSelection(i);
                    }
                } else {
                    msbScreenshotsNotice.setChecked(mCurrentScreenshotsNotice == 1);
                }
            }

            @Override
            protected void onSuccess(CurreryReponse response) {
                LoadDialog.dismiss(mContext);
                NLog.i("XHX" , "XHX数据groupProtect：" + response.toString());
                switch (response.getCode()) {
                    case "000000":
                        if (isClear) {
                            // Parsed back from the value that was sent, with -1 as the fallback
                            // argument.
                            mCurrentScheduledCleaning = CommonUtils.parseInt(value, -1);
                            // Any value other than -1 turns clearing on, which forces the
                            // screenshot switch on and locks it. The field is set before
                            // setChecked, so no second request goes out.
                            if (!value.equals("-1")) {
                                mCurrentScreenshotsNotice = 1;
                                msbScreenshotsNotice.setEnabled(false);
                                msbScreenshotsNotice.setChecked(true);
                                mtvTips.setVisibility(View.GONE);
                            } else {
                                // Turning clearing off also leaves the screenshot notice at 1 and
                                // unlocks the switch.
                                mCurrentScreenshotsNotice = 1;
                                msbScreenshotsNotice.setChecked(true);
                                msbScreenshotsNotice.setEnabled(true);
                                mtvTips.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Keeps the value just sent, so later toggles compare against it.
                            mCurrentScreenshotsNotice = value.equals("1") ? 1 : 0;
                        }
                        break;
                    default:
                        NToast.shortToast(GroupMessageManageActivity.this, response.getMsg());
                        break;
                }
            }
        });
    }
}
