/*
 * Checks that the invitation picker lists usable address-book numbers and that tapping one returns
 * the number to the caller instead of starting another screen.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.rongcloud.guoliao.R;

@RunWith(RobolectricTestRunner.class)
public class AddFriendToContactsNewActivityTest extends FriendTestSupport {

    @Test
    public void aNumberIsPickedForTheInvitation() throws Exception {
        // Two entries are given, but only Bob's number is expected to be listed.
        addressBook(new String[]{"Bob", "13900000009"}, new String[]{"Fax", "010-1234"});
        AddFriendToContactsNewActivity screen = start(AddFriendToContactsNewActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.listview);
        waitUntil("the number", () -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        // The pick ends the screen with RESULT_OK and returns the chosen number in the "sms_body"
        // extra of the result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("13900000009", shadowOf(screen).getResultIntent().getStringExtra("sms_body"));
    }
}
