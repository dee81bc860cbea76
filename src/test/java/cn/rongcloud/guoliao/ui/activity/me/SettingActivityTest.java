/*
 * Checks the settings screen opened from the me tab. Each of six rows must start its own screen,
 * and logging out must clear the session locally and on the server, after which a fresh login
 * again reaches the main screen.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.activity.MainActivity;
import cn.rongcloud.guoliao.ui.activity.user.LoginActivity;
import cn.rongcloud.guoliao.utils.Config;
import io.rong.imlib.RongIMClient;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends MeTestSupport {
    @Test
    public void rowsOpenTheirScreens() throws Exception {
        SettingActivity settings = openFromMe(R.id.me_settings);
        // Rows and screens are paired by index, so both arrays must keep the same length and
        // order.
        int[] rows = {R.id.ac_set_new_message, R.id.ac_set_anquan, R.id.ac_set_tongyong, R.id.ac_set_quser,
                R.id.ac_set_feedback, R.id.ac_set_jubao};
        Class<?>[] screens = {NewMessageRemindActivity.class, AnQuanYinSiActivity.class, CurrSettingActivity.class,
                CommonProblemActivity.class, FeedBackActivity.class, ReportingAndComplaintsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(settings, rows[i]);
            assertEquals(screens[i].getName(), nextStarted(settings).getComponent().getClassName());
        }
    }

    @Test
    public void logoutEndsTheSessionAndLoginWorksAgain() throws Exception {
        // The token is kept before logout so the server can be asked afterwards whether it still
        // accepts it.
        String token = App.getString(Config.token, "");
        // Seeds a cache entry so its reset by logout can be seen.
        App.saveString("favorite_cache", "[]");
        SettingActivity settings = openFromMe(R.id.me_settings);
        click(settings, R.id.ac_set_exit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Logout starts the login screen from the main screen, which finishes.
        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", App.getString(Config.token, "x"));
        assertEquals("", main.getSharedPreferences("config", 0).getString("loginToken", "x"));
        waitUntil("caches reset", () -> App.getString("favorite_cache", "x").isEmpty());
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED,
                RongIMClient.getInstance().getCurrentConnectionStatus());
        // The old token now gets code 000401 from the user info call.
        assertEquals("000401", call("/chat/user/info/" + userNo, token, null).get("code").getAsString());
        assertEquals(MainActivity.class.getName(), login(PHONE, PASSWORD).getComponent().getClassName());
    }
}
