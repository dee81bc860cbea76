/*
 * Tests where the splash screen leads, reading the one activity it starts. With no session it
 * opens login. After login with a complete profile it opens the main screen with isLogin set to
 * false. With an incomplete profile it opens the profile form with the phone and no password. If
 * it is closed before its delay ends, it opens nothing.
 */
package cn.rongcloud.guoliao.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cn.rongcloud.guoliao.TestSupport;
import cn.rongcloud.guoliao.ui.activity.user.InputUserInfoActivity;
import cn.rongcloud.guoliao.ui.activity.user.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends TestSupport {
    @Test
    public void withoutLoginOpensLogin() throws Exception {
        Intent next = nextStarted(start(SplashActivity.class));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void afterLoginWithCompleteProfileOpensMain() throws Exception {
        // The four-argument register with true sets up the complete profile; the two-argument form
        // below leaves the profile incomplete.
        register("13800000001", "secret1", deviceId(), true);
        login("13800000001", "secret1");
        Intent next = nextStarted(start(SplashActivity.class));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default here is true, so the false result shows that the extra was set to false.
        assertFalse(next.getBooleanExtra("isLogin", true));
    }

    @Test
    public void afterLoginWithIncompleteProfileOpensProfileWithPhone() throws Exception {
        register("13800000002", "secret2");
        login("13800000002", "secret2");
        Intent next = nextStarted(start(SplashActivity.class));
        assertEquals(InputUserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(TextUtils.isEmpty(next.getStringExtra("pass"))); // no password is kept on the phone
        assertEquals("13800000002", next.getStringExtra("phone"));
    }

    @Test
    public void splashLeftWithinTheDelayOpensNothing() throws Exception {
        // setup runs the splash through resume, which schedules its delayed start.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.pause().stop().destroy();
        // After the splash is destroyed at once, 500 ms of main-looper time must pass without any
        // screen being started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
