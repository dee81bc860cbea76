// Stand-in for com.github.lzyzsd.jsbridge.BridgeWebViewClient of the JsBridge library: the WebView
// client the app's discover page extends; the web view loads every page itself (WebViewClient's
// defaults).
package com.github.lzyzsd.jsbridge;

import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

    public BridgeWebViewClient(BridgeWebView webView) {
    }
}
