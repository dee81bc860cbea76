/*
 * Gives page script one method that loads a new https URL in the same BridgeWebView.
 */
package cn.rongcloud.guoliao.ui.fragment;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.rongcloud.guoliao.server.utils.NLog;

import com.github.lzyzsd.jsbridge.BridgeWebView;

class JsEchoApi {

    private final BridgeWebView mBridgeWebView;

    public JsEchoApi(BridgeWebView bridgeWebView) {
        mBridgeWebView = bridgeWebView;
    }

    @JavascriptInterface
    public void openUrl(final String url) {
        NLog.d("JsEchoApi", "openUrl >>" + url);
        // Null, empty and non-https URLs are ignored; the load is posted because
        // JavascriptInterface calls arrive off the UI thread.
        if (!TextUtils.isEmpty(url) && url.startsWith("https://")) {
            mBridgeWebView.post(new Runnable() {
                @Override
                public void run() {
                    mBridgeWebView.loadUrl(url);
                }
            });
        }
    }
}
