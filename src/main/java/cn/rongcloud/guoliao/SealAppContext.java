package cn.rongcloud.guoliao;

import android.content.Context;
import android.text.TextUtils;

import cn.rongcloud.guoliao.server.utils.NLog;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * The hub between the IM service and the app's screens.
 */
public class SealAppContext {
    private static SealAppContext instance;
    private final Context context;
    private boolean needQuit;

    private SealAppContext(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new SealAppContext(context.getApplicationContext());
    }

    public static SealAppContext getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setNeedQuitStatus(boolean needQuit) {
        this.needQuit = needQuit;
    }

    /**
     * Connects the IM service with the saved login token when it is neither connected nor
     * connecting (after login, and again when the app comes back).
     */
    public void checkConnectionStatus(Context context) {
        String token = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("loginToken", "");
        RongIMClient.ConnectionStatusListener.ConnectionStatus status = RongIMClient.getInstance().getCurrentConnectionStatus();
        if (TextUtils.isEmpty(token) || needQuit
                || status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
                || status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING) {
            return;
        }
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                NLog.e("connect", "onTokenIncorrect");
            }

            @Override
            public void onSuccess(String userId) {
                NLog.d("connect", "onSuccess userid:" + userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                NLog.e("connect", "onError errorcode:" + errorCode.getValue());
            }
        });
    }
}
