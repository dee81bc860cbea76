package cn.rongcloud.guoliao.ui.activity.me;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.TestSupport;
import cn.rongcloud.guoliao.ui.activity.MainActivity;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The me tab's tests: a user logged in on the main screen, and the screens started from there. */
public abstract class MeTestSupport extends TestSupport {
    protected static final String PHONE = "13700000001", PASSWORD = "secret1";
    protected String userNo;
    protected MainActivity main;

    @Before
    public void loginToMain() throws Exception {
        userNo = register(PHONE, PASSWORD, deviceId(), true);
        main = start(MainActivity.class, login(PHONE, PASSWORD));
    }

    /** Taps a row of the me tab and starts the screen it opens. */
    protected <T extends Activity> T openFromMe(int row) throws Exception {
        click(main, R.id.tab_me);
        click(main, row);
        return startNext(main);
    }

    /** Starts the screen the given one opened last. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startNext(Activity from) throws Exception {
        Intent next = nextStarted(from);
        return start((Class<T>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** Opens the settings, then the screen behind one of its rows. */
    protected <T extends Activity> T openFromSettings(int row) throws Exception {
        SettingActivity settings = openFromMe(R.id.me_settings);
        click(settings, row);
        return startNext(settings);
    }

    /** Calls the server directly (GET, or POST when json is given) with this login token. */
    protected JsonObject call(String path, String token, String json) throws Exception {
        Request.Builder request = new Request.Builder().url(server.url() + path).header("token", token);
        if (json != null) request.post(RequestBody.create(MediaType.parse("application/json"), json));
        String body = new OkHttpClient().newCall(request.build()).execute().body().string();
        return new JsonParser().parse(body).getAsJsonObject();
    }
}
