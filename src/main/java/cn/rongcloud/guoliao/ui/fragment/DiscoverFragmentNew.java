package cn.rongcloud.guoliao.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.ui.activity.friend.AddFriendToContactsNewActivity;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;

public class DiscoverFragmentNew extends Fragment implements View.OnClickListener {

    private BridgeWebView webView;
    private static final String DEFAULT_PAGE = "about:blank";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        initViews(view);
        return view;
    }

    /**
     * All settings, both clients and the script interface are set before loadUrl, so the first
     * page load already uses them.
     */
    private void initViews(View view) {
        webView = view.findViewById(R.id.show_webview);
        WebSettings set = webView.getSettings();
        set.setCacheMode(WebSettings.LOAD_NO_CACHE);
        set.setJavaScriptEnabled(true);
        set.setDomStorageEnabled(true);
        // Applied only above API 21, so a device at exactly 21 keeps the WebView default for mixed
        // content.
        if (Build.VERSION.SDK_INT > 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);//https 页面不加载 http 资源
        }
        set.setBlockNetworkImage(false);//允许加载网络图片
        set.setLoadsImagesAutomatically(true);
        set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        set.setAllowContentAccess(true);
        set.setAllowFileAccess(true);
        set.setJavaScriptCanOpenWindowsAutomatically(true);
        set.setSupportZoom(false);  //不支持缩放
        set.setBuiltInZoomControls(false);
        set.setUseWideViewPort(false);
        set.setSupportMultipleWindows(true); //多窗口

        set.setDatabaseEnabled(true); //开启数据库
        set.setAppCacheEnabled(false); //关闭缓存功能
        set.setGeolocationEnabled(true); //开启地理定位
        set.setAppCacheMaxSize(Long.MAX_VALUE); //设置缓存的大小
        set.setPluginState(WebSettings.PluginState.ON_DEMAND); //可以有一些插件

        webView.setWebViewClient(new MyWebViewClient(webView));
        // On API levels below 23 the WebResourceRequest error callbacks are not delivered, so the
        // page title is checked instead: a title such as "404 Not Found" calls showError with code
        // 0 and the title as description.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (Build.VERSION.SDK_INT < 23) {
                    Log.d("Discover", "onReceivedTitle>>" + title);
                    if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                        showError(view, 0, title);
                    }
                }
                super.onReceivedTitle(view, title);
            }
        });

        // Page script reaches the annotated methods of JsEchoApi through a global object named
        // web, for example web.openUrl(...).
        webView.addJavascriptInterface(new JsEchoApi(webView), "web");
        webView.loadUrl("https://app.discover-portal.example/discover/#/");
    }

    /**
     * webView is set only in onCreateView, so this and goBack need the view to be created first.
     */
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public class MyWebViewClient extends BridgeWebViewClient {

        public MyWebViewClient(BridgeWebView webview) {
            super(webview);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (NLog.isDebug()) {
                NLog.i("XHX", "shouldOverrideUrlLoading " + url);
            }
            if (!url.startsWith("https://")) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d("Discover", "onPageStarted>>" + url);
            // For any URL other than about:blank this clears the child views, which removes an
            // error overlay left by showError, so a reload after an error shows the page again.
            if (DEFAULT_PAGE.equals(url)) {
                return;
            }
            view.removeAllViews();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("Discover", "onPageFinished");
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Log.d("Discover", "onReceivedHttpError " + request.getUrl());
            // Only a failure of the document now shown in the WebView brings up the overlay; a
            // failing image or script at another URL is only logged.
            if (request.getUrl().toString().equals(view.getUrl())) {
                showError(view, errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
            }

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.d("Discover", "onReceivedError");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d("Discover", "onReceivedError description=" + description);
            if (failingUrl.equals(view.getUrl())) {
                showError(view, errorCode, description);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * getActivity() returns null once the fragment is detached, and the inflater would then throw;
     * the catch only prints the trace, so a late error callback cannot crash the app.
     */
    private void showError(WebView view, int errorCode, String description) {
        try {
            view.removeAllViews();
            View errorView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_webview_error, null);
            // Sized to the WebView's measured width and height so the overlay covers the whole
            // page; before the first layout both are 0.
            view.addView(errorView, view.getMeasuredWidth(), view.getMeasuredHeight());
            errorView.setClickable(true);
            // The tap reloads the page, and onPageStarted then removes this overlay.
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.reload();
                }
            });
            TextView tvError = errorView.findViewById(R.id.tvError);
            // For code 404 and description "Not Found" this shows "更多错误消息：", then "ErrorCode: 404"
            // and "描述: Not Found" on separate lines.
            tvError.setText(new StringBuffer().append("更多错误消息：\n").append("ErrorCode: ").append(errorCode).append("\n").append("描述: ").append(description).toString());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled, and only the first grant result is checked; if it is
        // granted, the contacts screen starts for result 201, which onActivityResult handles.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(getActivity(), AddFriendToContactsNewActivity.class);
                startActivityForResult(intent, 201);
            }
        }
    }

    /**
     * Callbacks that return a value to page script; mCallBackFunction receives the contact text in
     * onActivityResult.
     */
    CallBackFunction mCallBackFunction, mCallBackFunctionGetToken;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The "sms_body" extra has every "+86" removed and is trimmed, so "+86 123456 " becomes
        // "123456" before it is passed to the page.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 201) {
                String body = data.getStringExtra("sms_body");
                body = body.replace("+86", "").trim();
                mCallBackFunction.onCallBack(body);
            }
        }
    }
}
