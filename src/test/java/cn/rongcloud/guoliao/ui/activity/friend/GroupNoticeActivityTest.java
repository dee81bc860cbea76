/*
 * Publishes a group notice from the group chat's options. An empty notice is refused with a toast.
 * A real one is saved on the server, closes the screen, and makes me send the group a message that
 * mentions everyone. With the server unreachable, the screen stays open, and leaving it asks for
 * confirmation first.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import cn.rongcloud.guoliao.R;

/** Publishing a group notice from the group chat's options. */
@RunWith(RobolectricTestRunner.class)
public class GroupNoticeActivityTest extends GroupTestSupport {

    @Test
    public void aNoticeIsPublishedToAll() throws Exception {
        loggedIn();
        GroupNoticeActivity notice = option(groupChat(), "群公告", GroupNoticeActivity.class);
        // With the text field still empty, tapping publish only shows a toast.
        click(notice, R.id.text_right);
        waitForToast("群公告不能为空");
        type(notice, R.id.edit_area, "明天开会");
        click(notice, R.id.text_right);
        waitForToast("设置群公告成功");
        assertEquals("明天开会", info(group).get("groupNotice"));
        assertTrue(notice.isFinishing());
        // The app sends the notice message after the screen closes, so the test waits for it
        // rather than checking at once.
        waitUntil("the notice sent", () -> !server.sent(me).isEmpty());
        Map<String, Object> sent = server.sent(me).get(0);
        assertEquals(3, sent.get("type"));
        assertEquals(group, sent.get("targetId"));
        assertTrue(sent.get("content").toString(), sent.get("content").toString().contains("@所有人 更新群公告：明天开会"));
        GroupNoticeActivity again = option(groupChat(), "群公告", GroupNoticeActivity.class);
        type(again, R.id.edit_area, "后天开会");
        String url = System.setProperty("chat.server", "http://127.0.0.1:1");
        click(again, R.id.text_right);
        waitForToast("网络连接失败，请检查网络");
        System.setProperty("chat.server", url);
        assertFalse(again.isFinishing());
        // Going back with unsaved text opens a dialog asking whether to leave.
        again.onHeadLeftButtonClick(null);
        inDialog("退出本次编辑？");
        inDialog("确定").performClick();
        waitUntil("left", again::isFinishing);
    }
}
