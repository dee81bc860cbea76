/*
 * Builds the new-message reminder settings screen from the "config" SharedPreferences and from
 * RongIM's notification quiet hours, then writes each switch change back to both. The sound switch
 * turns a whole-day quiet window on or off and stores the outcome as "isOpenDisturb". The
 * new-message switch stores "isDisturb" and either clears quiet hours or applies a window built
 * from the saved "startTime" and "endTime". Both switch listeners return early while their switch
 * is disabled, so onCreate disables a switch around setCheckedImmediately to show the initial
 * state without calling RongIM. The vibrate switch is always set to the opposite of the sound
 * state.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.SealAppContext;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.ui.activity.MessageDisturbActivity;
import cn.rongcloud.guoliao.ui.widget.switchbutton.SwitchButton;
import cn.rongcloud.guoliao.utils.DateUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class NewMessageRemindActivity extends BaseActivity {

    /**
     * Same string as the platform's app-details settings action; the settings helpers below use it
     * to open this app's info page.
     */
    public static final String SETTINGS_ACTION = "android.settings.APPLICATION_DETAILS_SETTINGS";
    /**
     * Editor taken once in onCreate and shared by the sound switch callbacks, which commit through
     * it after RongIM answers.
     */
    private SharedPreferences.Editor editor;
    SwitchButton msbSound;
    SwitchButton msbNewMessage;
    SwitchButton msbVibrate;
    /**
     * Pattern used to parse the saved "startTime" and "endTime" strings before their span is
     * computed.
     */
    private String mTimeFormat = "HH:mm:ss";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_message_remind);
        setHeadRightButtonVisibility(View.GONE);
        mHeadRightText.setVisibility(View.GONE);
        setTitle(R.string.new_message_show);
        SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        // Defaults to true, so with no saved value the sound switch starts on and the quiet-hours
        // row is active.
        boolean disturb = sp.getBoolean("isOpenDisturb", true);
        final RelativeLayout mNotice = findViewById(R.id.seal_notice);
        msbSound = findViewById(R.id.remind_switch);
        msbNewMessage = findViewById(R.id.remind_switch1);
        msbVibrate = findViewById(R.id.remind_switch2);
        SwitchButton zhengdongSwitch = findViewById(R.id.zhengdong_switch);

        msbSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!msbSound.isEnabled()) {
                    return;
                }
                if (isChecked) {
                    mNotice.setClickable(true);
                    mNotice.setBackgroundColor(Color.parseColor("#ffffff"));
                    // The preference is written only in onSuccess; on error the switch goes back
                    // off, which sets the quiet hours again through this listener.
                    RongIM.getInstance().removeNotificationQuietHours(new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            NLog.d("Remind", "开启通知2");
                            editor.putBoolean("isOpenDisturb", true);
                            editor.commit();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            msbSound.setChecked(false);
                        }
                    });
                } else {
                    mNotice.setClickable(false);
                    mNotice.setBackgroundColor(Color.parseColor("#f0f0f6"));
                    // 24 * 60 - 1 = 1439 minutes from 00:00:00 mutes the whole day up to 23:59,
                    // one less than the 1440 that setConversationTime would reject.
                    RongIM.getInstance().setNotificationQuietHours("00:00:00", 24 * 60 - 1, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            editor.putBoolean("isOpenDisturb", false);
                            editor.commit();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }
                    });
                }
                // Runs at once, before either RongIM callback, so the vibrate switch flips even if
                // the request later fails.
                msbVibrate.setChecked(!isChecked);
            }
        });
        // Disabling makes the listener return early, so showing the saved state neither calls
        // RongIM nor rewrites the preference.
        msbSound.setEnabled(false);
        msbSound.setCheckedImmediately(disturb);
        msbSound.setEnabled(true);
        // The quiet-hours row is clickable and white only while the sound switch is on; otherwise
        // it is grey and taps are ignored, as in the listener.
        mNotice.setClickable(disturb);
        mNotice.setBackgroundColor(Color.parseColor(disturb ? "#ffffff" : "#f0f0f6"));
        mNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewMessageRemindActivity.this, MessageDisturbActivity.class));
            }
        });
        zhengdongSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        msbVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        msbNewMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                if (!msbNewMessage.isEnabled()) {
                    return;
                }
                NLog.d("Remind", "onCheckedChanged isChecked" + isChecked);
                // Turning on stores isDisturb = true and clears quiet hours; the RongIM result is
                // only logged and the switch is left as it is.
                if (isChecked) {
                    selectedCheckBox();
                    RongIM.getInstance().removeNotificationQuietHours(new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            NLog.d("Remind", "开启通知");
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            NLog.d("Remind", "onError 开启通知>" + errorCode);
                        }
                    });
                } else {
                    unSelectCheckBox();
                    // A window saved earlier is reused; the span between its ends goes to
                    // setConversationTime, which rejects spans outside 1 to 1439 with a toast.
                    SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
                    String startTime = sp.getString("startTime", "");
                    String endTime = sp.getString("endTime", "");

                    if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                        long dateDiff = DateUtils.compareMin(DateUtils.stringToDate(startTime, mTimeFormat), DateUtils.stringToDate(endTime, mTimeFormat));
                        NLog.d("Remind", "onError 开启消息免打扰 1>");
                        setConversationTime(startTime, (int) dateDiff);
                    } else {
                        NLog.d("Remind", "onError 开启消息免打扰 2>");
                        // With no window saved, a default of 00:00:01 to 23:59:59 is stored first,
                        // so the next switch-off reuses it, and 1439 minutes are applied directly.
                        SharedPreferences.Editor editor = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
                        editor.putString("startTime", "00:00:01");
                        editor.putString("endTime", "23:59:59");
                        editor.commit();
                        setConversationTime("00:00:01", 1439);
                    }
                }
            }
        });

        // Asks RongIM for the current quiet hours; an empty start time means none are set, which
        // shows the new-message switch as on.
        RongIM.getInstance().getNotificationQuietHours(new RongIMClient.GetNotificationQuietHoursCallback() {
            @Override
            public void onSuccess(String startTime, int spanMinutes) {
                NLog.d("Remind", "getNotificationQuietHours onSuccess startTime:" + startTime + " spanMinutes:" + spanMinutes);
                // Same disable, set, enable order as for the sound switch, so restoring the state
                // does not reach RongIM.
                msbNewMessage.setEnabled(false);
                msbNewMessage.setCheckedImmediately(TextUtils.isEmpty(startTime));
                msbNewMessage.setEnabled(true);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                NLog.d("Remind", "getNotificationQuietHours onError errorCode:" + errorCode);
            }
        });
        msbVibrate.setChecked(!disturb);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on every return to the foreground, so a change made in the system settings is
        // picked up while this screen is open.
        SealAppContext.getInstance().checkNotificationStatus();
    }

    //调用设置会话免打扰时间接口
    private void setConversationTime(final String startTime, final int spanMins) {
        Log.e("Remind", "----设置勿扰时间startTime；" + startTime + "---spanMins:" + spanMins);
        // An empty start time does nothing at all, with no toast and no RongIM call.
        if (!TextUtils.isEmpty(startTime)) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Only 1 to 1439 minutes are accepted; for example 0 or 1440 skips RongIM and
                    // shows the interval toast instead.
                    if (spanMins > 0 && spanMins < 1440) {
                        /*
                        * 设置消息通知时间
                        * @param startTime  用来让用户设置消息免打扰开始的时间   ( 格式:HH:MM:SS ) 。
                        * @param spanMins   用户设置消息免打扰时长（单位是分钟）
                        * @param callback   设置状态的回调，回调最终设置结果。
                        * */
                        RongIM.getInstance().setNotificationQuietHours(startTime, spanMins, new RongIMClient.OperationCallback() {
                            @Override
                            public void onSuccess() {
                                Log.e("Remind", "设置为勿扰");
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                Log.e("Remind", "----yb----设置会话通知周期-oonError:" + errorCode.getValue());
                            }
                        });
                    } else {
                        // The toast is posted through the window's decor view so it runs on the UI
                        // thread.
                        getWindow().getDecorView().post(new Runnable() {
                            @Override
                            public void run() {
                                NToast.shortToast(mContext, mContext.getString(R.string.interval_time_must_over_zero));
                            }
                        });
                    }
                }
            });

        }
    }

    /**
     * 将获取到的小时，分钟转化成符合时间格式的结果xx:xx:xx
     */
    private String getDaysTime(int hourTime, int minTime) {
        // Each part gets a leading "0" only when it is below 10; for example (9, 5) gives
        // "09:05:00" and (14, 30) gives "14:30:00".
        String hour = "0" + hourTime;
        String min = "0" + minTime;
        String startTime = null;
        if (hourTime < 10 && minTime >= 10) {//小时小于10，分钟大于10
            startTime = hour + ":" + minTime + ":00";
        } else if (minTime < 10 && hourTime >= 10) {//分钟小于10，小时大于10
            startTime = hourTime + ":" + min + ":00";
        } else if (hourTime < 10 && minTime < 10) {
            startTime = hour + ":" + min + ":00";
        } else {
            startTime = hourTime + ":" + minTime + ":00";
        }
        return startTime;
    }

    /**
     * Commits synchronously, so "isDisturb" is stored before the quiet-hours request below is
     * made.
     */
    private void selectedCheckBox() {
        SharedPreferences.Editor editor = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isDisturb", true);
        editor.commit();
    }

    /**
     * Writes the switched-off flag the same way, before the quiet-hours window is applied.
     */
    private void unSelectCheckBox() {
        SharedPreferences.Editor editor = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isDisturb", false);
        editor.commit();
    }


    /**
     * 转发到通知设置界面
     */
    private void forwardNotificationSetting() {
            // On Android 5.0 and above it opens this app's notification settings, passing package
            // and uid under the platform extra keys and under "app_package" and "app_uid"; 4.4
            // opens the app details page; older versions and any thrown exception fall back to
            // forwardSettingActivity.
            ApplicationInfo appInfo = getApplicationInfo();
            String pkg = getApplicationContext().getPackageName();
            int uid = appInfo.uid;
        try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // android 5.0
                    // and above
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, pkg);
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, uid);
                    intent.putExtra("app_package", pkg);
                    intent.putExtra("app_uid", uid);
                    startActivity(intent);
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    // for Android 4.4
                    Intent intent = new Intent();
                    intent.setAction(SETTINGS_ACTION);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } else {
                    forwardSettingActivity();
                }
            } catch (Exception e) {
                forwardSettingActivity();
            }
    }

    private void forwardSettingActivity(){
            // Opens the app details settings page for this package through a "package:" URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE) { // go to app info
                Intent intent = new Intent().setAction(SETTINGS_ACTION).setData(
                        Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                startActivity(intent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // go to app info
                Intent intent = new Intent().setAction(SETTINGS_ACTION).setData(
                        Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                startActivity(intent);
            }
        }
}
