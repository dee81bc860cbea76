/*
 * Opens combined-message web pages with the library's web view screen, first rewriting the "uri"
 * intent extra to use https and then tinting the status bar with the app's title color. A nested
 * WebViewClient logs each page event, and for "media" pages it works out a cache file path under
 * the cache directory.
 */
package cn.rongcloud.guoliao.ui.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.utils.NLog;

import com.jaeger.library.StatusBarUtil;

import io.rong.common.FileUtils;
import io.rong.imkit.RongContext;
import io.rong.imkit.tools.CombineWebViewActivity;
import io.rong.imkit.utilities.RongUtils;

import java.io.File;

public class ExCombineWebViewActivity extends CombineWebViewActivity {
    private String mType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Lets the layout run under the status bar and requests dark status bar icons, so that
        // dark icons sit on the tinted bar set further down.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The "uri" extra must be present, because replaceFirst is called on it directly.
        String oldUri = getIntent().getStringExtra("uri");
        String newUri = oldUri.replaceFirst("http://","https://");
        getIntent().putExtra("uri",newUri);
        // Runs after the extra is rewritten, so anything the parent reads from the intent during
        // creation already sees the https address.
        super.onCreate(savedInstanceState);
        // Alpha 0 gives the plain title color with no dark overlay.
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.main_title_backgroud), 0);

    }



    private class CombineWebViewClient extends WebViewClient {
        private CombineWebViewClient() {
        }

        /**
         * Returning false lets the WebView load every URL itself; the URL is only logged.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            NLog.i("ExCombineWebViewActivity", "shouldOverrideUrlLoading url:" + url);
            return false;
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            NLog.i("ExCombineWebViewActivity", "onPageStarted url:" + url);
            if ("media".equals(ExCombineWebViewActivity.this.mType) && url != null && (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("ftp"))) {
                // The cache file name is the md5 of the URL plus ".html", kept in a "combine"
                // folder in the cache directory, so each URL maps to one fixed path.
                String cacheLocalFileName = FileUtils.getCachePath(RongContext.getInstance()) + File.separator + "combine" + File.separator + RongUtils.md5(url) + ".html";
                File cacheFile = new File(cacheLocalFileName);
                if (!cacheFile.exists()) {
                    NLog.i("ExCombineWebViewActivity", url + "<<start DownloadTask>>" + cacheLocalFileName);
                }
            }

        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            NLog.i("ExCombineWebViewActivity", "onReceivedError errorCode:" + errorCode);
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            NLog.i("ExCombineWebViewActivity", "onReceivedSslError");
        }
    }
}
