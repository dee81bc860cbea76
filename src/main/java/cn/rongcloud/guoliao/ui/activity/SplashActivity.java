/*
 * A splash screen that waits 200 ms and then routes the user to the main screen, a
 * profile-completion screen or the login screen, based on stored login and completion flags. When
 * a link whose scheme equals the OpenInstall app key starts the screen, routing waits for the
 * OpenInstall wake-up callback. That callback saves any user or group binding data before routing.
 * The field mPassword is filled by isLogin and then read by the delayed runnable, and misFromShare
 * decides whether the incoming intent is passed on to the next screen.
 */
package cn.rongcloud.guoliao.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.ui.activity.user.InputUserInfoActivity;
import cn.rongcloud.guoliao.ui.activity.user.LoginActivity;
import cn.rongcloud.guoliao.utils.SharedPreferencesContext;

import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

import io.rong.common.RLog;

import org.json.JSONObject;

public class SplashActivity extends FragmentActivity {

    private static final String TAG = SplashActivity.class.getName();
    /**
     * Holds the pending forward runnable, so onDestroy can drop it.
     */
    private Handler handler = new Handler();
    private String mPassword;
    /**
     * Set from the "fromShare" extra only when this screen is the task root.
     */
    private boolean misFromShare;
    private Context context;

    /**
     * OpenInstall callback for both onCreate and onNewIntent. Its finally block runs
     * forwardDelayed even after the early return or a JSON error, so a wake-up always leads to
     * routing.
     */
    private AppWakeUpAdapter wakeUpAdapter = new AppWakeUpAdapter() {
        @Override
        public void onWakeUp(AppData appData) {
            String channelCode = appData.getChannel();
            String bindData = appData.getData();
            RLog.d("OpenInstall", "getWakeUp : wakeupData = " + appData.toString());
            Log.d("OpenInstall", "AppWakeUpAdapter#onWakeUp OpenInstall channelCode=" + channelCode + " bindData:" + bindData);
            try {
                if (null != appData.getData()) {
                    if (NLog.isDebug()) {
                        Log.d("OpenInstall", "onWakeUp getInstall : installData = " + appData.toString());
                    }

                    // The data is expected to be JSON. For example {"user":"u1"} gives user "u1"
                    // and an empty group, because optString returns "" for a missing key.
                    JSONObject jsonObject = new JSONObject(appData.getData());
                    String user = jsonObject.optString("user");
                    String group = jsonObject.optString("group");
                    if (TextUtils.isEmpty(user) && TextUtils.isEmpty(group)) {
                        return;
                    }
                    saveOpeninstall(user, group);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                forwardDelayed();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        context = this;
        //是否通过OpenInstall拉起APP
        boolean isFromOpenInstall = isFromOpenInstall();
        // Registered before the task-root check, so a wake-up is still handled when this screen is
        // about to finish.
        OpenInstall.getWakeUp(getIntent(), wakeUpAdapter);
        if (!isTaskRoot()) {
            if (NLog.isDebug()) {
                Log.d(TAG, "onCreate not is task root,will finish." + getIntent().getData());
            }
            //由OpenInstall拉起时，等待OpenInstall回调之后再结束该页面
            if (!isFromOpenInstall) {
                finish();
            }
            return;
        }

        setContentView(R.layout.activity_splash);
        // Read only after the task-root check, so a non-root splash keeps the default false.
        misFromShare = getIntent().getBooleanExtra("fromShare", false);

        initAllFull();

        // An OpenInstall launch leaves routing to the wake-up callback.
        if (!isFromOpenInstall) {
            forwardDelayed();
        }
    }

    private void forwardDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // isLogin must run first because it loads mPassword, which the profile branch
                // below reads.
                if (isLogin()) {
                    if (isCompleted()) {
                        goToMain(null);
                    } else {
                        Bundle extras = new Bundle();
                        extras.putString("pass", mPassword);
                        // An empty string is sent when no login phone is stored.
                        extras.putString("phone", getSharedPreferences("config", MODE_PRIVATE).getString("loginphone", ""));
                        Intent intent = new Intent(SplashActivity.this, InputUserInfoActivity.class);
                        intent.putExtras(extras);
                        startActivity(intent);
                    }
                } else {
                    goToLogin();
                }
            }
        }, 200);
    }

    private void initAllFull() {
        // Window insets listeners and setStatusBarColor need API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    WindowInsets defaultInsets = v.onApplyWindowInsets(insets);
                    // Keeps the default insets but sets the top inset to 0, so the layout draws
                    // under the transparent status bar.
                    return defaultInsets.replaceSystemWindowInsets(
                            defaultInsets.getSystemWindowInsetLeft(),
                            0,
                            defaultInsets.getSystemWindowInsetRight(),
                            defaultInsets.getSystemWindowInsetBottom());
                }
            });

            ViewCompat.requestApplyInsets(decorView);
            window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        }
    }

    private boolean isFromOpenInstall() {
        try {
            //scheme 传递过来的参数信息
            Intent intent = getIntent();
            if (intent == null)
                return false;
            Uri data = intent.getData();
            if (data == null)
                return false;
            // The scheme is compared with the app key from the manifest meta-data.
            String APP_KEY = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.openinstall.APP_KEY");
            //对比scheme, 判断是否为OpenInstall 安装拉起
            if (APP_KEY.equals(data.getScheme())) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isLogin() {
        SharedPreferences pref = getSharedPreferences("config", MODE_PRIVATE);
        String token = pref.getString("loginToken", "");
        // Side effect: mPassword is loaded here for the forward runnable.
        mPassword = pref.getString("loginpassword", "");
        // A missing or empty token counts as logged out.
        return !TextUtils.isEmpty(token);
    }

    private boolean isCompleted() {
        SharedPreferences hasCompletedPref = SharedPreferencesContext.getInstance().getSharedPreferences();
        // A missing flag defaults to true, so the user goes straight to the main screen.
        return hasCompletedPref.getBoolean("hasCompleted", true);
    }

    private void goToMain(String roomId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("isLogin", false);
        // The "user" extra is added only for a non-null roomId; the shown caller passes null.
        if (roomId != null) {
            intent.putExtra("user", roomId);
        }
        startActivity(intent);
        // For a share launch, ShareActivity is started on top of MainActivity with the original
        // intent and its extras.
        if (misFromShare) {
            Intent intentShare = getIntent();
            intentShare.setClass(this, ShareActivity.class);
            startActivity(intentShare);
        }
        finish();
    }

    private void goToLogin() {
        Intent intent = null;
        if (misFromShare) {
            // The incoming intent is reused so its share extras reach LoginActivity.
            intent = getIntent();
        } else {
            intent = new Intent();
        }
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void saveOpeninstall(String user, String group) {

        try {
            SharedPreferences openinstallPref = getSharedPreferences("FM_config", MODE_PRIVATE);
            SharedPreferences.Editor preferencesEditor = openinstallPref.edit();
            // The result has the form {"bind":{"user":"u1","group":"g1"}}, and an empty value is
            // left out of "bind".
            JSONObject paramJson = new JSONObject();
            JSONObject bindJson = new JSONObject();
            if (!TextUtils.isEmpty(user)) {
                bindJson.put("user", user);
            }
            if (!TextUtils.isEmpty(group)) {
                bindJson.put("group", group);
            }
            paramJson.put("bind", bindJson);
            preferencesEditor.putString("FM_init_data", paramJson.toString());
            // commit writes synchronously, so the data is stored before forwardDelayed starts
            // routing.
            preferencesEditor.commit();

            SharedPreferences hasProcessedPref = SharedPreferencesContext.getInstance().getSharedPreferences();
            // Without these preferences only the binding data is kept, and the flag is not reset.
            if(hasProcessedPref == null) {
                return;
            }

            SharedPreferences.Editor hasProcessdPrefEditor = hasProcessedPref.edit();
            // Sets "hasProcessed" to false, which marks the newly saved binding data as not yet
            // handled.
            hasProcessdPrefEditor.putBoolean("hasProcessed", false);
            hasProcessdPrefEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        // Lets OpenInstall read the new intent. The callback then routes again through
        // forwardDelayed.
        OpenInstall.getWakeUp(intent, wakeUpAdapter);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Drops the adapter reference once the screen is destroyed.
        wakeUpAdapter = null;
        // A splash left within the delay opens nothing.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
