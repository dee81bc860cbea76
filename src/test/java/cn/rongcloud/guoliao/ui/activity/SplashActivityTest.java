package cn.rongcloud.guoliao.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        register("13800000001", "secret1", deviceId(), true);
        login("13800000001", "secret1");
        Intent next = nextStarted(start(SplashActivity.class));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("isLogin", true));
    }

    @Test
    public void afterLoginWithIncompleteProfileOpensProfileWithPhoneAndPassword() throws Exception {
        register("13800000002", "secret2");
        login("13800000002", "secret2");
        Intent next = nextStarted(start(SplashActivity.class));
        assertEquals(InputUserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("secret2", next.getStringExtra("pass"));
        assertEquals("13800000002", next.getStringExtra("phone"));
    }
}
