package cn.rongcloud.guoliao.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The name DiscoverListFragment imports for the top-up screen, whose real class is
 * me.RechargeActivity: hands its extras on to that screen. (That screen is not in the build until
 * the wallet screens it leads to are; once it is, this becomes a plain subclass of it.)
 */
public class RechargeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getIntent());
        intent.setClassName(this, "cn.rongcloud.guoliao.ui.activity.me.RechargeActivity");
        startActivity(intent);
        finish();
    }
}
