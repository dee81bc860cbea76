/*
 * Tests the chat picker used for sending and forwarding. It lists the friend and then the groups.
 * A long-pressed text is forwarded through it, and shares from another app arrive as links that
 * lead to it. For a share, the picked chat receives a message whose type follows the share's
 * umstype, and a dialog then offers a way back to the sharing app. A share that arrives before the
 * main screen exists goes through the splash and the login before it reaches the picker.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.activity.ConversationActivity;
import cn.rongcloud.guoliao.ui.activity.MainActivity;
import cn.rongcloud.guoliao.ui.activity.ShareActivity;
import cn.rongcloud.guoliao.ui.activity.SplashActivity;
import cn.rongcloud.guoliao.ui.activity.user.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class SendCardListActivityTest extends FriendTestSupport {

    /**
     * Waits until the list holds exactly one row, the friend, then taps it.
     */
    private void pickTheFriend(SendCardListActivity picker) throws Exception {
        ListView rows = (ListView) picker.findViewById(R.id.rc_list);
        waitUntil("the friend", () -> rows.getAdapter().getCount() == 1);
        clickRow(rows, 0);
    }

    @Test
    public void groupsWhoseNamesStartWithDigitsKeepTheirOrder() throws Exception {
        loggedIn(true);
        server.createGroup(me, "1组", other);
        server.createGroup(me, "2组", other);
        SendCardListActivity picker = start(SendCardListActivity.class, new Intent(main, SendCardListActivity.class));
        ListView rows = (ListView) picker.findViewById(R.id.rc_list);
        // Row 0 is the friend and rows 1 and 2 are the groups. Names that begin with digits keep
        // the order 1组 then 2组.
        waitUntil("the friend and the groups", () -> rows.getAdapter().getCount() == 3);
        assertEquals("1组", text(row(rows, 1), R.id.rc_user_name));
        assertEquals("2组", text(row(rows, 2), R.id.rc_user_name));
    }

    @Test
    public void aTextIsForwardedFromItsLongClick() throws Exception {
        loggedIn(true);
        otherSends("pass it on");
        ConversationActivity chat = start(ConversationActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://cn.rongcloud.guoliao/conversation/private?targetId=" + other)));
        ListView messages = (ListView) chat.findViewById(R.id.rc_message_list);
        waitUntil("the message shown", () -> messages.getAdapter().getCount() == 1);
        row(messages, 0).findViewById(R.id.rc_message_content).performLongClick();
        // Item 1 of the long-press menu opens the picker carrying this message.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        SendCardListActivity picker = follow(chat, SendCardListActivity.class);
        pickTheFriend(picker);
        // Picking the friend opens that private chat and sends the same text there.
        assertTrue(nextStarted(picker).getDataString().startsWith("rong://cn.rongcloud.guoliao/conversation/private?targetId=" + other));
        waitUntil("forwarded", () -> lastSent() != null);
        assertEquals("RC:TxtMsg", lastSent().get("objectName"));
        assertTrue(((String) lastSent().get("content")).contains("pass it on"));
    }

    private static Intent shareLink(Bundle share) {
        String query = Base64.encodeToString("app=demo&scheme=demoapp://back".getBytes(), Base64.NO_WRAP);
        return new Intent(Intent.ACTION_VIEW, Uri.parse("umessagerclient://share?" + query)).putExtra("umsshare", share);
    }

    @Test
    public void anotherAppsShareIsSentAndLeadsBack() throws Exception {
        loggedIn(true);
        // The image share needs a real file, so a test picture is copied to external storage and
        // its path is put in the bundle.
        File image = new File(Environment.getExternalStorageDirectory(), "shared.png");
        image.getParentFile().mkdirs();
        Files.copy(picture(null).toPath(), image.toPath());
        // umstype runs from 1 to 4. Each bundle gets the fields of its type, and sent[i] is the
        // message type expected for bundle i. For example, umstype 3 with a URL, title and
        // description must arrive as RC:ImgTextMsg.
        Bundle[] shares = new Bundle[4];
        for (int i = 0; i < 4; i++) {
            shares[i] = new Bundle();
            shares[i].putInt("umstype", i + 1);
            shares[i].putString("umsclientname", "Demo");
        }
        shares[0].putString("_umstextobject_text", "shared words");
        shares[1].putString("_umsimageobject_imagePath", image.getAbsolutePath());
        shares[2].putString("_umswebpageobject_webpageUrl", "https://news.example/a");
        shares[2].putString("umstitle", "News");
        shares[2].putString("umsdescription", "Today");
        shares[3].putString("_umsgameobject_gameModeName", "Poker");
        shares[3].putString("umsclientlogo", "https://demo.example/logo.png");
        String[] sent = {"RC:TxtMsg", "RC:ImgMsg", "RC:ImgTextMsg", "AC:GameScores"};
        for (int i = 0; i < 4; i++) {
            ShareActivity share = start(ShareActivity.class, shareLink(shares[i]));
            SendCardListActivity picker = follow(share, SendCardListActivity.class);
            // Taking the count before the pick lets the wait detect exactly one new message.
            int count = server.sent(me).size();
            pickTheFriend(picker);
            waitUntil("sent", () -> server.sent(me).size() == count + 1);
            assertEquals(sent[i], lastSent().get("objectName"));
            choose("返回Demo");
            Intent back = nextStarted(picker);
            assertEquals("demoapp://back?" + shareLink(shares[i]).getData().getQuery(), back.getDataString());
            assertTrue(back.getBooleanExtra("fromShare", false));
        }
    }

    @Test
    public void aShareWithoutTheMainScreenGoesThroughTheSplashAndTheLogin() throws Exception {
        // The user is only registered and not logged in, so no main screen exists and the share
        // must start the splash with fromShare set.
        register(MY_PHONE, "secret1", deviceId(), true);
        Bundle bundle = new Bundle();
        bundle.putInt("umstype", 1);
        ShareActivity share = start(ShareActivity.class, shareLink(bundle));
        Intent splash = nextStarted(share);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("fromShare", false));
        LoginActivity login = follow(start(SplashActivity.class, splash), LoginActivity.class);
        type(login, R.id.de_login_phone, MY_PHONE);
        type(login, R.id.de_login_password, "secret1");
        click(login, R.id.de_login_sign);
        // After the login, the main screen, the share screen and the picker must follow in that
        // order, so the pending share resumes.
        follow(follow(follow(login, MainActivity.class), ShareActivity.class), SendCardListActivity.class);
    }
}
