/*
 * Robolectric tests of the general settings screen, each opened from the me tab through settings
 * after the login that MeTestSupport performs. They cover the version label and update red point,
 * the update dialog and the downloaded installer, and the agreement pages. They also cover
 * clearing the app folder on external storage, clearing chat history across private, group and
 * system chats, and the font size screen. served() checks a page by requesting the same path from
 * the local test server, and conversations() reads the IM SDK's conversation list through a
 * callback that it polls.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.activity.DiscoverDetailedActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The general settings: version and update, pages, cache, chat history, font size. */
@RunWith(RobolectricTestRunner.class)
public class CurrSettingActivityTest extends MeTestSupport {
    private String served(String url) throws Exception {
        String path = url.substring(url.indexOf('/', 8));
        return new OkHttpClient().newCall(new Request.Builder().url(server.url() + path).build()).execute().body().string();
    }

    @Test
    public void theRedPointShowsTheNewerVersionThatAboutOffersAndDownloads() throws Exception {
        // The update flag comes from the main screen's own version check, so the test waits for it
        // before it expects the red point on the settings screen.
        waitUntil("the main screen's version check", () -> ((App) main.getApplication()).isNeedUpdate());
        CurrSettingActivity screen = openFromSettings(R.id.ac_set_tongyong);
        assertEquals("v1.0.0", text(screen, R.id.version_tv));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivRedPoint).getVisibility());
        // setProperty returns the previous value, which is kept so that the working server can be
        // restored once the port-1 address has made the About request fail with the network toast.
        String url = System.setProperty("chat.server", "http://127.0.0.1:1");
        click(screen, R.id.guanyu_ly);
        waitForToast("网络连接失败，请检查网络");
        System.setProperty("chat.server", url);
        click(screen, R.id.guanyu_ly);
        waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本更新V1.1.0", shadowOf(dialog).getTitle().toString());
        // Accepting the update must lead to an installer intent with the apk MIME type, and the
        // file left in the external cache must hold exactly the bytes the server serves for that
        // path.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = nextStarted(screen);
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(screen.getExternalCacheDir(), "GuoLiao.apk");
        assertEquals(served("https://chat-server.example/chat/static/GuoLiao-1.1.0.apk"), new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void agreementPagesOpenFromTheServer() throws Exception {
        CurrSettingActivity screen = openFromSettings(R.id.ac_set_tongyong);
        // Rows and titles are paired by index: each row must open the detail page whose served
        // content contains the title at the same position.
        int[] rows = {R.id.xieyi_ly, R.id.yinsi_ly, R.id.shangwu_ly};
        String[] titles = {"用户协议", "隐私政策", "商务合作"};
        for (int i = 0; i < rows.length; i++) {
            click(screen, rows[i]);
            Intent page = nextStarted(screen);
            assertEquals(DiscoverDetailedActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(served(page.getStringExtra(Intent.EXTRA_TEXT)).contains(titles[i]));
        }
    }

    @Test
    public void clearCacheDeletesTheAppFolder() throws Exception {
        CurrSettingActivity screen = openFromSettings(R.id.ac_set_tongyong);
        // The file sits two levels below the folder named after the package, so the check after
        // clearing can look at that folder itself and not only at the file.
        File file = new File(Environment.getExternalStorageDirectory(), screen.getPackageName() + "/image/a.jpg");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        click(screen, R.id.qingli_ly);
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_dialog_button_ok).performClick();
        waitForToast(screen.getString(R.string.clear_success));
        // Two getParentFile calls climb from image/a.jpg to the package-named folder, which must
        // be gone as a whole.
        assertFalse(file.getParentFile().getParentFile().exists());
    }

    /**
     * Asks the IM SDK for private, group and system conversations. onError adds nothing, so on
     * failure the wait keeps polling and nothing is returned.
     */
    private List<Conversation> conversations() throws Exception {
        // The anonymous callback can only use an effectively final reference, so it stores the
        // delivered list inside this holder list.
        final List<List<Conversation>> result = new ArrayList<>();
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> list) {
                result.add(list);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        }, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP, Conversation.ConversationType.SYSTEM);
        waitUntil("conversations", () -> !result.isEmpty());
        return result.get(0);
    }

    @Test
    public void clearChatHistoryRemovesEveryConversation() throws Exception {
        String other = register("13700000002", "secret2", "device2", true);
        String group = server.createGroup(other, "Team", userNo);
        String text = "{\"content\":\"hello\"}";
        // Sends one text message into each of three chats, using the IM SDK's type numbers 1, 3
        // and 6 for private, group and system: one from the other user, one in the new group, and
        // one from 10001.
        server.push(userNo, 1, other, other, "RC:TxtMsg", text);
        server.push(userNo, 3, group, other, "RC:TxtMsg", text);
        server.push(userNo, 6, "10001", "10001", "RC:TxtMsg", text);
        // conversations() queries again on every poll, so the wait ends once all three pushed
        // messages have produced conversations.
        waitUntil("three chats", () -> conversations().size() == 3);
        CurrSettingActivity screen = openFromSettings(R.id.ac_set_tongyong);
        click(screen, R.id.qingkong_ly);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("清空聊天记录成功！");
        waitUntil("no chats", () -> conversations().isEmpty());
    }

    @Test
    public void fontSizeIsSavedAndScalesTheScreensButItsOwnSamples() throws Exception {
        CurrSettingActivity screen = openFromSettings(R.id.ac_set_tongyong);
        click(screen, R.id.ziti_ly);
        SetTextFontActivity font = startNext(screen);
        ((SeekBar) font.findViewById(R.id.seek_bar)).setProgress(45);
        // The seek bar progress of 45, set just above, must give a 20sp sample, which is checked
        // here in pixels through the display metrics.
        TextView sample = (TextView) font.findViewById(R.id.tv_1);
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, font.getResources().getDisplayMetrics()),
                sample.getTextSize(), 0.01);
        click(font, R.id.text_right);
        assertTrue(font.isFinishing());
        // The saved size is 20 against a default of 16, and 20 / 16 = 1.25 is the font scale that
        // a newly started screen must report.
        assertEquals(20, App.getInt("font_size", 16));
        assertEquals(1.25f, start(SettingActivity.class).getResources().getConfiguration().fontScale, 0.001);
        // The font screen keeps its samples unscaled: with a stored size of 20 the sample must
        // measure 20 × density, which is 20sp at scale 1, and not the 25 × density that the 1.25
        // scale would give.
        SetTextFontActivity again = start(SetTextFontActivity.class);
        assertEquals(20 * again.getResources().getDisplayMetrics().density,
                ((TextView) again.findViewById(R.id.tv_1)).getTextSize(), 0.01);
    }
}
