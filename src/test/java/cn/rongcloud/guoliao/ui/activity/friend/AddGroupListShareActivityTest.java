/*
 * Tests the screen that receives content shared by another app and forwards it to a chosen chat. A
 * link is sent as an image-text message, using its page preview when one is available. Plain text
 * is sent as a text message, whether or not the intent carries clip data. A shared picture is
 * refused and the screen closes. The helper pickTheChat waits for the single conversation row,
 * taps it, and waits for exactly one new message on the server.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.widget.LoadDialog;

@RunWith(RobolectricTestRunner.class)
public class AddGroupListShareActivityTest extends FriendTestSupport {

    /** Another app shares this text, or (null) a picture. */
    private AddGroupListShareActivity share(String text) {
        // Both kinds of share keep the text/plain type; only the extras and the clip data differ.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        if (text != null) {
            // The text is put in EXTRA_TEXT and in the clip data. The second test also covers an
            // intent that has no clip data.
            intent.putExtra(Intent.EXTRA_TEXT, text).setClipData(ClipData.newPlainText("", text));
        } else {
            Uri picture = Uri.parse("content://media/external/images/1");
            intent.putExtra(Intent.EXTRA_STREAM, picture).setClipData(ClipData.newRawUri("", picture));
        }
        // setClass, with main as the context, targets the share screen directly instead of
        // resolving ACTION_SEND.
        return start(AddGroupListShareActivity.class, intent.setClass(main, AddGroupListShareActivity.class));
    }

    private void pickTheChat(AddGroupListShareActivity screen) throws Exception {
        ListView rows = (ListView) screen.findViewById(R.id.rc_list);
        waitUntil("the chat", () -> rows.getAdapter().getCount() == 1);
        assertEquals("Nick0002", text(row(rows, 0), R.id.friendname));
        // Counting the sent messages before the click lets the wait detect exactly one new
        // message, e.g. 1 before, so the wait ends at 2.
        int count = server.sent(me).size();
        clickRow(rows, 0);
        waitUntil("sent", () -> server.sent(me).size() == count + 1);
    }

    @Test
    public void aSharedLinkIsSentWithItsPreviewOrAloneAndTheChatOpens() throws Exception {
        loggedIn(true);
        otherSends("hi");
        AddGroupListShareActivity screen = share("look https://news.example/pages/n1");
        // The wait ends when no load dialog exists or the dialog is hidden, which signals that
        // fetching the link preview has finished.
        waitUntil("the preview", () -> LoadDialog.getLoadDialog() == null || !LoadDialog.getLoadDialog().isShowing());
        pickTheChat(screen);
        // With a readable preview, the page's title, summary and image are sent together with the
        // URL.
        assertEquals("RC:ImgTextMsg", lastSent().get("objectName"));
        JsonObject content = new JsonParser().parse((String) lastSent().get("content")).getAsJsonObject();
        assertEquals("Page n1", content.get("title").getAsString());
        assertEquals("About n1", content.get("content").getAsString());
        assertEquals("https://news.example/pages/n1.png", content.get("imageUri").getAsString());
        assertEquals("https://news.example/pages/n1", content.get("url").getAsString());
        // Confirming the dialog after sending opens the private chat with the other user.
        choose("确定");
        assertTrue(nextStarted(screen).getDataString().startsWith("rong://cn.rongcloud.guoliao/conversation/private?targetId=" + other));

        AddGroupListShareActivity unreadable = share("see https://news.example/gone");
        waitUntil("the dialog closed", () -> LoadDialog.getLoadDialog() == null || !LoadDialog.getLoadDialog().isShowing());
        pickTheChat(unreadable);
        content = new JsonParser().parse((String) lastSent().get("content")).getAsJsonObject();
        // Even when no preview can be read, the message still carries the link as its url.
        assertEquals("https://news.example/gone", content.get("url").getAsString());
    }

    @Test
    public void plainTextIsSentAsTextAndNothingIsRefused() throws Exception {
        loggedIn(true);
        otherSends("hi");
        pickTheChat(share("just words"));
        assertEquals("RC:TxtMsg", lastSent().get("objectName"));
        // This intent carries only EXTRA_TEXT, with no clip data, and its text still reaches the
        // chat.
        Intent noClip = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "no clip");
        pickTheChat(start(AddGroupListShareActivity.class, noClip.setClass(main, AddGroupListShareActivity.class)));
        assertTrue(lastSent().get("content").toString().contains("no clip"));

        AddGroupListShareActivity nothing = share(null);
        waitForToast(nothing.getString(R.string.not_support_now));
        // A shared picture is refused with the not-supported toast, and the screen finishes
        // without listing any chats.
        assertTrue(nothing.isFinishing());
    }
}
