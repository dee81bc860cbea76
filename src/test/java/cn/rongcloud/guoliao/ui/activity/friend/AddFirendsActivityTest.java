/*
 * Tests the add-friends screen that opens from the contacts entry. A search by phone or account
 * shows a user row whose button opens a friend application and whose body opens the user's
 * details. An unknown number shows a no-user panel, and a failed search leaves the screen usable.
 * The my-code and scan entries are covered too: a scanned user card opens the details and a blank
 * picture gives a toast. The phone-contacts entry lists only unregistered contacts and opens an
 * SMS invite.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.FriendsBean;
import cn.rongcloud.guoliao.ui.activity.user.MyCodeActivity;
import cn.rongcloud.guoliao.zxing.CaptureActivity;

@RunWith(RobolectricTestRunner.class)
public class AddFirendsActivityTest extends FriendTestSupport {

    private AddFirendsActivity open() throws Exception {
        // Logs in with false and opens the screen through the contacts' add-friends entry.
        loggedIn(false);
        return entry(R.id.contacts_add_friends, AddFirendsActivity.class);
    }

    private static void search(AddFirendsActivity screen, String text) {
        type(screen, R.id.search, text);
        ((EditText) screen.findViewById(R.id.search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchByPhoneOrAccountShowsTheUserOrNoOneAndRecoversFromANetworkError() throws Exception {
        AddFirendsActivity screen = open();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        search(screen, OTHER_PHONE);
        waitUntil("a result", () -> list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        assertEquals("Nick0002", text(row, R.id.title_tv));
        assertEquals(View.VISIBLE, row.findViewById(R.id.action_bt).getVisibility());
        row.findViewById(R.id.action_bt).performClick();
        Intent apply = nextStarted(screen);
        assertEquals(AddFriendApplyActivity.class.getName(), apply.getComponent().getClassName());
        // A phone search passes source 0; the account search further down passes 1.
        assertEquals(0, apply.getIntExtra("source", -1));
        assertEquals(other, ((FriendsBean) apply.getParcelableExtra("bean")).getUserNo());
        row.performClick();
        Intent details = nextStarted(screen);
        assertEquals(ChatInfosActivity.class.getName(), details.getComponent().getClassName());
        // The details screen gets the type for a phone search; an account search gives
        // TYPE_SEARCH_MOMBER_USER_NAME.
        assertEquals(ChatInfosActivity.TYPE_SEARCH_MOMBER, details.getIntExtra("type", 0));

        search(screen, "13999999999");
        waitUntil("no user", () -> screen.findViewById(R.id.show_no_user_ly).getVisibility() == View.VISIBLE);
        // The no-user text repeats the query after its prefix.
        assertEquals("搜索：13999999999", text(screen, R.id.show_no_user_tv));

        // The server URL is saved so it can be restored after the failing search.
        String url = System.getProperty("chat.server");
        System.setProperty("chat.server", "http://127.0.0.1:1");
        search(screen, OTHER_PHONE);
        // A failed request leaves nothing to poll for, so the test just waits one second of wall
        // time.
        long failed = System.nanoTime() + 1_000_000_000L;
        waitUntil("the failed search", () -> System.nanoTime() > failed);
        System.setProperty("chat.server", url);
        // Gives the other user an account name so the next search can find that user by account.
        as(OTHER_PHONE, "secret2", "other-phone", "/chat/user/save/account", "{\"account\":\"other_account\"}");
        search(screen, "other_account");
        // The list shows again, which proves the screen recovered from the failed search.
        waitUntil("the account's user", () -> list.getVisibility() == View.VISIBLE);
        row(list, 0).findViewById(R.id.action_bt).performClick();
        assertEquals(1, nextStarted(screen).getIntExtra("source", -1));
        row(list, 0).performClick();
        assertEquals(ChatInfosActivity.TYPE_SEARCH_MOMBER_USER_NAME, nextStarted(screen).getIntExtra("type", 0));

        click(screen, R.id.iv_clear);
        // Clearing the field brings back the first panel, and the clear button with empty text
        // then gives the empty-search toast.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_first_ly).getVisibility());
        click(screen, R.id.tv_clear);
        waitForToast("搜索内容不能为空！");
    }

    @Test
    public void scanningAUserCardOpensTheUserAndMyCodeOpensTheCard() throws Exception {
        AddFirendsActivity screen = open();
        click(screen, R.id.my_erwei_code);
        assertEquals(MyCodeActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

        click(screen, R.id.saoyisao_ry);
        // The scan entry starts the capture screen for a result, and the test plays both sides of
        // that exchange.
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        CaptureActivity capture = start(CaptureActivity.class, scan.intent);
        picked(capture, picture("https://app.qrshare.example/download/download.html?user=" + other));
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // Handing the capture's result back to the add screen makes it open the scanned user's
        // details with the scan type.
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        Intent details = nextStarted(screen);
        assertEquals(ChatInfosActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(ChatInfosActivity.TYPE_SEARCH_SCAN, details.getIntExtra("type", 0));
        assertEquals("Nick0002", ((FriendsBean) details.getParcelableExtra("bean")).getNickName());

        // The same scan intent starts a second capture; a picture with no code gives a toast and a
        // cancelled result.
        CaptureActivity blank = start(CaptureActivity.class, scan.intent);
        picked(blank, picture(null));
        waitForToast("未找到二维码消息");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(blank).getResultCode());
    }

    @Test
    public void aPhoneContactIsInvitedBySmsAndComingBackLeavesTheScreen() throws Exception {
        AddFirendsActivity screen = open();
        // Two address-book entries: one unregistered, and one with the registered other user's
        // phone; only the first is listed.
        addressBook(new String[]{"Bob", "139-0000-0009"}, new String[]{"Other", OTHER_PHONE});
        click(screen, R.id.shouji_ry);
        ShadowActivity.IntentForResult contacts = shadowOf(screen).getNextStartedActivityForResult();
        AddFriendToContactsActivityActivity list = start(AddFriendToContactsActivityActivity.class, contacts.intent);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.listview);
        waitUntil("the unregistered contact", () -> rows.getAdapter().getItemCount() == 1);
        // Filtering by "13" keeps the single contact, because "139-0000-0009" contains those
        // digits.
        type(list, R.id.search, "13");
        assertEquals(1, rows.getAdapter().getItemCount());
        row(rows, 0).performClick();
        Intent sms = nextStarted(list);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS target keeps the number exactly as stored, dashes included.
        assertEquals("smsto:139-0000-0009", sms.getDataString());
        // After the contacts screen's result is passed back and a second passes, there must be no
        // user-not-found toast and no screen started.
        shadowOf(screen).receiveResult(contacts.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        long later = System.nanoTime() + 1_000_000_000L;
        waitUntil("a second", () -> System.nanoTime() > later);
        assertFalse(ShadowToast.showedToast("用户不存在"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
