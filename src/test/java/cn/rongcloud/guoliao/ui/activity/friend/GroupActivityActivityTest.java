/*
 * Robolectric tests for clearing out inactive group members. inactive opens the group chat's 群管理
 * option, taps a period on GroupActivityActivity and follows to the member list. The tests then
 * check the list, select mode, the confirmation dialog and whether each member still belongs to
 * the group on the server afterwards.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.rongcloud.guoliao.R;

/** Inactive members: the three periods, the list, multi-select and removal. */
@RunWith(RobolectricTestRunner.class)
public class GroupActivityActivityTest extends GroupTestSupport {

    /**
     * The period view id decides which member list opens; each follow call also asserts that the
     * expected screen was started.
     */
    private GroupActivityMembersActivity inactive(int period) throws Exception {
        GroupManamageActivity manage = option(groupChat(), "群管理", GroupManamageActivity.class);
        click(manage, R.id.rlActivity);
        GroupActivityActivity periods = follow(manage, GroupActivityActivity.class);
        click(periods, period);
        return follow(periods, GroupActivityMembersActivity.class);
    }

    @Test
    public void silentMembersAreListedAndRemoved() throws Exception {
        loggedIn();
        String newcomer = register("13800000004", "secret4", "phone4", true);
        // The newcomer joins and friend posts a message, which leaves third and the newcomer as
        // the two members silent for a week.
        as(ME, "POST", "/chat/user/group/join/" + group, "[\"" + newcomer + "\"]");
        relaySend(imToken(FRIEND, "secret2", "phone2"), "friend-client", 3, group, "RC:TxtMsg", "{\"content\":\"hi\"}");
        GroupActivityMembersActivity members = inactive(R.id.rlWeek);
        // The week period reaches the list screen as EXTRA_TITLE 1.
        assertEquals(1, members.getIntent().getIntExtra(Intent.EXTRA_TITLE, -1));
        assertEquals("一周内未发言的群成员", text(members, R.id.tvTips));
        ListView rows = (ListView) members.findViewById(R.id.rc_list);
        waitUntil("the silent ones", () -> rows.getAdapter().getCount() == 2);
        assertEquals("Nick0003", text(row(rows, 0), R.id.rc_user_name));
        click(members, R.id.text_right);
        assertEquals(View.VISIBLE, members.findViewById(R.id.clButtons).getVisibility());
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.select_iv).getVisibility());
        // With nothing selected, delete only toasts; select-all then relabels its button 取消全选, and
        // the second delete asks for confirmation.
        click(members, R.id.tvDelete);
        waitForToast("请选择群成员");
        click(members, R.id.tvSelectedAll);
        assertEquals("取消全选", text(members, R.id.tvSelectedAll));
        click(members, R.id.tvDelete);
        inDialog("你确认删除所选群成员？").getRootView().findViewById(R.id.popup_dialog_button_ok).performClick();
        waitForToast("删除群成员成功！");
        // typeOf is null once a member has left the group, so both silent members were removed.
        assertNull(typeOf(group, third));
        assertNull(typeOf(group, newcomer));
        // With nobody silent for three days, the list shows its empty view and hides the edit
        // button.
        GroupActivityMembersActivity none = inactive(R.id.rlThreeDay);
        waitUntil("the empty list", () -> none.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.text_right).getVisibility());
    }

    @Test
    public void aTappedMemberIsRemovedAfterConfirming() throws Exception {
        loggedIn();
        GroupActivityMembersActivity members = inactive(R.id.rlMonth);
        ListView rows = (ListView) members.findViewById(R.id.rc_list);
        waitUntil("the silent ones", () -> rows.getAdapter().getCount() == 2);
        // Without select mode, tapping a row goes straight to the confirmation for that single
        // member.
        shadowOf(rows).performItemClick(0);
        inDialog("你确认删除所选群成员？").getRootView().findViewById(R.id.popup_dialog_button_ok).performClick();
        waitForToast("删除群成员成功！");
        // Row 0 of the month list is friend; only that member is removed, while third stays a
        // plain member (type 0).
        assertNull(typeOf(group, friend));
        assertEquals(0, typeOf(group, third));
    }
}
