package cn.rongcloud.guoliao.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.TestSupport;
import cn.rongcloud.guoliao.utils.HistoryMessagesClearUtils;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/** Chats: sending, receiving, the chat's options, favourites, clearing rules, links and pictures. */
@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest extends TestSupport {
    /**
     * These fields are set by loggedIn, which each test calls first because the helpers and
     * assertions read them.
     */
    private String me;
    private String friend;
    private String friendImToken;
    private MainActivity main;

    private void loggedIn() throws Exception {
        me = register("13400000001", "secret1", deviceId(), true);
        friend = register("13400000002", "secret2", "friend-phone", true);
        server.befriend(me, friend);
        // The friend's IM token lets friendSends relay messages as the friend.
        friendImToken = imToken("13400000002", "secret2", "friend-phone");
        main = start(MainActivity.class, login("13400000001", "secret1"));
        // Waits until the IM client reports me as the current user, so later sends and history
        // reads act for this account.
        waitUntil("IM connected", () -> me.equals(RongIMClient.getInstance().getCurrentUserId()));
        // The friend must be cached before a chat can show the friend's nickname as its title.
        waitUntil("friends synced", () -> cn.rongcloud.guoliao.App.getFriendList(friend) != null);
    }

    /**
     * Builds the same deep link the app uses, with type "private" or "group", and starts the
     * screen fully.
     */
    private ConversationActivity open(String type, String targetId) {
        return start(ConversationActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://cn.rongcloud.guoliao/conversation/" + type + "?targetId=" + targetId)));
    }

    private void sendText(ConversationActivity chat, String text) {
        type(chat, R.id.rc_edit_text, text);
        click(chat, R.id.rc_send);
    }

    /** The friend sends a message to me through the relay. */
    private void friendSends(String objectName, String content) throws Exception {
        // Relays as conversation type 1 with me as the target; objectName picks the message kind,
        // such as RC:TxtMsg or RC:ImgMsg.
        relaySend(friendImToken, "friend-client", 1, me, objectName, content);
    }

    /** Opens the chat's options from its header button. */
    private static android.app.AlertDialog options(ConversationActivity chat) throws Exception {
        // The reset first means the wait below only sees the dialog that this click opens, not one
        // left over from an earlier call.
        ShadowAlertDialog.reset();
        click(chat, R.id.text_right);
        waitUntil("options", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<Message> messages(Conversation.ConversationType type, String targetId) throws Exception {
        // The history call answers through a callback, so the list of up to 50 latest messages is
        // placed in the array and the caller polls for it; on error the slot stays null and
        // waitUntil keeps waiting.
        final Object[] result = new Object[1];
        RongIMClient.getInstance().getLatestMessages(type, targetId, 50, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> list) {
                result[0] = list;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        waitUntil("history", () -> result[0] != null);
        @SuppressWarnings("unchecked") List<Message> list = (List<Message>) result[0];
        return list;
    }

    private static View row(ListView list, int position) {
        // Rows exist only after the shadow populates the list, so each lookup does this first;
        // position is the child index.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void privateChatSendsAndReceivesAndTheListFollows() throws Exception {
        loggedIn();
        // A controller is used so this chat can be destroyed before the friend replies, which
        // makes the reply count as unread.
        ActivityController<ConversationActivity> controller = Robolectric.buildActivity(ConversationActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://cn.rongcloud.guoliao/conversation/private?targetId=" + friend))).setup();
        ConversationActivity chat = controller.get();
        assertEquals("Nick0002", text(chat, R.id.tv_title));
        sendText(chat, "hello friend");
        ListView shown = (ListView) chat.findViewById(R.id.rc_message_list);
        waitUntil("relayed", () -> server.sent(me).size() == 1);
        assertTrue(String.valueOf(server.sent(me).get(0).get("content")).contains("hello friend"));
        assertEquals(friend, server.sent(me).get(0).get("targetId"));
        // The sent message shows up in the open chat after the relay accepts it.
        waitUntil("shown", () -> shown.getAdapter().getCount() == 1);
        assertEquals("hello friend", rowText(shown, 0, R.id.rc_text));
        controller.pause().stop().destroy();
        friendSends("RC:TxtMsg", "{\"content\":\"hi back\"}");
        click(main, R.id.tab_chats);
        ListView list = (ListView) main.findViewById(R.id.rc_conversation_list);
        // Only one conversation exists, and the unread badge reads "1" because the chat was closed
        // when the reply came.
        waitUntil("unread", () -> list.getAdapter().getCount() == 1 && "1".equals(rowText(list, 0, R.id.rc_unread_count)));
        assertEquals("hi back", rowText(list, 0, R.id.rc_conversation_content));
        ConversationActivity again = open("private", friend);
        ListView messages = (ListView) again.findViewById(R.id.rc_message_list);
        // The reopened chat holds the sent message at row 0 and the reply at row 1.
        waitUntil("received shown", () -> messages.getAdapter().getCount() == 2);
        assertEquals("hi back", rowText(messages, 1, R.id.rc_text));
    }

    @Test
    public void groupChatReachesEveryMember() throws Exception {
        loggedIn();
        String third = register("13400000003", "secret3", "third-phone", true);
        String group = server.createGroup(me, "Team", friend, third);
        sendText(open("group", group), "hello team");
        waitUntil("relayed", () -> server.sent(me).size() == 1);
        // Each member fetches with their own token and client id, and both must see the group
        // text.
        assertTrue(fetchAs(imToken("13400000002", "secret2", "friend-phone"), "p2").contains("hello team"));
        assertTrue(fetchAs(imToken("13400000003", "secret3", "third-phone"), "p3").contains("hello team"));
    }

    @Test
    public void longClickFavouritesAMessage() throws Exception {
        loggedIn();
        friendSends("RC:TxtMsg", "{\"content\":\"keep this\"}");
        // This image message has only a local path to a file that does not exist, so favouriting
        // it is refused with a toast.
        friendSends("RC:ImgMsg", "{\"localPath\":\"file:///nowhere.png\"}");
        ConversationActivity chat = open("private", friend);
        ListView shown = (ListView) chat.findViewById(R.id.rc_message_list);
        waitUntil("received", () -> shown.getAdapter().getCount() == 2);
        row(shown, 0).findViewById(R.id.rc_message_content).performLongClick();
        // Item 0 of the long-press menu favourites the message; the server keeps its text and the
        // sender's nickname.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitUntil("favourite held", () -> server.favourites(me).size() == 1);
        assertEquals("keep this", server.favourites(me).get(0).get("content"));
        assertEquals("Nick0002", server.favourites(me).get(0).get("contentFrom"));
        row(shown, 1).findViewById(R.id.rc_message_content).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForToast("该图片消息没有找到远程地址");
        // The refused image leaves the count at one.
        assertEquals(1, server.favourites(me).size());
    }

    @Test
    public void pinAndDoNotDisturbFromTheOptions() throws Exception {
        loggedIn();
        String other = register("13400000004", "secret4", "other-phone", true);
        friendSends("RC:TxtMsg", "{\"content\":\"older\"}");
        // Waiting until the friend's message is stored gives it the earlier time, so the later
        // push from the other user sorts above it.
        waitUntil("first", () -> messages(Conversation.ConversationType.PRIVATE, friend).size() == 1);
        // The push comes as conversation type 1, with the other user as both sender and target id.
        server.push(me, 1, other, other, "RC:TxtMsg", "{\"content\":\"newer\"}");
        ListView list = (ListView) main.findViewById(R.id.rc_conversation_list);
        waitUntil("two chats", () -> list.getAdapter().getCount() == 2);
        assertEquals("newer", rowText(list, 0, R.id.rc_conversation_content));
        ConversationActivity chat = open("private", friend);
        // Item 0 pins the friend's chat, which then sorts first even though it holds the older
        // message.
        shadowOf(options(chat)).clickOnItem(0);
        waitUntil("pinned first", () -> "older".equals(rowText(list, 0, R.id.rc_conversation_content)));
        android.app.AlertDialog dialog = options(chat);
        // Once the chat is pinned, the first option shows a different label.
        assertEquals("取消置顶", shadowOf(dialog).getItems()[0].toString());
        // Item 1 turns on do-not-disturb; the status is set asynchronously, so it is read back
        // through the IM client until it matches.
        shadowOf(dialog).clickOnItem(1);
        final Conversation[] conversation = new Conversation[1];
        RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, friend, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation c) {
                conversation[0] = c;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        waitUntil("do not disturb", () -> conversation[0] != null
                && conversation[0].getNotificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
        // After do-not-disturb is on, the second option's label changes as well.
        assertEquals("取消免打扰", shadowOf(options(chat)).getItems()[1].toString());
    }

    @Test
    public void burnAfterReadingRemovesReadMessagesWhenTheChatIsLeft() throws Exception {
        loggedIn();
        // Stores clearing setting "0" for the friend with a start time one minute ago; under it
        // the test expects read messages to be deleted once the chat is paused.
        HistoryMessagesClearUtils.saveOutdatedDataSettings(friend, "0");
        HistoryMessagesClearUtils.saveOutdatedDataTimeSettings(friend, String.valueOf(System.currentTimeMillis() - 60000));
        friendSends("RC:TxtMsg", "{\"content\":\"burn me\"}");
        waitUntil("received", () -> messages(Conversation.ConversationType.PRIVATE, friend).size() == 1);
        ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://cn.rongcloud.guoliao/conversation/private?targetId=" + friend))).setup();
        // Opening the chat marks the received message read, and only read messages are deleted.
        waitUntil("read", () -> messages(Conversation.ConversationType.PRIVATE, friend).get(0).getReceivedStatus().isRead());
        // Pausing alone must trigger the removal, before stop and destroy run.
        chat.pause();
        waitUntil("burnt", () -> messages(Conversation.ConversationType.PRIVATE, friend).isEmpty());
        chat.stop().destroy();
    }

    @Test
    public void outdatedReadMessagesGoWhenAMessageArrivesAndWhenTheChatIsOpenedAgain() throws Exception {
        loggedIn();
        // Clearing setting "1" with a start one minute ago; under it the test expects read
        // messages that are old enough to go when a new message arrives and when the chat is
        // opened again.
        HistoryMessagesClearUtils.saveOutdatedDataSettings(friend, "1");
        HistoryMessagesClearUtils.saveOutdatedDataTimeSettings(friend, String.valueOf(System.currentTimeMillis() - 60000));
        friendSends("RC:TxtMsg", "{\"content\":\"one\"}");
        friendSends("RC:TxtMsg", "{\"content\":\"two\"}");
        waitUntil("received", () -> messages(Conversation.ConversationType.PRIVATE, friend).size() == 2);
        ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://cn.rongcloud.guoliao/conversation/private?targetId=" + friend))).setup();
        ListView shown = (ListView) chat.get().findViewById(R.id.rc_message_list);
        // Row 1 is the later message, so once it is read both messages are read.
        waitUntil("read", () -> messages(Conversation.ConversationType.PRIVATE, friend).get(1).getReceivedStatus().isRead());
        shadowOf(shown).populateItems();
        // The 1.5-second sleep lets the two read messages age before the third arrives, and that
        // arrival triggers their removal.
        Thread.sleep(1500);
        friendSends("RC:TxtMsg", "{\"content\":\"three\"}");
        // Only the new message remains, both in history and on screen.
        waitUntil("outdated gone", () -> messages(Conversation.ConversationType.PRIVATE, friend).size() == 1 && shown.getAdapter().getCount() == 1);
        assertEquals("three", rowText(shown, 0, R.id.rc_text));
        chat.pause().stop().destroy();
        // Waits again so the third message, now read, is old enough to go when the chat is
        // reopened from the list.
        Thread.sleep(1500);
        click(main, R.id.tab_chats);
        ListView list = (ListView) main.findViewById(R.id.rc_conversation_list);
        waitUntil("listed", () -> list.getAdapter().getCount() == 1);
        row(list, 0).performClick();
        // The list row starts the chat by intent; starting a screen from that intent runs the
        // clearing on open.
        ConversationActivity again = start(ConversationActivity.class, nextStarted(main));
        ListView reopened = (ListView) again.findViewById(R.id.rc_message_list);
        waitUntil("all gone", () -> messages(Conversation.ConversationType.PRIVATE, friend).isEmpty() && reopened.getAdapter().getCount() == 0);
    }

    /** The device's picture store, holding one fresh screenshot. */
    public static class Screenshots extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT});
            cursor.addRow(new Object[]{"/sdcard/Pictures/Screenshots/Screenshot_1.png", System.currentTimeMillis(), 100, 100});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void screenshotInAGroupWithTheNoticeOnReachesTheServer() throws Exception {
        loggedIn();
        String group = server.createGroup(me, "Team", friend);
        HistoryMessagesClearUtils.saveScreenshotNotifySettings(group, "1");
        // Registers the provider under the media authority so image-store queries reach it.
        Robolectric.setupContentProvider(Screenshots.class, "media");
        // Counts the live Screenshot threads beforehand so the end check can require the watcher's
        // own thread to have stopped.
        int threads = screenshotThreads();
        ActivityController<ConversationActivity> controller = Robolectric.buildActivity(ConversationActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://cn.rongcloud.guoliao/conversation/group?targetId=" + group))).setup();
        ConversationActivity chat = controller.get();
        // A change notice on the external images URI makes the watcher query the store and find
        // the fresh screenshot.
        chat.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        waitUntil("notice", () -> server.screenshotNotices().size() == 1);
        // The notice names the group as toChatNo and me as userNo.
        assertEquals(group, server.screenshotNotices().get(0).get("toChatNo"));
        assertEquals(me, server.screenshotNotices().get(0).get("userNo"));
        controller.pause().stop().destroy();
        // Destroying the chat must stop the watcher's thread, bringing the count back to its
        // earlier value.
        waitUntil("the watcher's thread ended", () -> screenshotThreads() == threads);
    }

    /**
     * Counts live threads named "Screenshot" across every thread in the JVM.
     */
    private static int screenshotThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("Screenshot".equals(t.getName()) && t.isAlive()) n++;
        }
        return n;
    }

    @Test
    public void linkOpensTheWebScreen() throws Exception {
        loggedIn();
        friendSends("RC:TxtMsg", "{\"content\":\"see https://news.example/a\"}");
        ConversationActivity chat = open("private", friend);
        ListView shown = (ListView) chat.findViewById(R.id.rc_message_list);
        waitUntil("received", () -> shown.getAdapter().getCount() == 1);
        TextView text = (TextView) row(shown, 0).findViewById(R.id.rc_text);
        ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0].onClick(text);
        Intent web = shadowOf(chat).getNextStartedActivity();
        // The link intent is implicit; it must resolve to the web screen, which is then started
        // with the same intent made explicit.
        assertEquals(ExRongWebviewActivity.class.getName(),
                chat.getPackageManager().resolveActivity(web, 0).activityInfo.name);
        ExRongWebviewActivity page = start(ExRongWebviewActivity.class, web.setClass(chat, ExRongWebviewActivity.class));
        assertEquals("https://news.example/a", shadowOf((WebView) page.findViewById(R.id.rc_webview)).getLastLoadedUrl());
    }

    /** Opens the picture of a received image message and long-presses it; returns the screen. */
    private ExPicturePagerActivity openPicture(File file, int position) throws Exception {
        // position is the new image's row in the chat, so it equals the number of messages already
        // shown, such as 1 for the second picture.
        friendSends("RC:ImgMsg", "{\"localPath\":\"" + Uri.fromFile(file) + "\"}");
        ConversationActivity chat = open("private", friend);
        ListView shown = (ListView) chat.findViewById(R.id.rc_message_list);
        waitUntil("received", () -> shown.getAdapter().getCount() == position + 1);
        // Clicking the image content starts the picture screen through an implicit intent.
        row(shown, position).findViewById(R.id.rc_message_content).performClick();
        Intent picture = shadowOf(chat).getNextStartedActivity();
        assertEquals(ExPicturePagerActivity.class.getName(),
                chat.getPackageManager().resolveActivity(picture, 0).activityInfo.name);
        ExPicturePagerActivity pager = start(ExPicturePagerActivity.class, picture.setClass(chat, ExPicturePagerActivity.class));
        // The long press must be consumed, which opens the picture's options.
        assertTrue(pager.findViewById(R.id.rc_photo_view).performLongClick());
        return pager;
    }

    private static void choose(String option) {
        // Finds an option by its shown text anywhere in the latest dialog's view tree and clicks
        // it; if no option matches, find returns null and the click throws.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(root, option).performClick();
    }

    private static View find(View view, String text) {
        // A depth-first search that returns the first TextView whose text equals the given text,
        // or null if none does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Receives decoded QR results from the event bus. The text is static so the test can read it
     * after the callback, and it keeps the last value until it is overwritten.
     */
    public static class ResultCatcher {
        static String text;

        public void onEvent(com.google.zxing.Result result) {
            text = result.getText();
        }
    }

    @Test
    public void pictureIsSavedAndItsQrCodeScanned() throws Exception {
        loggedIn();
        // Storage permissions are granted so the save option can write the picture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExPicturePagerActivity pager = openPicture(picture("https://app.qrshare.example/download/download.html?user=1"), 0);
        choose(pager.getString(R.string.rc_save_picture));
        waitForToast(pager.getString(R.string.rc_save_picture_at));
        ResultCatcher catcher = new ResultCatcher();
        // The catcher is registered inside try/finally so it never stays on the shared default bus
        // after this test.
        io.rong.eventbus.EventBus.getDefault().register(catcher);
        try {
            // A second long press reopens the options so the scan choice can be picked.
            assertTrue(pager.findViewById(R.id.rc_photo_view).performLongClick());
            choose(pager.getString(R.string.rc_scan_qr));
            waitUntil("scanned", () -> "https://app.qrshare.example/download/download.html?user=1".equals(ResultCatcher.text));
        } finally {
            io.rong.eventbus.EventBus.getDefault().unregister(catcher);
        }
        // The second image is row 1 of the same chat; scanning a picture made without text gives
        // the no-code toast.
        ExPicturePagerActivity plain = openPicture(picture(null), 1);
        choose(plain.getString(R.string.rc_scan_qr));
        waitForToast("未找到二维码消息");
    }
}
