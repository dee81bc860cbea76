// Stand-in for io.rong.imkit.tools.CombineWebViewActivity of the IM UI kit: shows the page of the extra
// "uri" (a forwarded-messages record) titled by the extra "title".
package io.rong.imkit.tools;

public class CombineWebViewActivity extends RongWebviewActivity {

    @Override
    protected String pageUrl() {
        return getIntent().getStringExtra("uri");
    }

    @Override
    protected String pageTitle() {
        return getIntent().getStringExtra("title");
    }
}
