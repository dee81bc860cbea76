package cn.rongcloud.guoliao.ui.activity;

import android.os.Bundle;

import cn.rongcloud.guoliao.R;

/**
 * The screen after login.
 */
public class MainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(getString(R.string.app_name), true);
    }
}
