/*
 * Tests the group management screen, with me as owner of the shared group or as admin or plain
 * member of a fresh group owned by friend. manage opens the screen from the chat's 群管理 option and
 * treats the QR switch turning checked as the sign that settings have loaded. Tests then toggle
 * switches or run the admin pickers and check the server's group info and member types. For the
 * types, typeOf gives 1 for owner, 2 for admin, 0 for a plain member and null once the user has
 * left.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.activity.ConversationActivity;
import io.rong.eventbus.EventBus;

/** Group management: its switches, admins and transfer, the events for its group, and a plain member's refusals. */
@RunWith(RobolectricTestRunner.class)
public class GroupManamageActivityTest extends GroupTestSupport {

    private GroupManamageActivity manage() throws Exception {
        GroupManamageActivity manage = option(groupChat(), "群管理", GroupManamageActivity.class);
        // qrStatus starts on, so its switch reading checked shows the settings have arrived from
        // the server.
        waitUntil("the settings", () -> ((CompoundButton) manage.findViewById(R.id.remind_switch1)).isChecked());
        return manage;
    }

    @Test
    public void theSwitchesChangeTheServerAndSurviveAReload() throws Exception {
        loggedIn();
        GroupManamageActivity manage = manage();
        toggle(manage, R.id.remind_switch);
        // serverHas compares protectedMode, nicknameProtect, banned and qrStatus as strings, but
        // redPackAmountStatus and audit as numbers.
        serverHas(group, "protectedMode", "1");
        toggle(manage, R.id.remind_switch2);
        serverHas(group, "nicknameProtect", "1");
        toggle(manage, R.id.remind_switch3);
        serverHas(group, "banned", "1");
        toggle(manage, R.id.remind_switch3);
        serverHas(group, "banned", "0");
        toggle(manage, R.id.sbRedBaoBubble);
        serverHas(group, "redPackAmountStatus", 1);
        toggle(manage, R.id.remind_switch1);
        serverHas(group, "qrStatus", "0");
        toggle(manage, R.id.remind_switch1);
        serverHas(group, "qrStatus", "1");
        // Turning audit on locks the QR switch off and sets qrStatus to "0" on the server.
        toggle(manage, R.id.remind_switch4);
        serverHas(group, "audit", 1);
        CompoundButton qr = (CompoundButton) manage.findViewById(R.id.remind_switch1);
        waitUntil("the code switch locked", () -> !qr.isEnabled() && !qr.isChecked());
        assertEquals("0", info(group).get("qrStatus"));
        // A new screen reloads from the server: audit on, the switches toggled once still on,
        // banned back off after two toggles, and the QR switch still locked.
        GroupManamageActivity again = option(groupChat(), "群管理", GroupManamageActivity.class);
        waitUntil("reloaded", () -> ((CompoundButton) again.findViewById(R.id.remind_switch4)).isChecked());
        for (int id : new int[]{R.id.remind_switch, R.id.remind_switch2, R.id.sbRedBaoBubble}) {
            assertTrue(((CompoundButton) again.findViewById(id)).isChecked());
        }
        assertFalse(((CompoundButton) again.findViewById(R.id.remind_switch3)).isChecked());
        assertFalse(again.findViewById(R.id.remind_switch1).isEnabled());
        // Audit off unlocks the QR switch again.
        toggle(again, R.id.remind_switch4);
        serverHas(group, "audit", 0);
        waitUntil("the code switch unlocked", () -> again.findViewById(R.id.remind_switch1).isEnabled());
        // Pointing chat.server at an unreachable port makes the next toggle fail with the network
        // toast; the old value is put back afterwards.
        String url = System.setProperty("chat.server", "http://127.0.0.1:1");
        toggle(again, R.id.remind_switch3);
        waitForToast("设置失败，详情：网络连接失败，请检查网络");
        System.setProperty("chat.server", url);
    }

