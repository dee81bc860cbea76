/*
 * Lists a group's unclaimed red packets from group management and opens one. The list starts
 * empty, then shows a packet the friend sends with its sender, amount, greeting and type. A tap
 * starts the packet details screen with the packet's id and the sender's nickname.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.redbag.activities.RedBagInfoActivity;

/** The group's unclaimed red packets, from group management; a tap opens the packet's details. */
@RunWith(RobolectricTestRunner.class)
public class UncollectedRedBagActivityTest extends GroupTestSupport {

    /**
     * Opens a new list screen on each call, so the second call sees the packet sent after the
     * first.
     */
    private UncollectedRedBagActivity unclaimed() throws Exception {
        GroupManamageActivity manage = option(groupChat(), "群管理", GroupManamageActivity.class);
        click(manage, R.id.rlUnclaimedRedBao);
        return follow(manage, UncollectedRedBagActivity.class);
    }

    @Test
    public void theUnclaimedPacketsAreListedAndOpen() throws Exception {
        loggedIn();
        UncollectedRedBagActivity none = unclaimed();
        waitUntil("the empty list", () -> none.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        String redId = sendsRedPack(FRIEND, 1, group, 2, 350, "恭喜发财");
        UncollectedRedBagActivity packets = unclaimed();
        ListView rows = (ListView) packets.findViewById(R.id.rc_list);
        // The adapter can still be null before the load finishes, so it is checked before
        // counting.
        waitUntil("the packet", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        View row = row(rows, 0);
        assertEquals("Nick0002", text(row, R.id.friendname));
        // The amount sent as 350 is shown as 3.5, which is the value divided by 100.
        assertEquals("3.5", text(row, R.id.bag_tv));
        assertEquals("恭喜发财", text(row, R.id.bag_tv1));
        assertEquals("拼手气红包", text(row, R.id.tvType));
        shadowOf(rows).performItemClick(0);
        Intent details = nextStarted(packets);
        assertEquals(RedBagInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(redId, details.getStringExtra("redId"));
        assertEquals("Nick0002", details.getStringExtra("nikeName"));
        // Starts the details screen with the intent the list passed, to show that intent is enough
        // to open it.
        start(RedBagInfoActivity.class, details);
    }
}
