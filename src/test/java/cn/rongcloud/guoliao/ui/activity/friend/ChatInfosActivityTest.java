/*
 * Exercises the contact profile screen from every way it is opened: a private-chat portrait, a
 * group-chat portrait, friend requests, search results, hand-built stranger beans and the contacts
 * list. For each, it checks the label and rows shown. It then checks the server and cache state
 * after starring, blacklisting, accepting, rejecting and deleting. Finally it checks the intents
 * the screen launches, for remarks, chat history search, business cards, backgrounds and the chat
 * itself. The helpers chat() and details() open the private chat with the other user, and that
 * user's profile as the contacts list does.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.FriendsBean;
import cn.rongcloud.guoliao.model.SealSearchConversationResult;
import cn.rongcloud.guoliao.ui.activity.ConversationActivity;
import cn.rongcloud.guoliao.ui.activity.MainActivity;
import cn.rongcloud.guoliao.ui.activity.SealSearchChattingDetailActivity;
import cn.rongcloud.guoliao.ui.dialog.ShowPicDialog;
import io.rong.contactcard.activities.ContactDetailActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class ChatInfosActivityTest extends FriendTestSupport {

    private ConversationActivity chat() {
        return start(ConversationActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://cn.rongcloud.guoliao/conversation/private?targetId=" + other)));
    }

    /** The friend's details as the contacts list opens them. */
    private ChatInfosActivity details() {
        // The bean is read from the App friend cache at call time, so it is null if the friend
        // list has not synced yet.
        Intent intent = new Intent(main, ChatInfosActivity.class).putExtra("type", ChatInfosActivity.TYPE_CONTACTS)
                .putExtra("bean", App.getFriendList(other));
        ChatInfosActivity details = start(ChatInfosActivity.class, intent);
        return details;
    }

    @Test
    public void aPortraitInTheChatOpensTheFriendsProfileAndItsSwitches() throws Exception {
        loggedIn(true);
        // The other user sets their own area through the server, so the profile can be checked to
        // show it.
        as(OTHER_PHONE, "secret2", "other-phone", "/chat/user/set", "{\"area\":\"上海\"}");
        otherSends("hi");
        ConversationActivity chat = chat();
        ListView messages = (ListView) chat.findViewById(R.id.rc_message_list);
        waitUntil("the message shown", () -> messages.getAdapter().getCount() == 1);
        row(messages, 0).findViewById(R.id.rc_portrait).performClick();
        Intent intent = nextStarted(chat);
        assertEquals(ChatInfosActivity.TYPE_CHAT, intent.getIntExtra("type", 0));
        ChatInfosActivity details = start(ChatInfosActivity.class, intent);
        // Profile fields load asynchronously, so the test waits on the area before reading the
        // name and sex.
        waitUntil("the details", () -> "上海".equals(text(details, R.id.area_tv)));
        assertEquals("Nick0002", text(details, R.id.tv_username));
        assertEquals("男", text(details, R.id.sex_tv));

        details.findViewById(R.id.check_start_cb).performClick();
        waitForToast("星标好友成功！");
        // The star is mirrored into the cached friend, which is why a profile reopened from the
        // chat shows the box already checked.
        waitUntil("the star cached", () -> App.getFriendList(other).getStarFriend() == 1);
        row(messages, 0).findViewById(R.id.rc_portrait).performClick();
        assertTrue(((CheckBox) start(ChatInfosActivity.class, nextStarted(chat)).findViewById(R.id.check_start_cb)).isChecked());
        details.findViewById(R.id.check_black_cb).performClick();
        waitForToast("加入黑名单成功！");
        // The server's side of the friendship keeps both changes: star 1 after starring and status
        // 1 after blacklisting.
        Map<String, Object> side = server.friendship(me, other);
        assertEquals(1, side.get("star"));
        assertEquals(1, side.get("status"));

        click(details, R.id.iv_avatar);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShowPicDialog);
        click(details, R.id.de_login_sign);
        // The send-message button opens the private chat URI with the nickname added as its title.
        assertEquals("rong://cn.rongcloud.guoliao/conversation/private?targetId=" + other + "&title=Nick0002",
                nextStarted(details).getDataString());

        // The other user deletes me on the server, so the next star toggle is refused as not a
        // friend.
        as(OTHER_PHONE, "secret2", "other-phone", "/chat/user/del/" + me, "{}");
        details.findViewById(R.id.check_start_cb).performClick();
        waitForToast("对方不是你的好友");
    }

    @Test
    public void aStrangersPortraitInAGroupChatOpensTheirProfile() throws Exception {
        loggedIn(false);
        as(OTHER_PHONE, "secret2", "other-phone", "/chat/user/set", "{\"area\":\"上海\"}");
        String group = server.createGroup(me, "Team", other);
        ConversationActivity chat = start(ConversationActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://cn.rongcloud.guoliao/conversation/group?targetId=" + group)));
        // The message is relayed as the other user into the group conversation, so its portrait is
        // that of a member who is not my friend.
        relaySend(imToken(OTHER_PHONE, "secret2", "other-phone"), "other-client", 3, group, "RC:TxtMsg", "{\"content\":\"hi\"}");
        ListView messages = (ListView) chat.findViewById(R.id.rc_message_list);
        waitUntil("the message shown", () -> messages.getAdapter().getCount() == 1);
        row(messages, 0).findViewById(R.id.rc_portrait).performClick();
        Intent intent = nextStarted(chat);
        // A portrait in a group chat opens the profile as TYPE_GROUP_ADD. Its fields are asserted
        // below without waiting.
        assertEquals(ChatInfosActivity.TYPE_GROUP_ADD, intent.getIntExtra("type", 0));
        ChatInfosActivity details = start(ChatInfosActivity.class, intent);
        assertEquals("Nick0002", text(details, R.id.tv_username));
        assertEquals("男", text(details, R.id.sex_tv));
        assertEquals("上海", text(details, R.id.area_tv));
    }

    @Test
    public void aRequestIsAcceptedOrRejectedFromItsDetails() throws Exception {
        loggedIn(false);
        register("13600000003", "secret3", "third-phone", true);
        as(OTHER_PHONE, "secret2", "other-phone", "/chat/user/apply", "{\"userNo\":\"" + me + "\",\"source\":1}");
        // The two requests use sources 1 and 2, which show as "帐号申请" and "扫码申请". The test relies
        // on the other user's request being row 0.
        as("13600000003", "secret3", "third-phone", "/chat/user/apply", "{\"userNo\":\"" + me + "\",\"source\":2}");
        NewFriendsActivity requests = entry(R.id.contacts_new_friends, NewFriendsActivity.class);
        RecyclerView list = (RecyclerView) requests.findViewById(R.id.rv);
        waitUntil("two requests", () -> list.getAdapter().getItemCount() == 2);
        row(list, 0).performClick();
        ChatInfosActivity first = start(ChatInfosActivity.class, nextStarted(requests));
        assertEquals("帐号申请", text(first, R.id.type_tv));
        click(first, R.id.de_login_sign);
        waitForToast("通过好友申请成功！");
        assertTrue(first.isFinishing());
        // Accepting finishes the screen and creates the friendship on the server.
        assertNotNull(server.friendship(me, other));

        row(list, 1).performClick();
        Intent second = nextStarted(requests);
        ChatInfosActivity scan = start(ChatInfosActivity.class, second);
        assertEquals("扫码申请", text(scan, R.id.type_tv));
        click(scan, R.id.de_login_sign_no);
        waitForToast("拒绝好友申请成功！");
        // After one acceptance and one rejection, no requests remain for me.
        assertTrue(server.friendRequests(me).isEmpty());
        // Reopening the already-rejected request and rejecting it again is answered with
        // "好友申请不存在".
        ChatInfosActivity again = start(ChatInfosActivity.class, second);
        click(again, R.id.de_login_sign_no);
        waitForToast("好友申请不存在");
    }

    @Test
    public void strangersAreAddedWithHowTheyWereFound() throws Exception {
        loggedIn(false);
        // The three arrays run in parallel: types[i] is the opening type, labels[i] the label
        // shown and sources[i] the source passed on. For example, at index 3 type 7 shows "群聊" and
        // passes source 3. Types 1 and 3 both pass source 0.
        int[] types = {1, 2, 3, 7, 8};
        String[] labels = {"手机号搜索", "扫一扫", "通讯录", "群聊", "账号搜索"};
        int[] sources = {0, 2, 0, 3, 1};
        for (int i = 0; i < types.length; i++) {
            FriendsBean bean = new FriendsBean();
            bean.setUserNo(other);
            bean.setNickName("Nick0002");
            ChatInfosActivity details = start(ChatInfosActivity.class, new Intent(main, ChatInfosActivity.class)
                    .putExtra("type", types[i]).putExtra("bean", bean));
            assertEquals(labels[i], text(details, R.id.type_tv));
            // A stranger's profile hides the info section and offers "添加好友", which leads to the
            // apply screen.
            assertEquals(View.GONE, details.findViewById(R.id.show_info_ly).getVisibility());
            assertEquals("添加好友", text(details, R.id.de_login_sign));
            click(details, R.id.de_login_sign);
            Intent apply = nextStarted(details);
            assertEquals(AddFriendApplyActivity.class.getName(), apply.getComponent().getClassName());
            assertEquals(sources[i], apply.getIntExtra("source", -1));
        }
    }

    @Test
    public void aFriendFoundBySearchBeforeTheListSyncedKeepsTheirRows() throws Exception {
        loggedIn(false);
        server.befriend(me, other);
        FriendsBean found = new FriendsBean();
        found.setUserNo(other);
        found.setNickName("Nick0002");
        // The bean is built by hand with isFriend 1 and is absent from the cache. The remark,
        // history search, star, blacklist and card rows must all still work from it.
        found.setIsFriend(1);
        ChatInfosActivity details = start(ChatInfosActivity.class, new Intent(main, ChatInfosActivity.class)
                .putExtra("type", ChatInfosActivity.TYPE_SEARCH_MOMBER).putExtra("bean", found));
        click(details, R.id.set_memo_ty);
        assertEquals(other, nextStarted(details).getExtras().getString("friendNo"));
        click(details, R.id.ac_ll_search_chatting_records);
        SealSearchConversationResult result = nextStarted(details).getParcelableExtra("searchConversationResult");
        assertEquals(other, result.getConversation().getTargetId());
        details.findViewById(R.id.check_start_cb).performClick();
        waitForToast("星标好友成功！");
        details.findViewById(R.id.check_black_cb).performClick();
        waitForToast("加入黑名单成功！");
        assertEquals(1, server.friendship(me, other).get("star"));
        assertEquals(1, server.friendship(me, other).get("status"));
        click(details, R.id.send_card_ty);
        // The card picker is simulated by returning me as the chosen contact. The card that
        // follows carries the profile's user, not the chat it is sent to.
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("contact", new UserInfo(me, "Nick0001", null)));
        UserInfo card = nextStarted(details).getParcelableExtra("contact");
        assertEquals(other, card.getUserId());
        assertEquals("Nick0002", card.getName());
    }

    @Test
    public void deletingAFriendFoundBySearchClearsTheChatAndTheCaches() throws Exception {
        loggedIn(true);
        otherSends("bye");
        FriendsBean found = new FriendsBean();
        found.setUserNo(other);
        ChatInfosActivity details = start(ChatInfosActivity.class, new Intent(main, ChatInfosActivity.class)
                .putExtra("type", ChatInfosActivity.TYPE_SEARCH_MOMBER).putExtra("bean", found));
        click(details, R.id.delete_friends_ty);
        choose("确定");
        Intent home = nextStarted(details);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertNull(server.friendship(me, other));
        assertNull(App.getFriendList(other));
        // The "pending" sentinel separates "no callback yet" from a null conversation. Only
        // onSuccess with null ends the wait; onError leaves it pending.
        final Object[] conversation = {"pending"};
        RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, other,
                new RongIMClient.ResultCallback<Conversation>() {
                    @Override
                    public void onSuccess(Conversation c) {
                        conversation[0] = c;
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        waitUntil("the chat removed", () -> conversation[0] == null);
    }

    @Test
    public void theProfileIsSentAsACardToTheChosenChat() throws Exception {
        loggedIn(true);
        String third = register("13600000003", "secret3", "third-phone", true);
        server.befriend(me, third);
        // MainActivity is restarted after the server-side befriend so that the third user reaches
        // the friend cache.
        main = start(MainActivity.class, new Intent(main, MainActivity.class));
        waitUntil("friends synced", () -> App.getFriendList(third) != null);
        ChatInfosActivity details = details();
        click(details, R.id.send_card_ty);
        ShadowActivity.IntentForResult pick = shadowOf(details).getNextStartedActivityForResult();
        SendCardListActivity picker = start(SendCardListActivity.class, pick.intent);
        ListView rows = (ListView) picker.findViewById(R.id.rc_list);
        waitUntil("the friends", () -> rows.getAdapter().getCount() == 2);
        // The two friends' row order is not fixed, so the third user's row is picked by nickname.
        int position = "Nick0003".equals(text(row(rows, 0), R.id.rc_user_name)) ? 0 : 1;
        clickRow(rows, position);
        // The picker's result code and intent are handed back to the profile as its activity
        // result.
        shadowOf(details).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ContactDetailActivity card = follow(details, ContactDetailActivity.class);
        find(card.getWindow().getDecorView(), "发送").performClick();
        waitUntil("the card sent", () -> lastSent() != null);
        assertEquals("RC:CardMsg", lastSent().get("objectName"));
        assertEquals(third, lastSent().get("targetId"));
        // The card is sent to the third user's chat, and its content names the other user.
        assertTrue(((String) lastSent().get("content")).contains(other));
    }

    @Test
    public void theChatsMessagesAreSearched() throws Exception {
        loggedIn(true);
        otherSends("hello world");
        otherSends("see you");
        ChatInfosActivity details = details();
        click(details, R.id.ac_ll_search_chatting_records);
        SealSearchChattingDetailActivity search = follow(details, SealSearchChattingDetailActivity.class);
        ListView found = (ListView) search.findViewById(R.id.search_list);
        // Upper-case "HELLO" matches "hello world", so the search ignores case; "see you" is not
        // listed.
        type(search, R.id.search_edit, "HELLO");
        waitUntil("one found", () -> found.getAdapter().getCount() == 1);
        assertEquals("hello world", text(row(found, 0), android.R.id.text2));
        clickRow(found, 0);
        // The started intent is resolved through the package manager to check that it reaches
        // ConversationActivity.
        assertEquals(ConversationActivity.class.getName(), search.getPackageManager()
                .resolveActivity(nextStarted(search), 0).activityInfo.name);
        type(search, R.id.search_edit, "nothing");
        // A search with no match shows the empty view.
        waitUntil("none found", () -> search.findViewById(R.id.search_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theChosenBackgroundShowsInTheChat() throws Exception {
        loggedIn(true);
        ChatInfosActivity details = details();
        click(details, R.id.ll_group_bg);
        SelectPicBgActivity background = follow(details, SelectPicBgActivity.class);
        click(background, R.id.select_from_album);
        picked(background, picture(null));
        waitForToast("设置聊天背景成功");
        // A newly opened chat shows the chosen picture as the background of its content view.
        assertNotNull(chat().findViewById(R.id.conversation_content).getBackground());
    }
}
