/*
 * Sends red packets from the chat's plugin panel. The flow runs through RedbagActivity's form and
 * the WalletPasswordActivity pay sheet. Two started services then do the work: the first sends the
 * packet, and the second reports its message. formIntent carries the form's result back to the
 * chat, which is what opens the pay sheet. pay() then checks the relayed message against the
 * server's packet record. The tests cover where the plugin appears, private, lucky and normal
 * group packets, the form's checks, a wrong pay password, and a failed balance fetch.
 */
package cn.rongcloud.redbag.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.activity.ConversationActivity;
import cn.rongcloud.guoliao.ui.activity.friend.SelectedGroupListActivity;
import cn.rongcloud.guoliao.ui.activity.me.MyWalletActivity;
import cn.rongcloud.redbag.RedPackTestSupport;

/** Sending red packets: the plugin, the form and its checks, the pay sheet, the message and the debit. */
@RunWith(RobolectricTestRunner.class)
public class RedbagActivityTest extends RedPackTestSupport {
    /**
     * The intent the chat started the form with, kept so putIn can return the form's result to the
     * chat under that same intent.
     */
    private Intent formIntent;

    /** The "+" panel's red packet entry, or null. */
    private static View plugin(ConversationActivity chat) {
        // The panel must be opened first; the clickable entry is the parent of the "红包" label, or
        // null when no such label exists.
        click(chat, R.id.rc_plugin_toggle);
        View title = find(chat.findViewById(R.id.rc_plugin_panel), "红包");
        return title == null ? null : (View) title.getParent();
    }

    /** Opens the form from the plugin and waits for the wallet (the low-balance row goes once it is known). */
    private RedbagActivity form(ConversationActivity chat) throws Exception {
        // Robolectric's starting of an activity for a result is read through its shadow.
        plugin(chat).performClick();
        formIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        RedbagActivity form = start(RedbagActivity.class, formIntent);
        // Typing 1 is retried until the low-balance row hides, which shows the wallet has loaded
        // and covers 1.00. The field is then cleared so each test starts from an empty amount.
        waitUntil("the balance", () -> {
            type(form, R.id.et_amount, "1");
            return form.findViewById(R.id.to_input_ly0).getVisibility() == View.GONE;
        });
        type(form, R.id.et_amount, "");
        return form;
    }

    /** Puts the money in; the chat opens the pay sheet with the form's answer. */
    private WalletPasswordActivity putIn(ConversationActivity chat, RedbagActivity form) throws Exception {
        click(form, R.id.btn_putin);
        // Put-in only returns RESULT_OK with the form's answer; the chat, not the form, opens the
        // pay sheet.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(chat).receiveResult(formIntent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        WalletPasswordActivity pay = follow(chat, WalletPasswordActivity.class);
        waitUntil("the balance", () -> text(pay, R.id.to_pay_tv).startsWith("余额："));
        return pay;
    }

    /** Pays; the send service sends the packet and the feedback service reports its message. Returns the message's content. */
    private JsonObject pay(WalletPasswordActivity pay) throws Exception {
        // Counts my sent messages first, so the packet's message is the one at index sent.
        int sent = server.sent(me).size();
        type(pay, R.id.gpv_customUi, "123456");
        waitUntil("paid", pay::isFinishing);
        // The first started service sends the packet, and the second runs only after the relay has
        // its message.
        runStartedService();
        waitUntil("relayed", () -> server.sent(me).size() == sent + 1);
        runStartedService();
        Map<String, Object> message = server.sent(me).get(sent);
        assertEquals("GR:RedPacketMsg", message.get("objectName"));
        JsonObject content = new JsonParser().parse((String) message.get("content")).getAsJsonObject();
        // The server's packet record must store the uid of the relayed message.
        assertEquals(message.get("uid"), server.redPacks.messageUid(content.get("redPackId").getAsString()));
        return content;
    }

    @Test
    public void thePluginIsInPrivateAndGroupChatsButNotTheSystemChat() throws Exception {
        loggedIn();
        assertNotNull(plugin(chat("private", friend)));
        assertNotNull(plugin(chat("group", group)));
        // The system chat with target 10001 has no red-packet entry.
        assertNull(plugin(chat("system", "10001")));
    }

