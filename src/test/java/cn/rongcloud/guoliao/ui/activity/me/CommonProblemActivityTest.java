/*
 * Robolectric tests of the help screen that is opened from the settings, run on the logged-in main
 * screen that MeTestSupport prepares before each test. One test checks that the list shows four
 * rows. It then taps the second row and expects the detail page to open with that row's URL and
 * title, and it fetches the page from the test server. The other test uses an expired token and
 * expects the server's own rejection message as a toast.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.activity.DiscoverDetailedActivity;
import cn.rongcloud.guoliao.utils.Config;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class CommonProblemActivityTest extends MeTestSupport {
    @Test
    public void helpListRowsOpenTheirPages() throws Exception {
        CommonProblemActivity screen = openFromSettings(R.id.ac_set_quser);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv);
        // The list fills in after its request returns, so the test polls until four row views
        // exist before reading any of them.
        waitUntil("the help list", () -> list.getChildCount() == 4);
        TextView question = (TextView) list.getChildAt(1).findViewById(R.id.title_tv);
        assertEquals("如何修改登录密码？", question.getText().toString());
        list.getChildAt(1).performClick();
        Intent page = nextStarted(screen);
        assertEquals(DiscoverDetailedActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://help.example/chat/helper/view/2", page.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("如何修改登录密码？", page.getStringExtra(Intent.EXTRA_TITLE));
        // The page URL names the help host, so only its path is requested from the local test
        // server to check that the page content matches the question.
        String html = new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/chat/helper/view/2").build())
                .execute().body().string();
        assertTrue(html.contains("修改登录密码，输入原密码"));
    }

    @Test
    public void aRejectedRequestShowsTheServersMessage() throws Exception {
        SettingActivity settings = openFromMe(R.id.me_settings);
        // The token is replaced only after the settings screen is open, so the help list's request
        // is the one the server rejects.
        App.saveString(Config.token, "expired");
        click(settings, R.id.ac_set_quser);
        startNext(settings);
        waitForToast("请重新登录");
    }
}
