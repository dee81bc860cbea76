package cn.rongcloud.guoliao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.rongcloud.guoliao.ui.activity.user.LoginActivity;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import standin.server.ChatServer;

/**
 * Shared by the tests: the stand-in server on a free loopback port with chat.server pointing at it,
 * waiting for background work, and a user registered and logged in through the server and the app.
 */
public abstract class TestSupport {
    protected ChatServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new ChatServer(0);
        System.setProperty("chat.server", server.url());
        // FileProvider keeps the folders of its first app in a static cache; each test has new ones
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // as in a new process, ButterKnife's click debouncer starts on (a test ending right after a
        // bound click drops the queued runnable that would turn it back on)
        Field debouncer = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        debouncer.setAccessible(true);
        debouncer.set(null, true);
    }

    @After
    public void stopServer() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        System.clearProperty("chat.server");
        server.close();
    }

    /** Starts a screen; the activities started before it are forgotten. */
    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Runs the main looper (its clock in step) until the condition holds. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > deadline) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Waits for the next activity the given one starts. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil("an activity started by " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Waits for a toast with this text. */
    public static void waitForToast(final String text) throws Exception {
        waitUntil("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks a view, a second later than anything before (the screens ignore quick repeats). */
    public static void click(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        activity.findViewById(id).performClick();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String deviceId() {
        return cn.rongcloud.guoliao.utils.GetAndroidUniqueMark.getUniqueId(RuntimeEnvironment.getApplication());
    }

    /** A PNG picture in the app's cache holding a QR code of this text, one pixel a module (blank when null). */
    protected static File picture(String qrText) throws Exception {
        BitMatrix matrix = qrText == null ? null : new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 0, 0);
        int size = matrix == null ? 300 : matrix.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        if (matrix != null) {
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    if (matrix.get(x, y)) bitmap.setPixel(x, y, 0xFF000000);
                }
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + System.nanoTime() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Registers a user on the server, as the register screens do, from this device. */
    protected String register(String phone, String password) throws Exception {
        return register(phone, password, deviceId(), false);
    }

    /**
     * Registers a user from the given device; with complete, logs in there and sets a nickname,
     * avatar and sex, as the profile screen does.
     */
    protected String register(String phone, String password, String deviceId, boolean complete) throws Exception {
        post("/chat/auth/sms/send", "{\"mobile\":\"" + phone + "\",\"type\":0}");
        String token = post("/chat/auth/register/code/validate",
                "{\"mobile\":\"" + phone + "\",\"code\":\"" + server.smsCode(phone) + "\"}");
        token = new com.google.gson.JsonParser().parse(token).getAsJsonObject().get("data").getAsString();
        // the field names are those of RegisterBean
        String body = new com.google.gson.Gson().toJson(new cn.rongcloud.guoliao.server.request_new.RegisterBean(
                "", null, deviceId, 0, phone, token, cn.rongcloud.guoliao.server.utils.MD5.encrypt(password)));
        post("/chat/auth/register", body);
        if (complete) {
            String login = post("/chat/auth/mobile/login", new com.google.gson.Gson().toJson(new cn.rongcloud.guoliao.server.request_new.LoginBean(
                    deviceId, 0, phone, cn.rongcloud.guoliao.server.utils.MD5.encrypt(password))));
            token = new com.google.gson.JsonParser().parse(login).getAsJsonObject()
                    .getAsJsonObject("data").get("token").getAsString();
            post("/chat/user/set", "{\"nickName\":\"Nick" + phone.substring(7) + "\",\"avatar\":\"/a.png\",\"sex\":1}", token);
        }
        return (String) server.user(phone).get("userNo");
    }

    /** Logs in on the server from the given device, as that user's own phone would; returns the IM token. */
    protected String imToken(String phone, String password, String deviceId) throws Exception {
        String login = post("/chat/auth/mobile/login", new com.google.gson.Gson().toJson(new cn.rongcloud.guoliao.server.request_new.LoginBean(
                deviceId, 0, phone, cn.rongcloud.guoliao.server.utils.MD5.encrypt(password))));
        return new com.google.gson.JsonParser().parse(login).getAsJsonObject()
                .getAsJsonObject("data").get("imToken").getAsString();
    }

    /** What the relay hands another IM client of that user (which then becomes the active one). */
    protected String fetchAs(String imToken, String client) throws Exception {
        get("/im/connect?token=" + imToken + "&client=" + client);
        return get("/im/fetch?token=" + imToken + "&client=" + client);
    }

    /** Another IM client of that user sends a message through the relay. */
    protected void relaySend(String imToken, String client, int type, String targetId, String objectName, String content) throws Exception {
        get("/im/connect?token=" + imToken + "&client=" + client);
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("token", imToken);
        body.addProperty("client", client);
        body.addProperty("type", type);
        body.addProperty("targetId", targetId);
        body.addProperty("objectName", objectName);
        body.addProperty("content", content);
        post("/im/send", body.toString());
    }

    private String get(String path) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(server.url() + path).build()).execute().body().string();
    }

    private String post(String path, String json) throws Exception {
        return post(path, json, "");
    }

    private String post(String path, String json, String token) throws Exception {
        Request request = new Request.Builder().url(server.url() + path).header("token", token)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /** Logs in through LoginActivity; returns the intent of the screen it opens. */
    protected Intent login(String phone, String password) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.de_login_phone, phone);
        type(login, R.id.de_login_password, password);
        click(login, R.id.de_login_sign);
        return nextStarted(login);
    }
}
