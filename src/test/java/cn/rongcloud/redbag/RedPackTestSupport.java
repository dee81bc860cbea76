package cn.rongcloud.redbag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.TestSupport;
import cn.rongcloud.guoliao.server.request_new.LoginBean;
import cn.rongcloud.guoliao.server.utils.MD5;
import cn.rongcloud.guoliao.ui.activity.ConversationActivity;
import cn.rongcloud.guoliao.ui.activity.MainActivity;
import io.rong.imlib.RongIMClient;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The red packet tests' start: me ("Nick0001", pay password 123456, 100.00 in the wallet) logged in
 * on MainActivity; a friend ("Nick0002") and a third user ("Nick0003"), each with pay password
 * 654321 and 100.00, who act from their own phones over HTTP and the relay; a group of the three
 * that I own.
 */
public abstract class RedPackTestSupport extends TestSupport {
    protected static final String ME = "13800000001", FRIEND = "13800000002", THIRD = "13800000003";
    protected String me, friend, third, group;
    protected MainActivity main;
    private final Map<String, String> tokens = new HashMap<>();

    protected void loggedIn() throws Exception {
        me = register(ME, "secret1", deviceId(), true);
        friend = register(FRIEND, "secret2", "phone2", true);
        third = register(THIRD, "secret3", "phone3", true);
        server.befriend(me, friend);
        group = server.createGroup(me, "Team", friend, third);
        server.wallet.setPayPassword(me, "123456");
        server.wallet.setPayPassword(friend, "654321");
        server.wallet.setPayPassword(third, "654321");
        for (String user : new String[]{me, friend, third}) server.wallet.record(user, 0, 1, 10000, "充值", null);
        main = start(MainActivity.class, login(ME, "secret1"));
        waitUntil("IM connected", () -> me.equals(RongIMClient.getInstance().getCurrentUserId()));
    }

    protected ConversationActivity chat(String type, String targetId) {
        return start(ConversationActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://cn.rongcloud.guoliao/conversation/" + type + "?targetId=" + targetId)));
    }

    /** The chat's shown messages, once there are this many. */
    protected static ListView messages(Activity chat, int count) throws Exception {
        ListView list = (ListView) chat.findViewById(R.id.rc_message_list);
        waitUntil(count + " messages", () -> list.getAdapter().getCount() == count);
        return list;
    }

    protected static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Starts the activity another one started, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** Runs the next service the app starts, as the system would. */
    @SuppressWarnings("unchecked")
    protected static void runStartedService() throws Exception {
        Intent[] intent = new Intent[1];
        waitUntil("a service started", () -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        Class<? extends android.app.IntentService> cls =
                (Class<? extends android.app.IntentService>) Class.forName(intent[0].getComponent().getClassName());
        Robolectric.buildIntentService(cls, intent[0]).create().handleIntent();
    }

    /** Lays a list or grid out on a phone-sized screen, so its rows exist. */
    protected static View laidOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    /** The view showing this text in the latest dialog, once it shows. */
    protected static View inDialog(String text) throws Exception {
        waitUntil("a dialog showing " + text, () -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    protected static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A request of the user with this phone from their own phone; returns the reply's JSON. */
    protected JsonObject as(String phone, String method, String path, String json) throws Exception {
        String token = tokens.get(phone);
        if (token == null) {
            String password = ME.equals(phone) ? "secret1" : FRIEND.equals(phone) ? "secret2" : "secret3";
            String device = ME.equals(phone) ? deviceId() : FRIEND.equals(phone) ? "phone2" : "phone3";
            token = call("POST", "/chat/auth/mobile/login", new com.google.gson.Gson().toJson(
                    new LoginBean(device, 0, phone, MD5.encrypt(password))), "").getAsJsonObject("data").get("token").getAsString();
            tokens.put(phone, token);
        }
        return call(method, path, json, token);
    }

    /** The friend or third user sends a red packet (pay password 654321); returns its id. */
    protected String sendsRedPack(String phone, int type, String sendTo, int num, int amount, String memo) throws Exception {
        JsonObject reply = as(phone, "POST", "/chat/redpack/send", "{\"num\":" + num + ",\"redMsg\":\"" + memo
                + "\",\"sendTo\":\"" + sendTo + "\",\"type\":" + type + ",\"payPass\":\"" + MD5.encrypt("654321")
                + "\",\"amount\":" + amount + "}");
        return reply.get("data").getAsString();
    }

    /** The relay delivers a red packet message from the user of this IM token into a chat. */
    protected void relaysRedPack(String imToken, int type, String targetId, String sender, String redId, int price, int redType,
                                 String memo) throws Exception {
        relaySend(imToken, "client-" + sender, type, targetId, "GR:RedPacketMsg", "{\"msg\":\"" + memo + "\",\"num\":1,"
                + "\"operatorUserId\":\"" + sender + "\",\"redPackId\":\"" + redId + "\",\"price\":" + price + ",\"type\":" + redType + "}");
    }

    private JsonObject call(String method, String path, String json, String token) throws Exception {
        Request.Builder request = new Request.Builder().url(server.url() + path).header("token", token);
        if ("POST".equals(method)) request.post(RequestBody.create(MediaType.parse("application/json"), json));
        String body = new OkHttpClient().newCall(request.build()).execute().body().string();
        return new JsonParser().parse(body).getAsJsonObject();
    }
}
