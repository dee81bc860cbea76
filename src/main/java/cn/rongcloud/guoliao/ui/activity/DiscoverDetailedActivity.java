/*
 * Shows the page given in the launching Intent inside a WebView, titled by the optional title
 * extra.
 */
package cn.rongcloud.guoliao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.rongcloud.guoliao.R;

/**
 * A web page inside the app: extra Intent.EXTRA_TEXT is the address, Intent.EXTRA_TITLE the title.
 */
public class DiscoverDetailedActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_detailed);
        String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        // A missing title extra leaves the header empty rather than null.
        setTitle(title == null ? "" : title);
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links the page follows open in this WebView instead of being
        // handed to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(Intent.EXTRA_TEXT));
    }
}
