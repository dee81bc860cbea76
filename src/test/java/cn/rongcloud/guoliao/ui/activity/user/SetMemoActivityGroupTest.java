/*
 * Renames a group and sets group nicknames through SetMemoActivity, opened from the group chat's
 * options. Each change is then checked on the server, in the app's caches, in the RongIM user-info
 * cache and in the relay feed that another member's phone receives. The second test has the friend
 * own the group and switch on nickname protection, and shows that a plain member's edits are
 * refused with the server unchanged. nickOf reads the server's member list, and save types into
 * the memo field and taps the title bar's right button.
 */
package cn.rongcloud.guoliao.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.activity.ConversationActivity;
import cn.rongcloud.guoliao.ui.activity.friend.GroupTestSupport;
import io.rong.imkit.userInfoCache.RongUserInfoManager;

/** A group's name and its members' group nicknames (SetMemoActivity types 4, 5 and 6) from the group chat's options. */
@RunWith(RobolectricTestRunner.class)
public class SetMemoActivityGroupTest extends GroupTestSupport {

    /**
     * Scans the server's groupMembers records for the one whose groupUser matches. It returns that
     * record's groupNickName, or null when the user is not a member.
     */
    @SuppressWarnings("unchecked")
    private String nickOf(String userNo) {
        for (Map<String, Object> m : (Iterable<Map<String, Object>>) info(group).get("groupMembers")) {
            if (userNo.equals(m.get("groupUser"))) return (String) m.get("groupNickName");
        }
        return null;
    }

    private void save(SetMemoActivity memo, String text) {
        type(memo, R.id.memo_tv, text);
        click(memo, R.id.text_right);
    }

    @Test
    public void theGroupNameAndGroupNicknamesAreSet() throws Exception {
        loggedIn();
        ConversationActivity chat = groupChat();
        // The group-name entry opens SetMemoActivity prefilled with the current name.
        SetMemoActivity name = option(chat, "群名称", SetMemoActivity.class);
        assertEquals("Team", text(name, R.id.memo_tv));
        save(name, "Dream Team");
        waitForToast("设置群组名称成功");
        assertEquals("Dream Team", info(group).get("groupName"));
        // The screen closes only after it has reloaded the groups, so the app's group cache is
        // checked after that point.
        waitUntil("the groups reloaded", name::isFinishing);
        assertEquals("Dream Team", App.getGroupList(group).getGroupName());
        assertEquals("Dream Team", RongUserInfoManager.getInstance().getGroupInfo(group).getName());
        String friendsPhone = imToken(FRIEND, "secret2", "phone2");
        // The friend's phone receives a notice naming the actor by nickname together with the new
        // name.
        assertTrue(fetchAs(friendsPhone, "friend-client").contains("Nick0001修改群名为“Dream Team”"));
        SetMemoActivity mine = option(chat, "我的群昵称", SetMemoActivity.class);
        assertEquals("Nick0001", text(mine, R.id.memo_tv));
        save(mine, "Boss");
        waitForToast("设置群内昵称成功");
        assertEquals("Boss", nickOf(me));
        // The app also keeps my own profile under "friend_" plus my id, and that entry must now
        // contain the new group nickname.
        assertTrue(App.getString("friend_" + me, "").contains("Boss"));
        String pushed = fetchAs(friendsPhone, "friend-client");
        assertTrue(pushed, pushed.contains("GR:ProfileNtf") && pushed.contains("Boss"));
        pick(chat, "修改成员群昵称");
        // The member picker lists all 3 members; item 2 is the third user, Nick0003, whose
        // nickname is set next.
        waitUntil("the members", () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length == 3);
        assertEquals("Nick0003", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[2].toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        SetMemoActivity theirs = follow(chat, SetMemoActivity.class);
        save(theirs, "Tom");
        waitUntil("renamed", () -> "Tom".equals(nickOf(third)));
    }

    @Test
    public void aPlainMemberCannotRenameNorChangeNicknamesUnderProtection() throws Exception {
        loggedIn();
        group = server.createGroup(friend, "Club", me, third);
        // The owner switches on nickname protection over HTTP from their own phone before the chat
        // opens.
        as(FRIEND, "POST", "/chat/user/group/set/nicknameProtect", "{\"groupId\":\"" + group + "\",\"nicknameProtect\":\"1\"}");
        ConversationActivity chat = groupChat();
        save(option(chat, "群名称", SetMemoActivity.class), "Mine");
        waitForToast("只有群主和管理员可以操作");
        save(option(chat, "我的群昵称", SetMemoActivity.class), "Boss");
        waitForToast("群主已开启群昵称保护");
        assertEquals("Club", info(group).get("groupName"));
        // Both refusals leave the server untouched: the name is still "Club" and my nickname is
        // unchanged.
        assertEquals("Nick0001", nickOf(me));
    }
}
