/*
 * Drives the group QR flow from start to finish. The group chat's menu opens the QR card. A
 * scanned code reaches the main screen as a decoded result on the event bus, and the join screen
 * that follows either adds the user at once, waits for an admin, or refuses. Each test first
 * builds Club with club(): the friend owns it and the third user is a member. The test then checks
 * the screen's texts and the server's membership records.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.activity.user.MyCodeActivity;
import io.rong.eventbus.EventBus;

/** The group's QR card, and joining a group by a scanned code: at once, after approval, or refused. */
@RunWith(RobolectricTestRunner.class)
public class JoinGroupDetailedActivityTest extends GroupTestSupport {
    /**
     * Number of the group built by club(). The tests scan its group code.
     */
    private String club;

    /** Scans the code of the group "Club" (the friend's, with the third user); returns the join screen. */
    private JoinGroupDetailedActivity scan(String code) throws Exception {
        // Only the text of the zxing Result is filled, with the other fields null. The text is a
        // download link whose group parameter carries the scanned code.
        EventBus.getDefault().post(new Result("https://app.qrshare.example/download/download.html?group=" + code, null, null, null));
        return follow(main, JoinGroupDetailedActivity.class);
    }

    /**
     * Logs in and creates Club. When setting is given, it switches that setting through the
     * friend's account: "audit" is posted as 1 and any other setting as 0. For example,
     * club("qrStatus") sends {"groupId":…,"qrStatus":0}. A null setting leaves Club as created.
     */
    private void club(String setting) throws Exception {
        loggedIn();
        club = server.createGroup(friend, "Club", third);
        if (setting != null) as(FRIEND, "POST", "/chat/user/group/set/" + setting, "{\"groupId\":\"" + club + "\",\"" + setting + "\":" + (setting.equals("audit") ? 1 : 0) + "}");
    }

    @Test
    public void aScannedCodeIsJoined() throws Exception {
        club(null);
        MyCodeActivity card = option(groupChat(), "群二维码", MyCodeActivity.class);
        assertEquals(info(group).get("groupCode"), card.getIntent().getStringExtra("groupCode"));
        assertEquals("Team", text(card, R.id.user_name_tv));
        JoinGroupDetailedActivity join = scan((String) info(club).get("groupCode"));
        // The name appears only once the group's details have loaded. Before the join, (共2人)
        // counts the friend and the third user.
        waitUntil("the group", () -> "Club".equals(text(join, R.id.tvName)));
        assertEquals("(共2人)", text(join, R.id.tvMembers));
        click(join, R.id.de_login_sign);
        waitForToast("已提交入群申请");
        // Without audit the request takes effect at once: typeOf now returns 0 for this user in
        // Club.
        assertEquals(0, typeOf(club, me));
        // A second scan by a member skips the join button. The screen starts the group
        // conversation and finishes itself.
        JoinGroupDetailedActivity again = scan((String) info(club).get("groupCode"));
        Intent chat = nextStarted(again);
        assertEquals(club, chat.getData().getQueryParameter("targetId"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void withInvitationConfirmationTheJoinWaitsForApproval() throws Exception {
        club("audit");
        JoinGroupDetailedActivity join = scan((String) info(club).get("groupCode"));
        waitUntil("the group", () -> "Club".equals(text(join, R.id.tvName)));
        click(join, R.id.de_login_sign);
        inDialog("请求发送成功，等待管理员审核");
        // Under audit no membership is made yet, and the group records appendStatus 1. The
        // friend's client then receives a notice naming the applicant.
        assertNull(typeOf(club, me));
        assertEquals(1, info(club).get("appendStatus"));
        String pushed = fetchAs(imToken(FRIEND, "secret2", "phone2"), "friend-client");
        assertTrue(pushed, pushed.contains("Nick0001申请扫码加入群聊，去确认"));
        // The friend approves the request. Only then does the user get a membership type, and
        // appendStatus returns to 0.
        as(FRIEND, "POST", "/chat/user/group/groupAdd/handle/" + me + "/" + club + "/1", "");
        assertEquals(0, typeOf(club, me));
        assertEquals(0, info(club).get("appendStatus"));
    }

    @Test
    public void aClosedOrUnknownCodeIsRefused() throws Exception {
        // With qrStatus posted as 0, the code still shows Club, but the join is refused.
        club("qrStatus");
        JoinGroupDetailedActivity join = scan((String) info(club).get("groupCode"));
        waitUntil("the group", () -> "Club".equals(text(join, R.id.tvName)));
        click(join, R.id.de_login_sign);
        inDialog("该群已关闭扫码入群");
        assertNull(typeOf(club, me));
        // An unknown code is refused with a toast before any group is shown.
        scan("nothing");
        waitForToast("群二维码已失效");
    }
}
