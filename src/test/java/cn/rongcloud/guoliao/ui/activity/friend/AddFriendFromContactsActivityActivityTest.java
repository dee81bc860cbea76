/*
 * Checks the screen that matches the device address book against registered users. Entries that
 * belong to no user are dropped. The list can be filtered by name. Each remaining row opens a
 * different target: a friend's profile, the user's own detail page, or a stranger's profile
 * carrying a FriendsBean.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.Friend;
import cn.rongcloud.guoliao.bean.FriendsBean;

@RunWith(RobolectricTestRunner.class)
public class AddFriendFromContactsActivityActivityTest extends FriendTestSupport {

    @Test
    public void registeredContactsOpenTheFriendTheUserOrAStranger() throws Exception {
        // A third user is registered but never befriended, so their contact row must open as a
        // stranger.
        String third = register("13600000003", "secret3", "third-phone", true);
        loggedIn(true);
        // Four entries are given, but only three are expected: "Nobody"'s number belongs to no
        // registered user. "Me" is written with a country code and dashes, yet still has to match
        // the logged-in user.
        addressBook(new String[]{"Other", OTHER_PHONE}, new String[]{"Me", "+86136-0000-0001"},
                new String[]{"Third", "13600000003"}, new String[]{"Nobody", "13900000009"});
        AddFriendFromContactsActivityActivity screen = entry(R.id.contacts_phone, AddFriendFromContactsActivityActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.listview);
        waitUntil("three registered", () -> list.getAdapter().getItemCount() == 3);
        // The test relies on row order: "Me" is at position 0 and "Third" is at position 2.
        assertEquals("Me", text(row(list, 0), R.id.contact_name));

        type(screen, R.id.search, "Oth");
        // The count is asserted without waiting, so filtering takes effect as soon as the text
        // changes.
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        Intent friend = nextStarted(screen);
        assertEquals(ChatInfosActivity.TYPE_CONTACTS, friend.getIntExtra("type", 0));
        assertEquals(other, ((Friend) friend.getParcelableExtra("bean")).getFriendNo());

        // Clearing the search restores all three rows; this time the test waits for the list to
        // refill.
        type(screen, R.id.search, "");
        waitUntil("all again", () -> list.getAdapter().getItemCount() == 3);
        row(list, 0).performClick();
        // Tapping one's own contact opens UserDetailActivity, with the info section hidden.
        UserDetailActivity mine = start(UserDetailActivity.class, nextStarted(screen));
        assertEquals("Nick0001", text(mine, R.id.tv_username));
        assertEquals(View.GONE, mine.findViewById(R.id.show_info_ly).getVisibility());

        // Row 2 is the registered non-friend, so the intent carries TYPE_SEARCH_MOMBER and a
        // FriendsBean built from the user number and mobile.
        row(list, 2).performClick();
        Intent stranger = nextStarted(screen);
        assertEquals(ChatInfosActivity.TYPE_SEARCH_MOMBER, stranger.getIntExtra("type", 0));
        FriendsBean bean = stranger.getParcelableExtra("bean");
        assertEquals(third, bean.getUserNo());
        assertEquals("13600000003", bean.getMobile());
    }
}
