/*
 * Shared setup for the friend-screen tests. loggedIn registers two users on the test server,
 * optionally makes them friends, starts MainActivity with a login intent and blocks until the IM
 * client and friend list are ready. It must run before entry, otherSends or lastSent, which read
 * main, me and other. The navigation helpers take the intent an activity has just started and
 * start that screen themselves, while the list, dialog and picker helpers drive Robolectric
 * shadows directly. The nested Contacts provider serves a static table of name/number rows, which
 * addressBook installs under the contacts authority.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.rongcloud.guoliao.TestSupport;
import cn.rongcloud.guoliao.ui.activity.MainActivity;
import io.rong.imlib.RongIMClient;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The friend tests' start: me ("Nick0001") logged in on MainActivity, and a second registered user
 * ("Nick0002", other); entries of the main screen; the device's address book and pictures.
 */
public abstract class FriendTestSupport extends TestSupport {
    protected static final String MY_PHONE = "13600000001";
    protected static final String OTHER_PHONE = "13600000002";
    protected String me;
    protected String other;
    protected MainActivity main;

    /** Both users registered, friends or not, and me logged in. */
    protected void loggedIn(boolean friends) throws Exception {
        // me registers on this device's id and other on a separate "other-phone" device, the same
        // credentials otherSends later uses to get other's IM token.
        me = register(MY_PHONE, "secret1", deviceId(), true);
        other = register(OTHER_PHONE, "secret2", "other-phone", true);
        if (friends) server.befriend(me, other);
        main = start(MainActivity.class, login(MY_PHONE, "secret1"));
        // The IM connection comes up asynchronously after MainActivity starts, so this blocks
        // until the client reports me as its current user before any message is sent or searched.
        waitUntil("IM connected", () -> me.equals(RongIMClient.getInstance().getCurrentUserId()));
        // With friends, the test also waits until the app's cached friend list has an entry for
        // other, so friend screens open with the friendship already known.
        if (friends) waitUntil("friends synced", () -> cn.rongcloud.guoliao.App.getFriendList(other) != null);
    }

    /** Clicks a row of the main screen's entries; returns the screen it opens. */
    protected <T extends Activity> T entry(int id, Class<T> screen) throws Exception {
        click(main, id);
        // The click only records the started intent; the helper retargets it with setClass, which
        // overwrites whatever component the app set, and starts that screen itself.
        Intent intent = nextStarted(main);
        return start(screen, intent.setClass(main, screen));
    }

    /** Starts the activity another one started, as the system would. */
    protected <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        Intent intent = nextStarted(from);
        // Fails before starting anything if the app opened a different screen than the test
        // expects.
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** The other user sends me a text through the relay; waits until it arrived. */
    protected void otherSends(String text) throws Exception {
        // The text is placed into the JSON body as is, so callers must pass text without quotes or
        // backslashes.
        relaySend(imToken(OTHER_PHONE, "secret2", "other-phone"), "other-client", 1, me, "RC:TxtMsg",
                "{\"content\":\"" + text + "\"}");
        // A one-element array lets the anonymous callback store a result that the polling lambda
        // reads; each poll starts a new search and returns whatever the latest finished callback
        // wrote.
        final boolean[] arrived = new boolean[1];
        waitUntil("the message", () -> {
            RongIMClient.getInstance().searchMessages(io.rong.imlib.model.Conversation.ConversationType.PRIVATE, other, text, 1, 0,
                    new RongIMClient.ResultCallback<java.util.List<io.rong.imlib.model.Message>>() {
                        @Override
                        public void onSuccess(java.util.List<io.rong.imlib.model.Message> found) {
                            arrived[0] = !found.isEmpty();
                        }

                        // An error leaves the flag untouched, so the wait keeps polling until it
                        // succeeds or times out.
                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }
                    });
            return arrived[0];
        });
    }

    /** The last message I sent through the relay. */
    protected java.util.Map<String, Object> lastSent() {
        java.util.List<java.util.Map<String, Object>> sent = server.sent(me);
        // Null when the server has recorded nothing sent by me; otherwise the newest entry.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    /** Sends a request as the user with this phone (logged in over HTTP from their own device). */
    protected String as(String phone, String password, String device, String path, String json) throws Exception {
        // Logs in over HTTP with the MD5 of the password, sending an empty token since none exists
        // yet.
        String login = http("/chat/auth/mobile/login", new com.google.gson.Gson().toJson(new cn.rongcloud.guoliao.server.request_new.LoginBean(
                device, 0, phone, cn.rongcloud.guoliao.server.utils.MD5.encrypt(password))), "");
        // Reads data.token from the login reply; a reply without a data object makes this throw.
        String token = new com.google.gson.JsonParser().parse(login).getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
        return http(path, json, token);
    }

    private String http(String path, String json, String token) throws Exception {
        // Every call is a JSON POST carrying the token header; the body is returned as a string
        // whatever the status code.
        Request request = new Request.Builder().url(server.url() + path).header("token", token)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /** The row at this position of a RecyclerView, laid out. */
    protected static View row(RecyclerView list, int position) {
        // A RecyclerView creates no row views until it is measured and laid out, so an exact
        // 1080x1920 pass is forced first; findViewByPosition returns null for positions outside
        // that area.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    protected static View row(ListView list, int position) {
        // Robolectric's populateItems adds the adapter's rows as children, so getChildAt then
        // finds the row.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /** Taps a row of a ListView. */
    protected static void clickRow(ListView list, int position) {
        // The rows are populated first so performItemClick has a child view at that position to
        // click.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
    }

    protected static String text(View row, int id) {
        // Throws if the id is absent or is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks the view with this text in the latest dialog, once it shows. */
    protected static void choose(String option) throws Exception {
        // Dialogs may show only after a server reply, so this polls until the latest dialog holds
        // a view with exactly this text, then searches again and clicks it.
        waitUntil("a dialog offering " + option, () -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), option) != null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), option).performClick();
    }

    /**
     * Depth-first search returning the first TextView (buttons included, as they extend it) whose
     * whole text equals text, or null.
     */
    protected static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The picker's answer: this picture chosen. */
    protected static void picked(Activity picker, File file) {
        // The for-result start is also queued as a plain start, so it is consumed from both queues
        // to keep later follow calls from seeing it.
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).getNextStartedActivity();
        org.junit.Assert.assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Delivers RESULT_OK with a file: URI, as a gallery would return the chosen picture.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The device's address book: name / number pairs. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so the provider instance Robolectric creates sees rows set by addressBook; the
         * rows persist until replaced.
         */
        static String[][] rows = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns come from the caller's projection, and each row supplies only name and
            // number. MatrixCursor rejects rows whose length differs from the column count, so
            // only a two-column projection works; uri and selection are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                cursor.addRow(new Object[]{row[0], row[1]});
            }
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

    /** Fills the device's address book (read permission granted). */
    protected static void addressBook(String[]... rows) {
        // The rows are set before the provider is registered under ContactsContract.AUTHORITY, so
        // contacts queries reach it; READ_CONTACTS is granted so the app's permission check
        // passes.
        Contacts.rows = rows;
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
    }
}
