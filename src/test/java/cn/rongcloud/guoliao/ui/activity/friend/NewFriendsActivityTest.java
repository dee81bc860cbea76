/*
 * Walks the new-friends screen through two incoming requests. One is accepted and leaves the list,
 * the other opens its details, and the clear action removes what remains. After each step the test
 * checks the server's friend records and the main screen's contacts tab.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.AddFriendsBean;

@RunWith(RobolectricTestRunner.class)
public class NewFriendsActivityTest extends FriendTestSupport {

    @Test
    public void requestsAreListedAcceptedOpenedAndCleared() throws Exception {
        loggedIn(false);
        register("13600000003", "secret3", "third-phone", true);
        // The other user applies by user number with a message and a remark. The third user
        // applies by phone number with neither, so that row shows the default request text.
        as(OTHER_PHONE, "secret2", "other-phone", "/chat/user/apply",
                "{\"userNo\":\"" + me + "\",\"addMsg\":\"你好\",\"remark\":\"小明\",\"source\":1}");
        as("13600000003", "secret3", "third-phone", "/chat/user/apply", "{\"mobile\":\"" + MY_PHONE + "\",\"source\":0}");

        NewFriendsActivity screen = entry(R.id.contacts_new_friends, NewFriendsActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv);
        waitUntil("two requests", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("Nick0002", text(row(list, 0), R.id.title_tv));
        assertEquals("你好", text(row(list, 0), R.id.title_de_tv));
        assertEquals("请求加你为好友", text(row(list, 1), R.id.title_de_tv));

        // Accepting row 0 creates the friendship in both directions. The remark from the request
        // is kept on the other user's side.
        row(list, 0).findViewById(R.id.action_bt).performClick();
        waitForToast("通过好友申请成功！");
        waitUntil("the row gone", () -> list.getAdapter().getItemCount() == 1);
        assertNotNull(server.friendship(me, other));
        assertEquals("小明", server.friendship(other, me).get("remark"));
        // Restarting the main screen makes its contacts tab reload, so the new friend shows there.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
        ListView contacts = (ListView) main.findViewById(R.id.contacts_list);
        waitUntil("the new friend in the contacts tab", () -> contacts.getAdapter().getCount() == 1);

        // Once the accepted row has left, row 0 is the third user's request. Tapping it opens the
        // application details with that request's bean.
        row(list, 0).performClick();
        Intent details = nextStarted(screen);
        assertEquals(ChatInfosActivity.TYPE_APLY_LIST, details.getIntExtra("type", 0));
        assertEquals("Nick0003", ((AddFriendsBean) details.getParcelableExtra("bean")).getNickName());

        click(screen, R.id.text_right);
        waitForToast("清除用户申请成功！");
        // Clearing deletes every request on the server and shows the empty-list text.
        assertTrue(server.friendRequests(me).isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.show_no_list_tv).getVisibility());
    }
}
