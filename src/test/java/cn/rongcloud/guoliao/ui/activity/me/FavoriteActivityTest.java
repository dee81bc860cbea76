/*
 * Robolectric tests of the favourites list and its detail screen. Favourites are created directly
 * on the test server through the add endpoint, using content types 1 to 4 for text, picture, rich
 * content and voice, and then the screen is opened from the me tab. The tests cover pages of 20
 * with a trailing loading row, search, pull to refresh, and the cached list when the server cannot
 * be reached. They also cover retrying a failed page, deleting after confirmation, and opening
 * links, pictures and voice clips. list() and row() wait until rows are laid out before any test
 * reads them.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.Layout;
import android.text.Spannable;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.response_new.FavoriteListReponse;
import cn.rongcloud.guoliao.utils.Config;

/** The favourites the chat's long click adds: pages, search, refresh, cache, delete, open. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest extends MeTestSupport {
    /**
     * Rich content is sent as a JSON string with a title, content, image and link; the list shows
     * its title and content, and a click opens its url in the web view.
     */
    static final String RICH = "{\"title\":\"News\",\"content\":\"Today\",\"imageUri\":null,\"url\":\"https://news.example/a\"}";

    /** Adds favourites as the chat's long click does: the texts "note 1".."note n", then the other kinds. */
    void addFavourites(int texts) throws Exception {
        // The token saved at login authorises these direct server calls, so each favourite belongs
        // to the logged-in user.
        String token = App.getString(Config.token, "");
        // Texts are added first and voice last, so with newest first the order on screen is voice,
        // rich, picture, then the notes from highest number to lowest.
        for (int i = 1; i <= texts; i++) add(token, 1, "note " + i, null);
        add(token, 2, "https://upload.example/chat/file/get/1.png", "https://upload.example/chat/file/get/1.png");
        add(token, 3, RICH, null);
        add(token, 4, "/chat/file/get/2.amr", "/chat/file/get/2.amr");
    }

    private void add(String token, int type, String content, String url) throws Exception {
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("contentType", type);
        body.addProperty("content", content);
        body.addProperty("contentUrl", url);
        body.addProperty("contentFrom", "Bob");
        call("/chat/user/collect/add", token, body.toString());
    }

    /**
     * Waits until the refresh spinner is off and at least one row view exists, so callers never
     * read the list while the first request is still running.
     */
    static RecyclerView list(FavoriteActivity screen) throws Exception {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv);
        waitUntil("the list", () -> !((SwipeRefreshLayout) screen.findViewById(R.id.swiperefreshlayout)).isRefreshing()
                && list.getChildCount() > 0);
        return list;
    }

    /** The row at this position, scrolled into view. */
    static View row(RecyclerView list, int position) throws Exception {
        // A RecyclerView keeps view holders only for positions that are laid out, so the list is
        // scrolled first and then polled until the holder at this position exists.
        list.scrollToPosition(position);
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pagesOfEveryKindAndLoadMore() throws Exception {
        // 22 texts plus three other kinds make 25 favourites: one page of 20 and 5 more.
        addFavourites(22);
        FavoriteActivity screen = openFromMe(R.id.me_favorite);
        RecyclerView list = list(screen);
        // 20 items of the first page plus the loading row.
        assertEquals(21, list.getAdapter().getItemCount()); // a page and the "loading" row
        RecyclerView.Adapter<?> rows = list.getAdapter();
        // Each view type is one more than the content type that was added: voice 4 → 5, rich 3 →
        // 4, picture 2 → 3, text 1 → 2.
        assertEquals("5 4 3 2", rows.getItemViewType(0) + " " + rows.getItemViewType(1) + " "
                + rows.getItemViewType(2) + " " + rows.getItemViewType(3)); // voice, rich, picture, text
        assertEquals("Bob", ((TextView) list.getChildAt(0).findViewById(R.id.friendname)).getText().toString());
        assertEquals("News", ((TextView) list.getChildAt(1).findViewById(R.id.rc_title)).getText().toString());
        assertEquals("Today", ((TextView) list.getChildAt(1).findViewById(R.id.rc_content)).getText().toString());
        // Scrolling far past the end brings the loading row into view, which asks for page 2. The
        // total of 25 covers all favourites and leaves no loading row.
        list.scrollBy(0, 100000);
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 25);
        // The server still holds exactly 25 favourites, so loading more neither added nor dropped
        // any.
        assertEquals(25, server.favourites(userNo).size());
    }

    @Test
    public void searchPullToRefreshAndTheCacheWhenTheServerFails() throws Exception {
        // 12 texts plus three other kinds make 15 favourites, which fit in one page.
        addFavourites(12);
        FavoriteActivity screen = openFromMe(R.id.me_favorite);
        RecyclerView list = list(screen);
        MenuItem search = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        search.expandActionView();
        // Expanding the search empties the list until a query is submitted.
        assertEquals(0, list.getAdapter().getItemCount());
        ((SearchView) search.getActionView()).setQuery("note 1", true);
        // "note 1" matches four texts as substrings (note 1, 10, 11 and 12); no other item
        // matches.
        waitUntil("the matches", () -> list.getAdapter().getItemCount() == 4); // note 1, 10, 11, 12
        search.collapseActionView();
        // Collapsing the search restores all 15 rows.
        waitUntil("all again", () -> list.getAdapter().getItemCount() == 15);

        add(App.getString(Config.token, ""), 1, "note new", null);
        // a pull: the layout turns refreshing on and calls its listener (its spinner animation is not run here)
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) screen.findViewById(R.id.swiperefreshlayout);
        // mListener is a private field of SwipeRefreshLayout. Reflection reaches it so the test
        // can call the listener a pull would call, after turning refreshing on as the layout does.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The refresh reloads from the server and gives 16 rows, with the new note first because
        // it is the newest.
        waitUntil("the new favourite", () -> list.getAdapter().getItemCount() == 16);
        assertEquals("note new", ((TextView) row(list, 0).findViewById(R.id.text1)).getText().toString());

        // Port 1 on loopback refuses connections, so the new screen's request fails; it must still
        // show the 16 rows from the cache and then an error toast.
        System.setProperty("chat.server", "http://127.0.0.1:1");
        FavoriteActivity offline = start(FavoriteActivity.class);
        waitUntil("the cached list", () -> list(offline).getAdapter().getItemCount() == 16);
        waitUntil("the error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("发生错误: "));
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAFailedRefreshStopsItsSpinner() throws Exception {
        addFavourites(22);
        FavoriteActivity screen = openFromMe(R.id.me_favorite);
        RecyclerView list = list(screen);
        String token = App.getString(Config.token, "");
        // With the token replaced, the page-2 request reaches the server and is rejected with the
        // server's own message instead of failing on the network.
        App.saveString(Config.token, "expired"); // the server answers with its own code
        // Position 20 is the loading row after the 20 items of page 1, and clicking it asks for
        // the page again.
        row(list, 20).performClick(); // the "loading" row asks for page 2
        waitForToast("请重新登录");
        System.setProperty("chat.server", "http://127.0.0.1:1");
        // This time the server cannot be reached, which gives the generic error toast instead of
        // the server's message.
        row(list, 20).performClick();
        waitUntil("the error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("发生错误: "));
        System.setProperty("chat.server", server.url());
        App.saveString(Config.token, token);
        // After two failed tries, the third click must still fetch page 2 and bring the count to
        // all 25.
        row(list, 20).performClick();
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 25);

        // The expired token makes the refresh fail, and the test passes only if the spinner is
        // turned off on that failure.
        App.saveString(Config.token, "expired");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) screen.findViewById(R.id.swiperefreshlayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitUntil("the spinner stops", () -> !refresh.isRefreshing());
    }

    @Test
    public void deleteAfterConfirmingAndOpenTheWebPage() throws Exception {
        // One text plus three other kinds make 4 rows.
        addFavourites(1); // shown newest first: voice, rich content, picture, note 1
        FavoriteActivity screen = openFromMe(R.id.me_favorite);
        RecyclerView list = list(screen);
        // Row 1 is the rich item, and clicking it must start the IM kit web view action with that
        // item's url.
        list.getChildAt(1).performClick();
        Intent web = nextStarted(screen);
        assertEquals("io.rong.imkit.intent.action.webview", web.getAction());
        assertEquals("https://news.example/a", web.getStringExtra("url"));
        // Long-clicking row 0 (the voice) and confirming must delete it on the server as well,
        // which leaves 3.
        list.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_dialog_button_ok).performClick();
        waitUntil("deleted", () -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, server.favourites(userNo).size());
        // Index 2 of the server's list is the item now at the top of the screen. It is deleted
        // directly on the server, so the screen's next delete of that row gets the server's
        // not-found message.
        Object rich = server.favourites(userNo).get(2).get("id");
        call("/chat/user/collect/del/" + rich, App.getString(Config.token, ""), "{}"); // deleted elsewhere meanwhile
        list.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_dialog_button_ok).performClick();
        waitForToast("收藏不存在");
    }

    @Test
    public void detailsShowTheTextWithLinksThePictureAndPlayTheVoice() throws Exception {
        String token = App.getString(Config.token, "");
        // Adds a text with a link, a picture and two voices; with newest first, 9.amr is row 0,
        // 2.amr row 1, the picture row 2 and the text row 3.
        add(token, 1, "see https://news.example/b", null);
        add(token, 2, "https://upload.example/chat/file/get/1.png", "https://upload.example/chat/file/get/1.png");
        add(token, 4, "/chat/file/get/2.amr", "/chat/file/get/2.amr");
        add(token, 4, "/chat/file/get/9.amr", "/chat/file/get/9.amr");
        FavoriteActivity screen = openFromMe(R.id.me_favorite);
        RecyclerView list = list(screen);
        // The media player shadow throws IOException for the full upload-host URL of 9.amr, so the
        // test expects the relative path to be played from that host and to fail.
        ShadowMediaPlayer.addException(DataSource.toDataSource("https://upload.example/chat/file/get/9.amr"), new IOException("gone"));
        list.getChildAt(0).performClick();
        FavoriteDetailedActivity broken = startNext(screen);
        click(broken, R.id.ivVoice);
        waitForToast("无法播放");
        // After a failed play the icon must not be left as an animation.
        assertTrue(!(((ImageView) broken.findViewById(R.id.ivVoice)).getDrawable() instanceof AnimationDrawable));

        // MediaInfo gives 2.amr a 500 ms duration with no preparation delay, so playback can run
        // to its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://upload.example/chat/file/get/2.amr"),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        list.getChildAt(1).performClick();
        FavoriteDetailedActivity voice = startNext(screen);
        ImageView icon = (ImageView) voice.findViewById(R.id.ivVoice);
        // Two rounds check that the animation starts on each click and stops when the clip ends,
        // including after a clip has already finished once.
        for (int play = 0; play < 2; play++) { // played to the end, then again
            click(voice, R.id.ivVoice);
            assertTrue(icon.getDrawable() instanceof AnimationDrawable);
            waitUntil("the end of the clip", () -> !(icon.getDrawable() instanceof AnimationDrawable));
        }

        list.getChildAt(2).performClick();
        FavoriteDetailedActivity picture = startNext(screen);
        assertEquals(View.GONE, picture.findViewById(R.id.text1).getVisibility());
        assertEquals(View.VISIBLE, picture.findViewById(R.id.rc_img).getVisibility());

        // Row 3 may be off screen, so it is reached through row(), which scrolls to it.
        row(list, 3).performClick();
        FavoriteDetailedActivity text = startNext(screen);
        TextView content = (TextView) text.findViewById(R.id.text1);
        assertEquals("see https://news.example/b", content.getText().toString());
        assertEquals("Bob", text(text, R.id.friendname));
        Layout layout = content.getLayout();
        float x = content.getTotalPaddingLeft() + layout.getPrimaryHorizontal(8);
        float y = content.getTotalPaddingTop() + layout.getLineBaseline(0) - 1;
        // Only an up event is sent to the text's movement method, which must treat it as a tap on
        // the link span and start the web view with that URL.
        content.getMovementMethod().onTouchEvent(content, (Spannable) content.getText(),
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        Intent web = nextStarted(text);
        assertEquals("io.rong.imkit.intent.action.webview", web.getAction());
        assertEquals("https://news.example/b", web.getStringExtra("url"));
    }
}