    @Test
    public void aPrivatePacketIsPaidSentAndShown() throws Exception {
        loggedIn();
        ConversationActivity chat = chat("private", friend);
        RedbagActivity form = form(chat);
        // A private packet defaults to a count of 1.
        assertEquals("1", text(form, R.id.et_amount_number));
        type(form, R.id.et_amount, "1.50");
        type(form, R.id.et_peak_message, "for you");
        WalletPasswordActivity pay = putIn(chat, form);
        assertEquals("￥1.50", text(pay, R.id.amout_tv));
        assertEquals("余额：100.00", text(pay, R.id.to_pay_tv));
        JsonObject content = pay(pay);
        // 1.50 is sent as 150 cents with type 2, and the wallet drops to 10000 - 150 = 9850.
        assertEquals(150, content.get("price").getAsInt());
        assertEquals(2, content.get("type").getAsInt());
        assertEquals(10000 - 150, server.wallet.balance(me));
        ListView shown = messages(chat, 1);
        assertEquals("for you", text(row(shown, 0), R.id.bag_tv));
        ListView list = (ListView) main.findViewById(R.id.rc_conversation_list);
        waitUntil("the summary", () -> find(row(list, 0), "[红包]") != null);
    }

    @Test
    public void aLuckyGroupPacketIsSplitAmongTheTakers() throws Exception {
        loggedIn();
        ConversationActivity chat = chat("group", group);
        RedbagActivity form = form(chat);
        assertEquals("当前为拼手气红包，", text(form, R.id.to_input_tvtips));
        type(form, R.id.et_amount, "2.00");
        type(form, R.id.et_amount_number, "2");
        assertEquals("2.00", text(form, R.id.tv_amount));
        JsonObject content = pay(putIn(chat, form));
        assertEquals(1, content.get("type").getAsInt());
        assertEquals(10000 - 200, server.wallet.balance(me));
        String redId = content.get("redPackId").getAsString();
        // "000000" is the reply code of a successful claim.
        assertEquals("000000", as(FRIEND, "POST", "/chat/redpack/acquire/" + redId, "").get("code").getAsString());
        assertEquals("000000", as(THIRD, "POST", "/chat/redpack/acquire/" + redId, "").get("code").getAsString());
        long friendShare = server.wallet.balance(friend) - 10000, thirdShare = server.wallet.balance(third) - 10000;
        // Each taker gets at least 1 cent, and the two shares add up to the whole 200.
        assertTrue(friendShare >= 1 && thirdShare >= 1);
        assertEquals(200, friendShare + thirdShare);
    }

    @Test
    public void aNormalGroupPacketGoesToTheChosenMembersOnly() throws Exception {
        loggedIn();
        ConversationActivity chat = chat("group", group);
        RedbagActivity form = form(chat);
        // Tapping to_input_tv switches the form from a lucky packet to a normal one.
        click(form, R.id.to_input_tv);
        assertEquals("当前为普通红包，", text(form, R.id.to_input_tvtips));
        GridView grid = (GridView) form.findViewById(R.id.gridview);
        waitUntil("the members", () -> grid.getAdapter() != null);
        laidOut(grid);
        grid.getChildAt(0).findViewById(R.id.ivAdd).performClick();
        Intent pickIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        SelectedGroupListActivity picker = start(SelectedGroupListActivity.class, pickIntent);
        ListView members = (ListView) picker.findViewById(R.id.selected_list);
        assertEquals(2, members.getAdapter().getCount());
        // The picker lists the 2 other members in no fixed order, so the friend's row is found by
        // nickname.
        int friendRow = "Nick0002".equals(members.getAdapter().getItem(0)) ? 0 : 1;
        shadowOf(members).populateItems();
        members.performItemClick(members.getChildAt(friendRow), friendRow, friendRow);
        click(picker, R.id.text_right);
        shadowOf(form).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("1", text(form, R.id.et_amount_number));
        // With one member chosen, the count is set to 1 and locked.
        assertFalse(form.findViewById(R.id.et_amount_number).isEnabled());
        type(form, R.id.et_amount, "0.50");
        JsonObject content = pay(putIn(chat, form));
        assertEquals(0, content.get("type").getAsInt());
        assertEquals(10000 - 50, server.wallet.balance(me));
        String redId = content.get("redPackId").getAsString();
        // The third user was not chosen, so their claim gets a code other than "000000" and no
        // money. The friend then receives the full 50.
        assertEquals("000008", as(THIRD, "POST", "/chat/redpack/acquire/" + redId, "").get("code").getAsString());
        assertEquals("000000", as(FRIEND, "POST", "/chat/redpack/acquire/" + redId, "").get("code").getAsString());
        assertEquals(10000 + 50, server.wallet.balance(friend));
    }

