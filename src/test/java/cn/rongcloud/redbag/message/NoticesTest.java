/*
 * Robolectric tests of notice-style messages: red packet claim and wallet notices, system notices,
 * group nickname changes and shared game score cards. The end-to-end tests drive the test server's
 * endpoints as different users with as(ME/FRIEND/THIRD, ...). They then open a conversation and
 * read the text views of each rendered row. The other tests check message content directly: one
 * round-trips claim and wallet notices through a Parcel and through encode(), and one calls item
 * providers' getContentSummary. The nickname test queries RongIMClient's stored messages instead
 * of the screen.
 */
package cn.rongcloud.redbag.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.DataBean;
import cn.rongcloud.guoliao.server.SendRedPackgetService;
import cn.rongcloud.guoliao.server.utils.MD5;
import cn.rongcloud.guoliao.ui.activity.ConversationActivity;
import cn.rongcloud.guoliao.ui.activity.friend.SendCardListActivity;
import cn.rongcloud.redbag.RedPackTestSupport;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/** The server's notices and the app's cards, each shown through its provider. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest extends RedPackTestSupport {

    /**
     * Reads the show_tips text view of a row, which is where the claim and wallet notices asserted
     * below put their sentence.
     */
    private static String tip(ListView shown, int position) {
        return text(row(shown, position), R.id.show_tips);
    }

    @Test
    public void aClaimOfMyPacketIsToldInMyChat() throws Exception {
        loggedIn();
        // Sends one packet of amount 100 with the MD5 of the pay password; the response's data
        // field is the packet id used to claim it and to feed the service below.
        String redId = as(ME, "POST", "/chat/redpack/send", "{\"num\":1,\"redMsg\":\"hi\",\"sendTo\":\"" + friend
                + "\",\"type\":2,\"payPass\":\"" + MD5.encrypt("123456") + "\",\"amount\":100}").get("data").getAsString();
        // Runs SendRedPackgetService directly with handleIntent, with extras that repeat the
        // packet just sent, so the packet message reaches the private chat.
        Robolectric.buildIntentService(SendRedPackgetService.class, new Intent().putExtra("redPackId", redId).putExtra("memo", "hi")
                .putExtra("num", 1).putExtra("money", 100).putExtra("type", 2).putExtra("targetId", friend)
                .putExtra("conversationType", 1)).create().handleIntent();
        ConversationActivity chat = chat("private", friend);
        // Before the claim the chat holds just the packet row; after FRIEND claims it, row 1 must
        // be the claim notice, shown as a tip with no portrait view.
        messages(chat, 1);
        as(FRIEND, "POST", "/chat/redpack/acquire/" + redId, "");
        ListView shown = messages(chat, 2);
        assertEquals("Nick0002领取了红包", tip(shown, 1));
        assertTrue(row(shown, 1).findViewById(R.id.rc_portrait) == null);
    }

    @Test
    public void aClaimNoticeAndAWalletNoticeKeepTheirContentWhenPassedOnOrSent() {
        // Reads back what writeToParcel wrote; setDataPosition(0) rewinds the parcel, since
        // reading would otherwise start after the written data.
        Parcel parcel = Parcel.obtain();
        RedBagMessageRec.obtain("hi", 1, "u2", "r1", 150, 2).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        RedBagMessageRec claim = RedBagMessageRec.CREATOR.createFromParcel(parcel);
        assertEquals("hi", claim.getMsg());
        assertEquals("r1", claim.getRedPackId());
        assertEquals(150, claim.getPrice());
        // A null message text still survives encode() and the byte-array constructor with its
        // packet id intact.
        assertEquals("r1", new RedBagMessageRec(RedBagMessageRec.obtain(null, 1, "u2", "r1", 150, 2).encode()).getRedPackId());
        // The wallet notice keeps its order number, source and operator through encode() and the
        // byte-array constructor.
        RedBagMessageback notice = new RedBagMessageback(RedBagMessageback.obtain(100, "u1", 0, "2026-01-01 10:00:00",
                null, "W1", 3, new DataBean(), null).encode());
        assertEquals("W1", notice.getOrderNo());
        assertEquals(3, notice.getSource());
        assertEquals("u1", notice.getOperatorUserId());
    }

    @Test
    public void noticesWithoutTitleOrTextGiveAnEmptySummary() {
        // Both providers turn a notice whose title and text are null into an empty summary, not
        // the text "null".
        assertEquals("", new AssistantMessageItemProvider().getContentSummary(RuntimeEnvironment.getApplication(),
                AssistantMessage.obtain("text", null, "10:00")).toString());
        assertEquals("", new GroupApplyNotificationMessageItemProvider().getContentSummary(RuntimeEnvironment.getApplication(),
                GroupApplyNotificationMessage.obtain("u1", "Apply", null, null, null)).toString());
    }

    @Test
    public void walletAndSystemNoticesArriveInTheSystemChat() throws Exception {
        loggedIn();
        // The phone number given with the card is the one whose SMS code confirms the recharge
        // below.
        String card = server.wallet.addCard(me, "6222000011112222", "13800000009");
        as(ME, "POST", "/chat/redpack/send", "{\"num\":1,\"redMsg\":\"hi\",\"sendTo\":\"" + friend
                + "\",\"type\":2,\"payPass\":\"" + MD5.encrypt("123456") + "\",\"amount\":100}");
        // FRIEND sends ME a packet of 50 and ME claims it, giving row 1: 50 shows as 0.50元, as 100
        // shows as 1.00元 in row 0.
        as(ME, "POST", "/chat/redpack/acquire/" + sendsRedPack(FRIEND, 2, me, 1, 50, "back"), "");
        // Moves the server clock 25 hours ahead so ME's unclaimed packet of 100 is refunded,
        // giving row 2.
        server.redPacks.passTime(25 * 3600 * 1000L);
        // A withdrawal of 1000 gives row 3, "提现成功，金额10.00元".
        as(ME, "POST", "/chat/userPay/defray", "{\"amount\":1000,\"cardId\":\"" + card + "\",\"payPwd\":\"" + MD5.encrypt("123456") + "\"}");
        // A recharge takes two calls: pay returns an id, and the Sms call confirms it with the
        // code the server sent to the card's phone; 2000 gives 20.00元 in row 4.
        String pay = as(ME, "POST", "/chat/userPay/pay", "{\"amount\":2000,\"cardId\":\"" + card + "\",\"payPwd\":\""
                + MD5.encrypt("123456") + "\"}").get("data").getAsString();
        as(ME, "POST", "/chat/userPay/pay/Sms", "{\"id\":\"" + pay + "\",\"validateCode\":\"" + server.smsCode("13800000009") + "\"}");
        server.redPacks.systemNotice(me, "系统维护", "今晚停机一小时");
        // All six notices land in the system chat "10001" in the order the events happened.
        ListView shown = messages(chat("system", "10001"), 6);
        assertEquals("红包发送成功，金额1.00元", tip(shown, 0));
        assertEquals("红包接收成功，金额0.50元", tip(shown, 1));
        // Matched by pattern because the expiry time in the text depends on the moved clock.
        assertTrue(tip(shown, 2).matches("您的红包在.+ 过期，退款1.00元"));
        assertEquals("提现成功，金额10.00元", tip(shown, 3));
        View recharge = row(shown, 4);
        // Recharge and system notices use the title and content layout, so the old-message layout
        // must be hidden.
        assertEquals(View.GONE, recharge.findViewById(R.id.llOldMessage).getVisibility());
        assertEquals("充值通知", text(recharge, R.id.tvTitle));
        assertTrue(text(recharge, R.id.tvContent).startsWith("充值金额：20.00元\n订单号：W"));
        View notice = row(shown, 5);
        assertEquals("系统维护", text(notice, R.id.tvTitle));
        assertEquals("今晚停机一小时", text(notice, R.id.tvContent));
        ListView list = (ListView) main.findViewById(R.id.rc_conversation_list);
        // The conversation list's first row must show the newest system notice's title as its
        // summary.
        waitUntil("the summary", () -> find(row(list, 0), "系统维护") != null);
    }

    @Test
    public void aGroupNicknameChangeIsKeptButNotShown() throws Exception {
        loggedIn();
        ConversationActivity chat = chat("group", group);
        as(THIRD, "POST", "/chat/user/group/set/nickname", "{\"groupNickName\":\"Boss\",\"groupNo\":\"" + group
                + "\",\"userNo\":\"" + third + "\"}");
        List<Message> stored = new ArrayList<>();
        // Polls the stored group messages; each success replaces the list, and an error leaves it
        // as it was, so polling continues until exactly one message is stored.
        waitUntil("the notice stored", () -> {
            RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.GROUP, group, 10,
                    new RongIMClient.ResultCallback<List<Message>>() {
                        @Override
                        public void onSuccess(List<Message> messages) {
                            stored.clear();
                            stored.addAll(messages);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }
                    });
            return stored.size() == 1;
        });
        assertTrue(stored.get(0).getContent() instanceof ChangeNickNameMessageback);
        // The stored nickname notice must not produce any row in the open group chat.
        assertEquals(0, ((ListView) chat.findViewById(R.id.rc_message_list)).getAdapter().getCount());
    }

    @Test
    public void aGameCardSharedFromTheCardListShowsItsPlayers() throws Exception {
        loggedIn();
        // The card list must already know the friend, or no row for the friend's chat appears to
        // click.
        waitUntil("friends synced", () -> App.getFriendList(friend) != null);
        Bundle share = new Bundle();
        share.putInt("umstype", 4);
        share.putString("_umsgameobject_gameModeName", "Poker");
        share.putString("_umsgameobject_roomNumber", "8");
        share.putString("_umsgameobject_gameTime", "10:00");
        share.putString("umsclientname", "Demo");
        share.putString("umsclientlogo", "https://demo.example/logo.png");
        // Players arrive as JSON strings; Ann scores "+10" and Bob "-5", which the colour checks
        // at the end rely on.
        share.putStringArrayList("_umsgameobject_players", new ArrayList<>(java.util.Arrays.asList(
                "{\"name\":\"Ann\",\"playerId\":\"1\",\"avatar\":\"\",\"score\":\"+10\"}",
                "{\"name\":\"Bob\",\"playerId\":\"2\",\"avatar\":\"\",\"score\":\"-5\"}")));
        SendCardListActivity cards = start(SendCardListActivity.class,
                new Intent(main, SendCardListActivity.class).putExtra("umsshare", share));
        ListView rows = (ListView) cards.findViewById(R.id.rc_list);
        waitUntil("the chats", () -> find(laidOut(rows), "Nick0002") != null);
        // populateItems lays out the list so child views exist; the loop then clicks every row
        // whose text shows the friend's nickname.
        shadowOf(rows).populateItems();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (find(rows.getChildAt(i), "Nick0002") != null) shadowOf(rows).performItemClick(i);
        }
        waitUntil("sent", () -> server.sent(me).size() == 1);
        // Picking the chat sends exactly one message, of type AC:GameScores, to the server.
        assertEquals("AC:GameScores", server.sent(me).get(0).get("objectName"));
        View card = row(messages(chat("private", friend), 1), 0);
        assertEquals("Poker", text(card, R.id.tvGameModeName));
        assertEquals("房间号：8", text(card, R.id.tvRoomNumber));
        assertEquals("Demo", text(card, R.id.tvAppName));
        ListView players = (ListView) laidOut(card.findViewById(R.id.lvPlayers));
        assertEquals(2, players.getAdapter().getCount());
        // Bob's negative score is drawn black and Ann's positive score red.
        TextView bob = (TextView) players.getChildAt(1).findViewById(R.id.tvScore);
        assertEquals("-5", bob.getText().toString());
        assertEquals(Color.BLACK, bob.getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) players.getChildAt(0).findViewById(R.id.tvScore)).getCurrentTextColor());
    }
}
