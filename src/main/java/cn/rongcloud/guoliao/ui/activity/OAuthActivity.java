/*
 * Shows a web authorisation page at ApiService.OAUTH with its "{0}" replaced by the encoded query
 * of the launching Intent's Uri, or by an empty string when there is no Uri or no query.
 */
package cn.rongcloud.guoliao.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.ApiService;

/**
 * Authorisation page for another app: the query of the Uri it was started with fills the "{0}"
 * of ApiService.OAUTH.
 */
public class OAuthActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_detailed);
        setTitle(getString(R.string.oauth_title));
        Uri data = getIntent().getData();
        String query = data == null || data.getEncodedQuery() == null ? "" : data.getEncodedQuery();
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ApiService.OAUTH.replace("{0}", query));
    }
}