    @Test
    public void theFormChecksEachEntry() throws Exception {
        loggedIn();
        ConversationActivity chat = chat("group", group);
        RedbagActivity form = form(chat);
        // Each row is amount, count and expected toast: a blank amount, a blank count, a zero
        // amount, a zero count, 0.02 split 3 ways, which is under 0.01 each, 200.01 in one packet,
        // and 150 against the 100.00 balance.
        String[][] cases = {
                {"", "3", "请输入红包金额"}, {"1", "", "请输入红包个数"}, {"0", "3", "请输入正确的红包金额"},
                {"1", "0", "请输入正确的红包个数"}, {"0.02", "3", "拼手气红包的人均金额不能少于0.01"},
                {"200.01", "1", "单个红包的最大配额为200.00元"}, {"150", "1", "当前可用余额不足"}};
        for (String[] c : cases) {
            // The toast record is reset each round so waitForToast cannot match an earlier case's
            // toast.
            ShadowToast.reset();
            type(form, R.id.et_amount, c[0]);
            type(form, R.id.et_amount_number, c[1]);
            click(form, R.id.btn_putin);
            waitForToast(c[2]);
        }
        // a normal packet's total (40.00 × 3) above the balance shows the recharge link
        click(form, R.id.to_input_tv);
        type(form, R.id.et_amount_number, "3");
        type(form, R.id.et_amount, "40");
        // A normal packet's total is the amount times the count: 40 × 3 = 120.00, which is above
        // the 100.00 balance.
        assertEquals("120.00", text(form, R.id.tv_amount));
        assertEquals(View.VISIBLE, form.findViewById(R.id.to_input_ly0).getVisibility());
        click(form, R.id.to_input_tv0);
        Intent wallet = nextStarted(form);
        assertEquals(MyWalletActivity.class.getName(), wallet.getComponent().getClassName());
        // The recharge link opens the wallet with isRec set, and the form stays open for a later
        // return.
        assertTrue(wallet.getBooleanExtra("isRec", false));
        assertFalse(form.isFinishing());
        assertEquals(0, server.sent(me).size());
    }

    @Test
    public void aWrongPayPasswordIsRefusedAndWithoutTheBalanceTheFormCloses() throws Exception {
        loggedIn();
        ConversationActivity chat = chat("private", friend);
        RedbagActivity form = form(chat);
        type(form, R.id.et_amount, "1");
        WalletPasswordActivity pay = putIn(chat, form);
        type(pay, R.id.gpv_customUi, "111111");
        inDialog("支付密码错误");
        // A wrong password clears the entry field and keeps the sheet open with no debit.
        assertEquals("", text(pay, R.id.gpv_customUi));
        assertFalse(pay.isFinishing());
        assertEquals(10000, server.wallet.balance(me));

        // Sets the server address to a local port where nothing answers, so the next form cannot
        // fetch the balance.
        System.setProperty("chat.server", "http://127.0.0.1:1");
        plugin(chat).performClick();
        RedbagActivity offline = start(RedbagActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent);
        type(offline, R.id.et_amount, "1");
        click(offline, R.id.btn_putin);
        // Without a known balance, putting money in shows the retry toast and the form closes.
        waitForToast("未获取到余额信息，请重试");
        assertTrue(offline.isFinishing());
    }
}
