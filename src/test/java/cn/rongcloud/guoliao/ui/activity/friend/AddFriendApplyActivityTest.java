/*
 * Drives a friend request end to end under Robolectric. A phone search yields one result, and that
 * row's action button produces the intent for the apply screen. Submitting the form is checked
 * against the request the server stored. A second submission with the same intent, made after the
 * two users are already friends, must be refused and leave the screen open.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import cn.rongcloud.guoliao.R;

@RunWith(RobolectricTestRunner.class)
public class AddFriendApplyActivityTest extends FriendTestSupport {

    @Test
    public void theRequestReachesTheServerAndARefusalIsShown() throws Exception {
        loggedIn(false);
        AddFirendsActivity search = entry(R.id.contacts_add_friends, AddFirendsActivity.class);
        type(search, R.id.search, OTHER_PHONE);
        ((EditText) search.findViewById(R.id.search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.recycler_view);
        // Results arrive asynchronously, so the test polls until exactly one row is listed.
        waitUntil("a result", () -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.action_bt).performClick();
        // This intent is kept and reused below, so both apply screens address the same user.
        Intent intent = nextStarted(search);

        AddFriendApplyActivity apply = start(AddFriendApplyActivity.class, intent);
        type(apply, R.id.etRemark, "我是Nick0001");
        type(apply, R.id.etFriendRemark, "老王");
        click(apply, R.id.text_right);
        waitForToast("发送好友申请成功！");
        assertTrue(apply.isFinishing());
        // Requests are read from the server's record for the other user; only the first entry is
        // checked.
        List<Map<String, Object>> requests = server.friendRequests(other);
        assertEquals(me, requests.get(0).get("userNo"));
        assertEquals("我是Nick0001", requests.get(0).get("addMsg"));
        assertEquals("老王", requests.get(0).get("remark"));
        assertEquals(0, requests.get(0).get("source"));

        // Befriending directly on the server, without going through the app, creates the refusal
        // case for the second attempt.
        server.befriend(me, other);
        AddFriendApplyActivity again = start(AddFriendApplyActivity.class, intent);
        click(again, R.id.text_right);
        waitForToast("对方已是你的好友");
        // A refused request leaves the screen open, unlike the successful one above, which
        // finishes it.
        assertFalse(again.isFinishing());
    }
}
