/*
 * Checks the security and privacy screen opened from settings. Its blacklist entry shows the empty
 * text until a friend is blocked. Its change-password entry checks each field before the server
 * accepts the new password. The password test ends by checking the stored hash and a new login
 * with the new password.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.utils.MD5;
import cn.rongcloud.guoliao.ui.activity.MainActivity;
import cn.rongcloud.guoliao.ui.activity.friend.BlackActivity;
import cn.rongcloud.guoliao.ui.activity.user.ChangePasswordActivity;
import cn.rongcloud.guoliao.utils.Config;

/** Security and privacy: the blacklist and the login password. */
@RunWith(RobolectricTestRunner.class)
public class AnQuanYinSiActivityTest extends MeTestSupport {
    @Test
    public void blacklistShowsTheBlockedFriends() throws Exception {
        AnQuanYinSiActivity screen = openFromSettings(R.id.ac_set_anquan);
        click(screen, R.id.heimingdan_ly);
        BlackActivity black = startNext(screen);
        waitUntil("empty text", () -> black.findViewById(R.id.show_no_list_tv).getVisibility() == View.VISIBLE);
        assertEquals("暂无黑名单用户", text(black, R.id.show_no_list_tv));
        // Creates the second user, makes them friends on the server, and blocks them through the
        // app's API using the logged-in token.
        String other = register("13700000002", "secret2", "device2", true);
        server.befriend(userNo, other);
        call("/chat/user/friend/black/" + other + "/1", App.getString(Config.token, ""), "{}");
        // Opens a new blacklist screen, so the list is loaded after the block.
        click(screen, R.id.heimingdan_ly);
        BlackActivity again = startNext(screen);
        RecyclerView list = (RecyclerView) again.findViewById(R.id.rv);
        waitUntil("a row", () -> list.getChildCount() == 1);
        assertEquals("Nick0002", ((TextView) list.getChildAt(0).findViewById(R.id.friendname)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.show_no_list_tv).getVisibility());
    }

    /**
     * Fills in the old password, the new one and its repeat, then submits.
     */
    private void submit(ChangePasswordActivity screen, String old, String password, String again) {
        type(screen, R.id.de_login_phone_old, old);
        type(screen, R.id.de_login_phone, password);
        type(screen, R.id.de_login_password, again);
        click(screen, R.id.de_login_sign);
    }

    @Test
    public void changePasswordChecksThenSetsTheNewPassword() throws Exception {
        AnQuanYinSiActivity security = openFromSettings(R.id.ac_set_anquan);
        click(security, R.id.change_pass_ly);
        ChangePasswordActivity screen = startNext(security);
        // Each submit breaks exactly one rule and expects that rule's toast. The rules are: empty
        // old password, empty new password, new password shorter than 6 (abc has 3), empty repeat,
        // a repeat that differs, and a wrong old password.
        submit(screen, "", "secret9", "secret9");
        waitForToast("原登录密码不能为空");
        submit(screen, PASSWORD, "", "secret9");
        waitForToast(screen.getString(R.string.pass_not_null_txt));
        submit(screen, PASSWORD, "abc", "abc");
        waitForToast("新密码长度不能低于6位");
        submit(screen, PASSWORD, "secret9", "");
        waitForToast(screen.getString(R.string.pass1_not_null_txt));
        submit(screen, PASSWORD, "secret9", "secret8");
        waitForToast(screen.getString(R.string.pass_not_true_txt));
        submit(screen, "wrong1", "secret9", "secret9");
        waitForToast("原登录密码错误");
        submit(screen, PASSWORD, "secret9", "secret9");
        waitForToast("密码修改成功！");
        assertTrue(screen.isFinishing());
        // The server stores the MD5 of the new password, and logging in with it reaches the main
        // screen.
        assertEquals(MD5.encrypt("secret9"), server.user(PHONE).get("password"));
        assertEquals(MainActivity.class.getName(), login(PHONE, "secret9").getComponent().getClassName());
    }
}
