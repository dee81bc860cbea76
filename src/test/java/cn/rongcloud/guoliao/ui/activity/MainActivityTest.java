/*
 * Tests the main screen after login. The contacts tab lists the friend and opens a private chat,
 * and the me tab shows the user's nickname and avatar. A login from another client sends this
 * session to the login screen with its token cleared. The discover tab loads its page, shows load
 * errors with a retry, and opens list entries in a detail screen. loggedIn registers me and one
 * friend, logs in and waits for the IM connection before a test goes on.
 */
package cn.rongcloud.guoliao.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.TestSupport;
import cn.rongcloud.guoliao.ui.activity.user.LoginActivity;
import io.rong.imlib.RongIMClient;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {
    /**
     * Set by loggedIn and read by its connection check.
     */
    private String me;

    private MainActivity loggedIn() throws Exception {
        me = register("13500000001", "secret1", deviceId(), true);
        String friend = register("13500000002", "secret2", "friend-phone", true);
        server.befriend(me, friend);
        MainActivity main = start(MainActivity.class, login("13500000001", "secret1"));
        waitUntil("IM connected", () -> me.equals(RongIMClient.getInstance().getCurrentUserId()));
        return main;
    }

    @Test
    public void contactsTabListsFriendsAndMeTabShowsTheUser() throws Exception {
        MainActivity main = loggedIn();
        click(main, R.id.tab_contacts);
        ListView contacts = (ListView) main.findViewById(R.id.contacts_list);
        // The adapter is set only once friends load, so the wait checks for it before counting.
        waitUntil("friend listed", () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 1);
        shadowOf(contacts).populateItems();
        assertEquals("Nick0002", ((TextView) contacts.getChildAt(0).findViewById(R.id.contact_name)).getText().toString());
        // Clicking the friend starts a private chat through its deep-link data.
        contacts.performItemClick(contacts.getChildAt(0), 0, 0);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("rong://cn.rongcloud.guoliao/conversation/private?targetId="));
        click(main, R.id.tab_me);
        assertEquals(View.VISIBLE, main.findViewById(R.id.page_me).getVisibility());
        assertEquals("Nick0001", text(main, R.id.me_name));
        assertNotNull(((android.widget.ImageView) main.findViewById(R.id.me_avatar)).getDrawable());
    }

    @Test
    public void anotherLoginKicksThisOneToLogin() throws Exception {
        loggedIn();
        // Fetching with this account's token from another client id is what kicks this session.
        fetchAs(imToken("13500000001", "secret1", deviceId()), "second-phone");
        // peek leaves the intent queued, so it can be taken after the wait.
        waitUntil("login opened", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("kickedByOtherClient", false));
        // Being kicked clears the stored token to an empty string.
        assertEquals("", App.getString(cn.rongcloud.guoliao.utils.Config.token, ""));
        start(LoginActivity.class, next);
        // The login screen opened with the kicked flag shows a dialog with an ok button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.ok));
    }

    @Test
    public void discoverLoadsItsPageShowsErrorsAndOpensListEntries() throws Exception {
        MainActivity main = loggedIn();
        click(main, R.id.tab_discover);
        // Idling the main looper runs the posted work that loads the discover page.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) main.findViewById(R.id.show_webview);
        assertEquals("https://app.discover-portal.example/discover/#/", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // Simulates a name-resolution failure with code -2; the error view must show that code.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", web.getUrl());
        TextView error = (TextView) web.findViewById(R.id.tvError);
        assertTrue(error.getText().toString().contains("ErrorCode: -2"));
        ((View) error.getParent()).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        click(main, R.id.clYouxing);
        Intent detail = nextStarted(main);
        assertEquals(DiscoverDetailedActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen's title extra equals the entry's label on the discover page.
        assertEquals(text(main, R.id.tvThreeDay6), detail.getStringExtra(Intent.EXTRA_TITLE));
        assertTrue(detail.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://shop.portal.example/"));
    }
}
