/*
 * Covers a group's red-packet ban list. Group management opens the list, and the add button brings
 * members back from a picker. Rows are removed one at a time, or all at once in edit mode. After
 * each change the group's barred list on the server is compared, and a still-barred member is
 * shown unable to take a packet.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import cn.rongcloud.guoliao.R;

/** Members barred from the group's red packets: added through the member picker, removed one or several at a time. */
@RunWith(RobolectricTestRunner.class)
public class ProhibitedMembersActivityTest extends GroupTestSupport {

    @Test
    public void membersAreBarredAndLetBackIn() throws Exception {
        loggedIn();
        GroupManamageActivity manage = option(groupChat(), "群管理", GroupManamageActivity.class);
        // Waits until the settings have loaded, which the checked switch shows, before opening the
        // ban list.
        waitUntil("the settings", () -> ((android.widget.CompoundButton) manage.findViewById(R.id.remind_switch1)).isChecked());
        click(manage, R.id.rlNoRedBao);
        ProhibitedMembersActivity barred = follow(manage, ProhibitedMembersActivity.class);
        waitUntil("the empty list", () -> barred.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        click(barred, R.id.fabAdd);
        SelectedGroupListActivity picker = forResult(barred, SelectedGroupListActivity.class);
        ListView candidates = (ListView) picker.findViewById(R.id.selected_list);
        // The picker offers two candidates, the friend and the third user, and both are picked.
        assertEquals(2, candidates.getAdapter().getCount());
        shadowOf(candidates).performItemClick(0);
        shadowOf(candidates).performItemClick(1);
        click(picker, R.id.text_right);
        // Hands the picker's result back to the ban list. The server then holds both members in
        // the order they were picked.
        result(picker, barred);
        waitUntil("both barred", () -> info(group).get("barred").equals(Arrays.asList(friend, third)));
        ListView rows = (ListView) barred.findViewById(R.id.rc_list);
        waitUntil("the rows", () -> rows.getAdapter().getCount() == 2);
        // Outside edit mode, tapping a row asks to remove just that member. Confirming leaves only
        // the third user barred.
        shadowOf(rows).performItemClick(0);
        inDialog("你确认删除所选群成员？").getRootView().findViewById(R.id.popup_dialog_button_ok).performClick();
        waitUntil("one let back in", () -> info(group).get("barred").equals(Collections.singletonList(third)));
        // The friend sends a packet to the group. The still-barred third user gets canReceive 0,
        // and the acquire call answers with code 000009.
        String packet = sendsRedPack(FRIEND, 1, group, 2, 200, "lucky");
        assertEquals(0, as(THIRD, "GET", "/chat/redpack/sel/" + packet, null).getAsJsonObject("data").get("canReceive").getAsInt());
        assertEquals("000009", as(THIRD, "POST", "/chat/redpack/acquire/" + packet, "").get("code").getAsString());
        // Bars the friend again through the server, so the reopened list has two rows for
        // select-all.
        as(ME, "POST", "/chat/user/group/group/blacklist/add", "{\"groupNo\":\"" + group + "\",\"userNos\":[\"" + friend + "\"]}");
        click(manage, R.id.rlNoRedBao);
        ProhibitedMembersActivity again = follow(manage, ProhibitedMembersActivity.class);
        ListView list = (ListView) again.findViewById(R.id.rc_list);
        waitUntil("the rows", () -> list.getAdapter().getCount() == 2);
        // The right button switches to edit mode: its text becomes 完成 and each row shows its
        // selection mark.
        click(again, R.id.text_right);
        assertEquals("完成", text(again, R.id.text_right));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.select_iv).getVisibility());
        click(again, R.id.tvSelectedAll);
        click(again, R.id.tvDelete);
        inDialog("你确认删除所选群成员？").getRootView().findViewById(R.id.popup_dialog_button_ok).performClick();
        // Select-all followed by delete and confirm empties the barred list.
        waitUntil("all let back in", () -> info(group).get("barred").equals(Collections.emptyList()));
    }
}