    @Test
    public void adminsAreSetAndRemovedAndTheGroupTransferred() throws Exception {
        loggedIn();
        GroupManamageActivity manage = manage();
        click(manage, R.id.admin_set);
        // The picker offers two candidates; picking row 0 and returning the result to manage makes
        // friend an admin (type 2).
        ChangeGroupAdminActivity admins = forResult(manage, ChangeGroupAdminActivity.class);
        ListView rows = (ListView) admins.findViewById(R.id.rc_list);
        assertEquals(2, rows.getAdapter().getCount());
        shadowOf(rows).performItemClick(0);
        result(admins, manage);
        waitForToast("添加管理员成功");
        assertEquals(2, typeOf(group, friend));
        GroupManamageActivity reloaded = manage();
        click(reloaded, R.id.admin_set);
        ChangeGroupAdminActivity again = forResult(reloaded, ChangeGroupAdminActivity.class);
        ListView list = (ListView) again.findViewById(R.id.rc_list);
        // The 群管 badge marks friend as admin; tapping the row again only toasts, while the row's
        // friend_id view revokes the role.
        waitUntil("the admin's badge", () -> "群管".equals(text(row(list, 0), R.id.badge_delete)));
        shadowOf(list).performItemClick(0);
        waitForToast("已经是管理员了,不需要再設置");
        row(list, 0).findViewById(R.id.friend_id).performClick();
        waitForToast("取消管理员成功");
        assertEquals(0, typeOf(group, friend));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.badge_delete).getVisibility());
        click(reloaded, R.id.admin_change);
        ChangeGroupAdminActivity transfer = forResult(reloaded, ChangeGroupAdminActivity.class);
        // In transfer mode row 1 is third, who becomes owner (1) while me drops to plain member
        // (0).
        shadowOf((ListView) transfer.findViewById(R.id.rc_list)).performItemClick(1);
        result(transfer, reloaded);
        waitForToast("群组转让成功");
        assertEquals(1, typeOf(group, third));
        assertEquals(0, typeOf(group, me));
        // Now that me is a plain member, the admin picker's result is refused.
        click(reloaded, R.id.admin_set);
        ChangeGroupAdminActivity late = forResult(reloaded, ChangeGroupAdminActivity.class);
        shadowOf((ListView) late.findViewById(R.id.rc_list)).performItemClick(0);
        result(late, reloaded);
        waitForToast("只有群主和管理员可以操作");
    }

    @Test
    public void anAdminCannotTransferTheGroup() throws Exception {
        loggedIn();
        // friend owns a fresh group and makes me admin over HTTP, so me can reach the screen but
        // not transfer ownership.
        group = server.createGroup(friend, "Club", me, third);
        as(FRIEND, "POST", "/chat/user/group/manager/add", "{\"groupNo\":\"" + group + "\",\"userNo\":\"" + me + "\"}");
        GroupManamageActivity manage = manage();
        click(manage, R.id.admin_change);
        ChangeGroupAdminActivity transfer = forResult(manage, ChangeGroupAdminActivity.class);
        ListView rows = (ListView) transfer.findViewById(R.id.rc_list);
        assertEquals("Nick0001", text(row(rows, 0), R.id.friendname));
        // Picking row 0, which is me, is rejected inside the picker; picking row 1 returns to the
        // screen, where the transfer is refused and friend stays owner.
        shadowOf(rows).performItemClick(0);
        waitForToast("已经是群主不能转让");
        shadowOf(rows).performItemClick(1);
        result(transfer, manage);
        waitForToast("只有群主可以转让群");
        assertEquals(1, typeOf(group, friend));
    }

    @Test
    public void theEventsForItsGroupReachTheScreen() throws Exception {
        loggedIn();
        as(ME, "POST", "/chat/user/group/manager/add", "{\"groupNo\":\"" + group + "\",\"userNo\":\"" + friend + "\"}");
        GroupManamageActivity manage = manage();
        String newcomer = register("13800000004", "secret4", "phone4", true);
        // A join request made while the screen is open makes the request badge appear.
        server.groupApply.request(group, newcomer);
        waitUntil("the request badge", () -> manage.findViewById(R.id.ivGroupAdmin).getVisibility() == View.VISIBLE);
        CompoundButton bubble = (CompoundButton) manage.findViewById(R.id.sbRedBaoBubble);
        // An event for another group id, G0, leaves the bubble switch unchanged.
        EventBus.getDefault().post(new cn.rongcloud.guoliao.eventbeans.RedBagPriceSettingEvent("G0", true));
        assertFalse(bubble.isChecked());
        // friend turns the amount display on over HTTP, and the open screen follows the change.
        as(FRIEND, "POST", "/chat/user/group/SelAmount/status", "{\"groupId\":\"" + group + "\",\"redPackAmountStatus\":1}");
        waitUntil("the amount shown", bubble::isChecked);
        assertEquals(1, info(group).get("redPackAmountStatus"));
        // Freezing the group on the server closes the screen.
        server.groupManage.freeze(group);
        waitUntil("closed", manage::isFinishing);
    }

    @Test
    public void aPlainMemberIsRefusedTheManagersJobs() throws Exception {
        loggedIn();
        // In friend's fresh group me is a plain member: admin setting is hidden, the toggle is
        // refused and the server keeps protectedMode "0".
        group = server.createGroup(friend, "Club", me, third);
        ConversationActivity chat = groupChat();
        GroupManamageActivity manage = manage();
        assertEquals(View.GONE, manage.findViewById(R.id.admin_set).getVisibility());
        toggle(manage, R.id.remind_switch);
        waitForToast("只有群主和管理员可以操作");
        assertEquals("0", info(group).get("protectedMode"));
        AddGroupListActivity remove = option(chat, "删除成员", AddGroupListActivity.class);
        shadowOf((ListView) remove.findViewById(R.id.rc_list)).performItemClick(1);
        click(remove, R.id.text_right);
        // The removal's refusal has the same text as the earlier toast, so the wait also requires
        // a second toast to have been shown.
        waitUntil("refused", () -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast().equals("只有群主和管理员可以操作")
                && org.robolectric.shadows.ShadowToast.shownToastCount() == 2);
        assertEquals(0, typeOf(group, third));
    }
}
