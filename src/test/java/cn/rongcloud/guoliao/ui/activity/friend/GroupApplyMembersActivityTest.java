/*
 * Tests the handling of a join request from the group chat. A request made on the test server
 * shows up as a tip row, tapping it opens the request list, and approving updates the row's button
 * and brings a join notice into the chat. A notice pushed with other text stays plain, and a user
 * who isn't a manager is refused the list.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.activity.ConversationActivity;
import cn.rongcloud.redbag.RedPackTestSupport;

/** A join request: its notice in the group chat, the request list it opens, the approval. */
@RunWith(RobolectricTestRunner.class)
public class GroupApplyMembersActivityTest extends RedPackTestSupport {

    @Test
    public void aJoinRequestIsApprovedFromItsNotice() throws Exception {
        loggedIn();
        String newcomer = register("13800000004", "secret4", "phone4", true);
        ConversationActivity chat = chat("group", group);
        server.groupApply.request(group, newcomer);
        ListView shown = messages(chat, 1);
        TextView tip = (TextView) row(shown, 0).findViewById(R.id.show_tips);
        assertEquals("Nick0004申请扫码加入群聊，去确认", tip.getText().toString());
        // The tip's text carries three TextAppearanceSpan styles.
        assertEquals(3, ((Spanned) tip.getText()).getSpans(0, tip.length(), TextAppearanceSpan.class).length);
        row(shown, 0).findViewById(R.id.rc_message_content).performClick();
        GroupApplyMembersActivity requests = follow(chat, GroupApplyMembersActivity.class);
        ListView rows = (ListView) requests.findViewById(R.id.rc_list);
        // The adapter appears only once the requests load, and the button reads 确认 until the
        // request is approved.
        waitUntil("the request", () -> rows.getAdapter() != null && "确认".equals(text(row(rows, 0), R.id.de_login_sign)));
        assertEquals("Nick0004", text(row(rows, 0), R.id.friendname));
        row(rows, 0).findViewById(R.id.de_login_sign).performClick();
        waitForToast("你已经同意该申请");
        waitUntil("agreed", () -> "已同意".equals(text(row(rows, 0), R.id.de_login_sign)));
        // The approval adds a join notice to the same chat, as its second row.
        waitUntil("the group's notice", () -> shown.getAdapter().getCount() == 2);
        assertEquals("Nick0004加入了群聊", text(row(shown, 1), R.id.show_tips));
    }

    @Test
    public void aNoticeWithItsLinkBeforeTheRequestShowsAsPlainText() throws Exception {
        loggedIn();
        ConversationActivity chat = chat("group", group);
        // This Apply notice's msg puts the prompt ahead of the name, and the tip must show that
        // text verbatim.
        server.push(me, 3, group, third, "GM:CustomNtf", "{\"operatorUserId\":\"" + third
                + "\",\"operation\":\"Apply\",\"msg\":\"请去确认：Nick0003申请扫码加入群聊\"}");
        assertEquals("请去确认：Nick0003申请扫码加入群聊", text(row(messages(chat, 1), 0), R.id.show_tips));
    }

    @Test
    public void onlyTheOwnerAndAdminsSeeTheRequests() throws Exception {
        loggedIn();
        // The other group is owned by friend with me as a plain member, so opening its requests
        // directly by targetId ends in a refusal toast.
        String other = server.createGroup(friend, "Other", me);
        start(GroupApplyMembersActivity.class, new Intent().putExtra("targetId", other));
        waitForToast("只有群主和管理员可以处理入群申请");
    }
}
