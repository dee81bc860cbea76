/*
 * Covers the member picker in two roles. Opened from the contacts tab, it creates a group from the
 * chosen friends and opens its chat. Opened from a group chat's options, it removes or adds
 * members. The checks cover the member types and the quit record on the server, the refusals for
 * an empty selection and an empty group, and a network failure while removing.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.activity.ConversationActivity;

/** Creating a group from the contacts tab; adding and removing members from the group chat. */
@RunWith(RobolectricTestRunner.class)
public class AddGroupListActivityTest extends GroupTestSupport {

    @Test
    public void aGroupIsCreatedFromChosenFriends() throws Exception {
        loggedIn();
        // The picker draws from the cached friend list, so the test waits until the friend has
        // been synced.
        waitUntil("friends synced", () -> App.getFriendList(friend) != null);
        AddGroupListActivity picker = entry(R.id.contacts_new_group, AddGroupListActivity.class);
        // Pressing done with nothing selected is refused with a toast; nothing is created.
        click(picker, R.id.text_right);
        waitForToast("请先选择群成员！");
        ListView rows = (ListView) picker.findViewById(R.id.rc_list);
        assertEquals("Nick0002", text(row(rows, 0), R.id.rc_user_name));
        // Selecting a row updates the done button's label with the selection count, here 1.
        org.robolectric.Shadows.shadowOf(rows).performItemClick(0);
        assertEquals("完成（1）", text(picker, R.id.text_right));
        click(picker, R.id.text_right);
        Intent chat = nextStarted(picker);
        Uri data = chat.getData();
        assertEquals("group", data.getLastPathSegment());
        // The title joins the members' nicknames with "、", starting with the creator.
        assertEquals("Nick0001、Nick0002", data.getQueryParameter("title"));
        String created = data.getQueryParameter("targetId");
        // The creator is recorded with type 1 and the added friend with type 0.
        assertEquals(1, typeOf(created, me));
        assertEquals(0, typeOf(created, friend));
        waitUntil("the group kept", () -> App.getGroupList(created) != null);
    }

    @Test
    public void membersAreRemovedAndAddedButNotAll() throws Exception {
        loggedIn();
        ConversationActivity chat = groupChat();
        AddGroupListActivity remove = option(chat, "删除成员", AddGroupListActivity.class);
        ListView rows = (ListView) remove.findViewById(R.id.rc_list);
        // The removal list shows both members of the prepared group.
        assertEquals(2, rows.getAdapter().getCount());
        // The row views are populated first so that the item clicks below act on real rows.
        org.robolectric.Shadows.shadowOf(rows).populateItems();
        org.robolectric.Shadows.shadowOf(rows).performItemClick(0);
        org.robolectric.Shadows.shadowOf(rows).performItemClick(1);
        click(remove, R.id.text_right);
        // With both members selected, removal is refused because the group would be left empty;
        // clicking row 1 again deselects it, leaving one member to remove.
        waitForToast("群成员不能为空！");
        org.robolectric.Shadows.shadowOf(rows).performItemClick(1);
        // setProperty returns the previous value, which is saved for restoring. The server is
        // pointed at port 1 on loopback so that the request fails to connect and the failure toast
        // is shown.
        String url = System.setProperty("chat.server", "http://127.0.0.1:1");
        click(remove, R.id.text_right);
        waitForToast("删除群成员时发生错误，错误信息：网络连接失败，请检查网络");
        // The old server address is restored before the retry; otherwise the retry would fail the
        // same way.
        System.setProperty("chat.server", url);
        click(remove, R.id.text_right);
        waitForToast("删除群成员成功！");
        // After removal the friend has no member type in the group, and the server lists them
        // under "quit".
        assertNull(typeOf(group, friend));
        @SuppressWarnings("unchecked") List<Map<String, Object>> quit = (List<Map<String, Object>>) info(group).get("quit");
        assertEquals(friend, quit.get(0).get("userNo"));
        AddGroupListActivity add = option(chat, "添加成员", AddGroupListActivity.class);
        ListView friends = (ListView) add.findViewById(R.id.rc_list);
        // Only the removed friend can be added back, so the add list shows exactly one row.
        waitUntil("friends", () -> friends.getAdapter().getCount() == 1);
        org.robolectric.Shadows.shadowOf(friends).performItemClick(0);
        click(add, R.id.text_right);
        // The comparison is written as Integer.valueOf(0).equals(...) because typeOf stays null
        // until the add reaches the server.
        waitUntil("added back", () -> Integer.valueOf(0).equals(typeOf(group, friend)));
        waitUntil("closed", add::isFinishing);
    }
}
