/*
 * Shares the user's own card into a chat. The QR card's share button offers a choice and then
 * opens the list of chats. Picking a chat both opens that private conversation and sends a card
 * message to it.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.activity.user.MyCodeActivity;

@RunWith(RobolectricTestRunner.class)
public class ListShareCardActivityTest extends FriendTestSupport {

    @Test
    public void myCardIsSentToThePickedChatWhichOpens() throws Exception {
        loggedIn(true);
        // A message from the other user creates the one conversation the share list shows.
        otherSends("hi");
        MyCodeActivity card = entry(R.id.me_qr_code, MyCodeActivity.class);
        click(card, R.id.share_mycode_bt);
        choose("分享给尤信好友");
        ListShareCardActivity share = follow(card, ListShareCardActivity.class);
        ListView rows = (ListView) share.findViewById(R.id.rc_list);
        waitUntil("the chat", () -> rows.getAdapter().getCount() == 1);
        assertEquals("Nick0002", text(row(rows, 0), R.id.friendname));
        clickRow(rows, 0);
        // The conversation opens by URI, with the other user as target and the nickname as title.
        assertEquals("rong://cn.rongcloud.guoliao/conversation/private?targetId=" + other + "&title=Nick0002",
                nextStarted(share).getDataString());
        waitUntil("the card sent", () -> lastSent() != null);
        assertEquals("RC:CardMsg", lastSent().get("objectName"));
        assertEquals(other, lastSent().get("targetId"));
        // The card's content includes the sender's own user number.
        assertTrue(((String) lastSent().get("content")).contains(me));
    }
}
