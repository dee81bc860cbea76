/*
 * One Robolectric test of the feedback screen opened from settings. It waits for the server's
 * assistant line, then checks the 150-character counter and the refusal of blank feedback, and
 * finally sends text and reads the entry the test server stored.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import cn.rongcloud.guoliao.R;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest extends MeTestSupport {
    @Test
    public void feedbackIsCountedCheckedAndSent() throws Exception {
        FeedBackActivity screen = openFromSettings(R.id.ac_set_feedback);
        waitUntil("assistant line", () -> text(screen, R.id.tips_tv).equals("如遇问题，也可添加尤信号：10001，联系客服"));
        // Three spaces count as 3 of 150 on the counter but are still refused as empty, and the
        // later " Great app " must reach the server trimmed.
        type(screen, R.id.feedback_et, "   ");
        assertEquals("3/150", text(screen, R.id.feedback_tv));
        click(screen, R.id.de_login_sign);
        waitForToast("意见反馈不能为空");
        type(screen, R.id.feedback_et, " Great app ");
        click(screen, R.id.de_login_sign);
        waitForToast("意见反馈成功");
        assertTrue(screen.isFinishing());
        Map<String, Object> sent = server.settings.feedbacks().get(0);
        assertEquals("Great app", sent.get("feedback"));
        assertEquals(userNo, sent.get("userNo"));
    }
}
