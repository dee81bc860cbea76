/*
 * Opens the saved-groups list from the contacts tab. It checks that the one group, Team, is listed
 * and that a tap starts its group conversation.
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

/** The saved groups from the contacts tab. */
@RunWith(RobolectricTestRunner.class)
public class NewGroupActivityTest extends GroupTestSupport {

    @Test
    public void theGroupsAreListedAndOpen() throws Exception {
        loggedIn();
        NewGroupActivity groups = entry(R.id.contacts_groups, NewGroupActivity.class);
        RecyclerView list = (RecyclerView) groups.findViewById(R.id.rv);
        waitUntil("the group", () -> list.getAdapter().getItemCount() == 1);
        // laidOut gives the list a layout pass, so its first child view exists to be read and
        // clicked.
        View row = ((RecyclerView) laidOut(list)).getChildAt(0);
        assertEquals("Team", text(row, R.id.title_tv));
        row.performClick();
        Intent chat = nextStarted(groups);
        assertEquals(group, chat.getData().getQueryParameter("targetId"));
        // The URI's last path segment marks this as a group chat rather than a private one.
        assertEquals("group", chat.getData().getLastPathSegment());
    }
}
