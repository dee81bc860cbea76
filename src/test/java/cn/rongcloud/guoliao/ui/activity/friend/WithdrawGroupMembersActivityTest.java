/*
 * Lists the members who left a group, from group management, and opens each one's details. The
 * user removes the third user and the friend quits, so the list then shows both. A tap opens
 * details with a Friend bean for a friend of the user, and with a FriendsBean for the third user,
 * who is not one.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.Friend;
import cn.rongcloud.guoliao.bean.FriendsBean;

/** The members who quit or were removed, from group management; a tap opens their details. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawGroupMembersActivityTest extends GroupTestSupport {

    @Test
    public void membersWhoLeftAreListedAndOpen() throws Exception {
        loggedIn();
        // Waits for the local friend list to sync, so the friend's row can open with the Friend
        // bean checked below.
        waitUntil("friends synced", () -> App.getFriendList(friend) != null);
        // The user's call names the third user in userNos with type 1. The friend's own call uses
        // type 0 with no list.
        as(ME, "POST", "/chat/user/group/quit", "{\"groupNo\":\"" + group + "\",\"type\":1,\"userNos\":[\"" + third + "\"]}");
        as(FRIEND, "POST", "/chat/user/group/quit", "{\"groupNo\":\"" + group + "\",\"type\":0}");
        GroupManamageActivity manage = option(groupChat(), "群管理", GroupManamageActivity.class);
        waitUntil("the settings", () -> ((CompoundButton) manage.findViewById(R.id.remind_switch1)).isChecked());
        click(manage, R.id.rlRetreatGroupMembers);
        WithdrawGroupMembersActivity left = follow(manage, WithdrawGroupMembersActivity.class);
        ListView rows = (ListView) left.findViewById(R.id.rc_list);
        waitUntil("the members who left", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        assertEquals("Nick0002", text(row(rows, 0), R.id.friendname));
        // The third user's row shows a non-empty time.
        assertFalse(text(row(rows, 1), R.id.tvTime).isEmpty());
        shadowOf(rows).performItemClick(0);
        Intent details = nextStarted(left);
        // The friend's row opens with type 6 and a Friend bean carrying the friend's number.
        assertEquals(6, details.getIntExtra("type", 0));
        assertEquals(friend, details.<Friend>getParcelableExtra("bean").getFriendNo());
        shadowOf(rows).performItemClick(1);
        Intent stranger = nextStarted(left);
        assertEquals(third, stranger.<FriendsBean>getParcelableExtra("bean").getUserNo());
    }
}
