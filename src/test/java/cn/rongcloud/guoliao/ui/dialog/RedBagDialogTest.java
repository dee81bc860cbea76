/*
 * Drives the dialog that opens when a red-packet bubble is tapped. Packets are set up through the
 * test server over HTTP and the relay, or through the app's own send service for my packets. The
 * tests then check what the dialog offers in each state: openable, already claimed, used up,
 * directed at someone else, my own, or expired. They also follow the claim into RedBagInfoActivity
 * and check the wallet balances and the bubble's label. Amounts are in cents, so each wallet's
 * 10000 is 100.00.
 */
package cn.rongcloud.guoliao.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.SendRedPackgetService;
import cn.rongcloud.guoliao.ui.activity.ConversationActivity;
import cn.rongcloud.redbag.RedPackTestSupport;
import cn.rongcloud.redbag.activities.RedBagInfoActivity;

/** Opening red packets: the dialog's states, the claim, the details, the bubble's state, expiry. */
@RunWith(RobolectricTestRunner.class)
public class RedBagDialogTest extends RedPackTestSupport {

    /** Taps the packet's bubble; returns the dialog once it knows the packet's state. */
    private static Dialog tap(ListView shown, int position, String memo) throws Exception {
        // Tapping the bubble's content opens the dialog, which loads the packet's state
        // afterwards. That is why the wait below ends when either the open button or the details
        // link appears.
        row(shown, position).findViewById(R.id.rc_message_content).performClick();
        inDialog(memo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitUntil("the packet's state", () -> dialog.findViewById(R.id.open_redbag_iv).getVisibility() == View.VISIBLE
                || dialog.findViewById(R.id.redbag_info_tv).getVisibility() == View.VISIBLE);
        return dialog;
    }

    private static String memo(Dialog dialog) {
        // The dialog's memo line is reused for the state message, such as "红包已领取~", in place of
        // the sender's memo.
        return text(dialog.getWindow().getDecorView(), R.id.user_memo_tv);
    }

    private static boolean shows(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Runs the app's send service for a packet of mine, as after paying. */
    private void sendMine(String redId, int type, String targetId, int conversationType, String memo) throws Exception {
        // The num and money extras are fixed at 2 and 100 for each packet sent here. The packet
        // itself is created beforehand through the server by its id.
        Robolectric.buildIntentService(SendRedPackgetService.class, new Intent().putExtra("redPackId", redId)
                .putExtra("memo", memo).putExtra("num", 2).putExtra("money", 100).putExtra("type", type)
                .putExtra("targetId", targetId).putExtra("conversationType", conversationType)).create().handleIntent();
    }

    @Test
    public void openingAPacketPaysMeAndShowsItsClaims() throws Exception {
        loggedIn();
        String friendIm = imToken(FRIEND, "secret2", "phone2");
        // The friend sends a type 2 packet of 120, that is 1.20, to me. The relay then puts its
        // message into our private chat (conversation type 1).
        String redId = sendsRedPack(FRIEND, 2, me, 1, 120, "lucky you");
        relaysRedPack(friendIm, 1, me, friend, redId, 120, 2, "lucky you");
        ConversationActivity chat = chat("private", friend);
        ListView shown = messages(chat, 1);
        Dialog dialog = tap(shown, 0, "lucky you");
        assertTrue(shows(dialog, R.id.open_redbag_iv));
        waitUntil("the sender", () -> "Nick0002".equals(text(dialog.getWindow().getDecorView(), R.id.user_tv)));
        dialog.findViewById(R.id.open_redbag_iv).performClick();
        // Opening claims the packet and leads to its details screen.
        RedBagInfoActivity info = follow(chat, RedBagInfoActivity.class);
        assertEquals("lucky you", text(info, R.id.user_memo_tv));
        assertEquals("Nick0002", text(info, R.id.user_tv));
        RecyclerView claims = (RecyclerView) info.findViewById(R.id.show_item_lv);
        waitUntil("the claims", () -> claims.getAdapter().getItemCount() == 1);
        assertEquals("1.20 元", text(info, R.id.tvGetMoney));
        // The summary reads one packet, 1.20 in all, taken within some number of seconds; the
        // count of seconds varies between runs.
        assertTrue(text(info, R.id.show_into_tv).matches("1个红包共1.20元，\\d+秒钟被抢光"));
        assertEquals("Nick0001", text(laidOut(claims), R.id.title_tv));
        assertEquals("1.20元", text(claims, R.id.action_bt));
        // My balance gains the whole 120: 10000 + 120 = 10120.
        assertEquals(10000 + 120, server.wallet.balance(me));
        waitUntil("the bubble's state", () -> "已领取".equals(text(row(shown, 0), R.id.bag_tv1)));
        String toFriend = fetchAs(friendIm, "friend-app");
        // Claiming sends the sender a receive notice carrying the packet's id.
        assertTrue(toFriend.contains("GR:RedPacketReceiveMsg") && toFriend.contains(redId));

        // A second tap finds the packet already claimed and offers only the details link.
        Dialog again = tap(shown, 0, "lucky you");
        assertEquals("红包已领取~", memo(again));
        assertTrue(shows(again, R.id.redbag_info_tv) && !shows(again, R.id.open_redbag_iv));
    }

    @Test
    public void theDialogTellsEachStateOfAPacket() throws Exception {
        loggedIn();
        String friendIm = imToken(FRIEND, "secret2", "phone2");
        ConversationActivity chat = chat("group", group);
        // The packets are added to the group chat (conversation type 3) one at a time. Each
        // messages() wait fixes its row: taken is row 0, directed row 1, mine row 2 and late row
        // 3.
        String taken = sendsRedPack(FRIEND, 1, group, 1, 100, "taken");
        as(THIRD, "POST", "/chat/redpack/acquire/" + taken, "");
        relaysRedPack(friendIm, 3, group, friend, taken, 100, 1, "taken");
        String directed = as(FRIEND, "POST", "/chat/redpack/send", "{\"num\":1,\"redMsg\":\"for third\",\"sendTo\":\"" + group
                + "\",\"type\":0,\"payPass\":\"" + cn.rongcloud.guoliao.server.utils.MD5.encrypt("654321")
                + "\",\"amount\":100,\"sendToUserNos\":[\"" + third + "\"]}").get("data").getAsString();
        relaysRedPack(friendIm, 3, group, friend, directed, 100, 0, "for third");
        messages(chat, 2);
        String mine = as(ME, "POST", "/chat/redpack/send", "{\"num\":2,\"redMsg\":\"mine\",\"sendTo\":\"" + group
                + "\",\"type\":1,\"payPass\":\"" + cn.rongcloud.guoliao.server.utils.MD5.encrypt("123456")
                + "\",\"amount\":100}").get("data").getAsString();
        // My own group packet goes out through the app's send service, as after paying.
        sendMine(mine, 1, group, 3, "mine");
        messages(chat, 3);
        String late = sendsRedPack(FRIEND, 1, group, 1, 100, "late");
        relaysRedPack(friendIm, 3, group, friend, late, 100, 1, "late");
        ListView shown = messages(chat, 4);

        Dialog dialog = tap(shown, 0, "taken");
        assertEquals("红包已领完~", memo(dialog));
        assertTrue(!shows(dialog, R.id.open_redbag_iv) && shows(dialog, R.id.redbag_info_tv));
        dialog = tap(shown, 1, "for third");
        assertEquals("这是定向红包哟，您不是指定的领取对象~", memo(dialog));
        dialog = tap(shown, 2, "mine");
        // For my own group packet the dialog offers both opening it and its details.
        assertTrue(shows(dialog, R.id.open_redbag_iv) && shows(dialog, R.id.redbag_info_tv));
        dialog.findViewById(R.id.redbag_info_tv).performClick();
        RedBagInfoActivity info = follow(chat, RedBagInfoActivity.class);
        waitUntil("the summary", () -> "红包还没有人领取！".equals(text(info, R.id.show_into_tv)));

        String ownPrivate = as(ME, "POST", "/chat/redpack/send", "{\"num\":1,\"redMsg\":\"to friend\",\"sendTo\":\"" + friend
                + "\",\"type\":2,\"payPass\":\"" + cn.rongcloud.guoliao.server.utils.MD5.encrypt("123456")
                + "\",\"amount\":100}").get("data").getAsString();
        sendMine(ownPrivate, 2, friend, 1, "to friend");
        // My own private packet offers only its details, with my memo shown as sent.
        dialog = tap(messages(chat("private", friend), 1), 0, "to friend");
        assertEquals("to friend", memo(dialog));
        assertTrue(!shows(dialog, R.id.open_redbag_iv) && shows(dialog, R.id.redbag_info_tv));

        dialog = tap(shown, 3, "late");
        assertTrue(shows(dialog, R.id.open_redbag_iv));
        // Advances the server's red-packet clock by 25 hours, in milliseconds, so the unclaimed
        // packets lapse.
        server.redPacks.passTime(25 * 3600 * 1000L);
        dialog.findViewById(R.id.open_redbag_iv).performClick();
        waitForToast("红包已过期");
        // The friend paid 3 × 100; the directed and late packets were never claimed and are
        // refunded, giving 10000 - 300 + 200.
        assertEquals(10000 - 300 + 200, server.wallet.balance(friend));
        assertEquals(10000, server.wallet.balance(me)); // both of my packets came back
        String toFriend = fetchAs(friendIm, "friend-app");
        // The friend's relay feed holds a message whose escaped JSON content contains source 4.
        assertTrue(toFriend.contains("\\\"source\\\":4"));
        dialog = tap(shown, 3, "late");
        assertEquals("红包已过期~", memo(dialog));
        waitUntil("the bubble's state", () -> "已过期".equals(text(row(shown, 3), R.id.bag_tv1)));
    }
}
