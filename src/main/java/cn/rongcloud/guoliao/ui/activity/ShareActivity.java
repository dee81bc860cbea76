package cn.rongcloud.guoliao.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.ui.activity.friend.SendCardListActivity;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ShareActivity.class.getName();

    /**
     * Type codes compared with the bundle's "umstype" value. Only TEXT, IMAGE, URL and GAME allow
     * forwarding.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_URL = 3;
    public static final int TYPE_GAME = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        handleIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        handleIntent();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    private void handleIntent() {

        // A null or empty result means the link failed one of the checks in checkParams, so the
        // activity closes without forwarding anything.
        String callbackScheme = checkParams();

        if (TextUtils.isEmpty(callbackScheme)) {
            finish();
            return;
        }

        Bundle bundle = getIntent().getBundleExtra("umsshare");
        if (bundle == null) {
            finish();
            return;
        }

        // 直接把 回调的 scheme 放到 Bundle 中
        bundle.putString("fromShareBackScheme", callbackScheme);

        //判断后台Activity是否存在
        if (!((App) getApplicationContext()).hasMainActivity()) {
            if (NLog.isDebug()) {
                NLog.d(TAG, "RongYun IM service is not running");
            }

            // The incoming intent is reused with SplashActivity as its target, so its extras go
            // along with it. The fromShare flag marks this launch as coming from a share.
            Intent intent = getIntent();
            intent.putExtra("fromShare", true);
            intent.setClass(this, SplashActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // A missing "umstype" key yields -1, which falls to the default branch and is treated the
        // same as TYPE_UNKNOWN.
        int type = bundle.getInt("umstype", -1);
        boolean canStart = true;
        switch (type) {
            case TYPE_TEXT:
                break;
            case TYPE_IMAGE:
                break;
            case TYPE_URL:
                break;
            case TYPE_GAME:
                break;
            case TYPE_UNKNOWN:
            default:
                canStart = false;
                break;
        }
        if (canStart) {
            Intent intent = getIntent();
            intent.setClass(this, SendCardListActivity.class);
            startActivity(intent);
        }
        // This finish runs whether or not SendCardListActivity was started.
        finish();

    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Returns the callback scheme taken from the decoded query, or null if the scheme, host,
     * query, decoding or scheme key check fails.
     */
    private String checkParams() {

        Uri uri = getIntent().getData();
        if (uri == null) return null;

        String host = uri.getHost();
        String query = uri.getQuery();
        String scheme = uri.getScheme();


        NLog.d(TAG, "host: " + host);
        NLog.d(TAG, "query: " + query);
        NLog.d(TAG, "scheme: " + scheme);

        // 只处理 umessagerclient://share 的跳转
        if (!"share".equals(host) || !"umessagerclient".equals(scheme)) {
            return null;
        }

        // The trim check also rejects queries made only of whitespace.
        if (TextUtils.isEmpty(query) || query.trim().length() <= 0) {
            return null;
        }

        byte[] decodeData = null;
        try {
            // Malformed Base64 throws IllegalArgumentException, which is caught here. decodeData
            // then stays null and the check below returns null.
            decodeData = Base64.decode(query, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (decodeData == null || decodeData.length <= 0) {
            return null;
        }

        // Bytes are turned into a string using the platform default charset.
        String decodeString = new String(decodeData);
        if (TextUtils.isEmpty(decodeString) || decodeString.trim().length() <= 0) {
            return null;
        }

        NLog.d(TAG, "decodeString:" + decodeString);

        // 取第一个 "&scheme=" 之后的全部内容
        String schemeKey = "&scheme=";
        int start = decodeString.indexOf(schemeKey);
        if (start == -1) return null;
        String callbackScheme = decodeString.substring(start + schemeKey.length());
        NLog.d(TAG, "CallbackScheme=" + callbackScheme);

        if (TextUtils.isEmpty(callbackScheme) || callbackScheme.trim().length() <= 0) {
            return null;
        }
        return callbackScheme;
    }

}
