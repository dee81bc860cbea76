/*
 * Security and privacy settings screen whose clickable rows are bound in initView and all routed
 * through the shared onClick. The heimingdan_ly row opens BlackActivity and the change_pass_ly row
 * opens ChangePasswordActivity.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.ui.activity.friend.BlackActivity;
import cn.rongcloud.guoliao.ui.activity.user.ChangePasswordActivity;

public class AnQuanYinSiActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox check_yanzheng_cb;
    private LinearLayout add_fangshi_ly;
    private LinearLayout heimingdan_ly;
    private LinearLayout change_pass_ly;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_an_quan_yin_si);

        setTitle("安全与隐私");

        initView();

    }

    private void initView() {
        check_yanzheng_cb = findViewById(R.id.check_yanzheng_cb);
        add_fangshi_ly = findViewById(R.id.add_fangshi_ly);
        heimingdan_ly = findViewById(R.id.heimingdan_ly);
        change_pass_ly = findViewById(R.id.change_pass_ly);

        // Each row registered here must have a matching case in onClick for a tap to do anything.
        add_fangshi_ly.setOnClickListener(this);
        heimingdan_ly.setOnClickListener(this);
        change_pass_ly.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A row id without a case reaches default and takes no action, so a new row needs both a
        // listener and a case.
        switch (v.getId()) {
            case R.id.heimingdan_ly:
                skipIntent(AnQuanYinSiActivity.this, BlackActivity.class);

                break;
            case R.id.change_pass_ly:
                skipIntent(AnQuanYinSiActivity.this, ChangePasswordActivity.class);

                break;
            default:
                break;
        }
    }
}
