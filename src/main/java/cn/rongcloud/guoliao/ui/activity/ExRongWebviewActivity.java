/*
 * Shows the library's plain web view screen with content laid out under a status bar with dark
 * icons, then tints that bar with the app's title color once the parent has created the screen.
 */
package cn.rongcloud.guoliao.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import cn.rongcloud.guoliao.R;

import com.jaeger.library.StatusBarUtil;

import io.rong.imkit.tools.RongWebviewActivity;

public class ExRongWebviewActivity extends RongWebviewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.main_title_backgroud), 0);

    }
}
