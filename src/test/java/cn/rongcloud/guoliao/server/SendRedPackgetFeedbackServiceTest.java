/*
 * Checks the red-packet send feedback from end to end. Handling the send service's intent starts a
 * feedback service that carries the packet id and the uid of the relayed message. While the server
 * is unreachable, two feedback attempts must store that packet id only once under the service's
 * KEY, must leave the app's error counts empty, and must leave the server with no uid. Once the
 * server is back, starting the main screen starts the stored feedback again, and handling it
 * records the uid on the server and empties the stored list.
 */
package cn.rongcloud.guoliao.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.ui.activity.MainActivity;
import cn.rongcloud.guoliao.server.utils.MD5;
import cn.rongcloud.redbag.RedPackTestSupport;

/** The feedback after a packet is sent: started with the message's uid, kept while it fails, retried. */
@RunWith(RobolectricTestRunner.class)
public class SendRedPackgetFeedbackServiceTest extends RedPackTestSupport {

    @Test
    public void aFailedFeedbackIsKeptOnceAndSentAgainWhenTheMainScreenStarts() throws Exception {
        loggedIn();
        // The send request carries the pay password as its MD5 and answers with the new packet's
        // id in its data field.
        String redId = as(ME, "POST", "/chat/redpack/send", "{\"num\":1,\"redMsg\":\"hi\",\"sendTo\":\"" + friend
                + "\",\"type\":2,\"payPass\":\"" + MD5.encrypt("123456") + "\",\"amount\":100}").get("data").getAsString();
        Robolectric.buildIntentService(SendRedPackgetService.class, new Intent().putExtra("redPackId", redId).putExtra("memo", "hi")
                .putExtra("num", 1).putExtra("money", 100).putExtra("type", 2).putExtra("targetId", friend)
                .putExtra("conversationType", 1)).create().handleIntent();
        Intent[] feedback = new Intent[1];
        // The array lets the lambda keep the polled intent, because getNextStartedService takes
        // each started service off the queue and can hand it out only once.
        waitUntil("the feedback started", () -> (feedback[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        assertEquals(SendRedPackgetFeedbackService.class.getName(), feedback[0].getComponent().getClassName());
        assertEquals(redId, feedback[0].getStringExtra("redPackId"));
        assertEquals(server.sent(me).get(0).get("uid"), feedback[0].getStringExtra("messageId"));

        // Points later requests at a local port where they fail, so each feedback attempt ends in
        // an error.
        System.setProperty("chat.server", "http://127.0.0.1:1");
        for (int i = 0; i < 2; i++) {
            Robolectric.buildIntentService(SendRedPackgetFeedbackService.class, feedback[0]).create().handleIntent();
        }
        // A split with limit -1 keeps trailing empty pieces, so the piece count minus one counts
        // how often redId appears: one stored entry gives two pieces, so the result is 1.
        assertEquals(1, App.getString(SendRedPackgetFeedbackService.KEY, "").split(redId, -1).length - 1);
        assertTrue(((App) RuntimeEnvironment.getApplication()).getFeedbackErrorTimes().isEmpty());
        assertNull(server.redPacks.messageUid(redId));

        System.setProperty("chat.server", server.url());
        start(MainActivity.class);
        // The main screen's start queues the stored feedback as a started service.
        Intent kept = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(feedback[0].getStringExtra("messageId"), kept.getStringExtra("messageId"));
        Robolectric.buildIntentService(SendRedPackgetFeedbackService.class, kept).create().handleIntent();
        assertEquals(feedback[0].getStringExtra("messageId"), server.redPacks.messageUid(redId));
        assertEquals("[]", App.getString(SendRedPackgetFeedbackService.KEY, ""));
    }
}
