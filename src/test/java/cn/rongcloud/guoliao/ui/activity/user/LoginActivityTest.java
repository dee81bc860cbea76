/*
 * Drives the login screen against the server and checks where each outcome leads. Accounts
 * registered with deviceId() and true reach the main screen, with the user number, token, cached
 * nickname and an IM connection. An account registered with only phone and password also goes to
 * profile completion. One registered on another device id must enter an SMS code. Bad input and a
 * wrong password give toasts. The tests also cover the country picker's result, the agreement
 * pages, and passing an auth URI on to OAuth.
 */
package cn.rongcloud.guoliao.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.TestSupport;
import cn.rongcloud.guoliao.ui.activity.DiscoverDetailedActivity;
import cn.rongcloud.guoliao.ui.activity.MainActivity;
import cn.rongcloud.guoliao.ui.activity.OAuthActivity;
import cn.rongcloud.guoliao.ui.activity.SelectCountryActivity;
import cn.rongcloud.guoliao.utils.Config;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends TestSupport {
    @Test
    public void loginOpensMainSavesUserAndConnectsIm() throws Exception {
        // Declared final so the anonymous Callable below can read it.
        final String userNo = register("13900000001", "secret1", deviceId(), true);
        Intent next = login("13900000001", "secret1");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(userNo, App.getString(Config.userNo, ""));
        assertFalse(App.getString(Config.token, "").isEmpty());
        assertEquals("Nick0001", RongUserInfoManager.getInstance().getUserInfo(userNo).getName());
        // the password is not kept on the phone, the phone number is and fills the next login
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).contains("loginpassword"));
        assertEquals("13900000001", text(start(LoginActivity.class), R.id.de_login_phone));
        // The IM connection is only awaited after the main screen starts with the intent that
        // login produced.
        start(MainActivity.class, next);
        // Connecting is asynchronous, so the test polls until the IM client reports the registered
        // user as its current one.
        waitUntil("IM connected", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return userNo.equals(RongIMClient.getInstance().getCurrentUserId());
            }
        });
    }

    @Test
    public void incompleteProfileOpensProfileScreenAfterMain() throws Exception {
        register("13900000002", "secret2");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.de_login_phone, "13900000002");
        type(login, R.id.de_login_password, "secret2");
        click(login, R.id.de_login_sign);
        Intent profile = nextStarted(login); // the latest started comes first
        assertEquals(InputUserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen receives the typed password and phone as extras, which the profile
        // tests rely on.
        assertEquals("secret2", profile.getStringExtra("pass"));
        assertEquals("13900000002", profile.getStringExtra("phone"));
        // Main was started before the profile screen, so it comes out second.
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void loginChecksAndServerErrors() throws Exception {
        register("13900000003", "secret3");
        LoginActivity login = start(LoginActivity.class);
        // Checks run in order (empty phone, empty password, a space in the password), and only
        // input that passes all of them reaches the server, whose wrong-password reply becomes a
        // toast.
        click(login, R.id.de_login_sign);
        waitForToast(login.getString(R.string.phone_number_is_null));
        type(login, R.id.de_login_phone, "13900000003");
        click(login, R.id.de_login_sign);
        waitForToast(login.getString(R.string.password_is_null));
        type(login, R.id.de_login_password, "sec ret3");
        click(login, R.id.de_login_sign);
        waitForToast(login.getString(R.string.password_cannot_contain_spaces));
        type(login, R.id.de_login_password, "wrong33");
        click(login, R.id.de_login_sign);
        waitForToast("账号或密码错误");
        assertTrue(shadowOf(login).getNextStartedActivity() == null);
    }

    @Test
    public void newDeviceLogsInWithSmsCode() throws Exception {
        // Registered on a different device id, so logging in from this device asks for a code.
        register("13900000004", "secret4", "another-device", true);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.de_login_phone, "13900000004");
        type(login, R.id.de_login_password, "secret4");
        click(login, R.id.de_login_sign);
        waitForToast("您的设备第一次登录，需要输入验证码");
        assertEquals(View.VISIBLE, login.findViewById(R.id.show_iv_code).getVisibility());
        click(login, R.id.reg_getcode);
        waitForToast(login.getString(R.string.messge_send));
        // After sending, the get-code button becomes a countdown of digits followed by s.
        assertTrue(text(login, R.id.reg_getcode).matches("\\d+s"));
        // The code is read back from the server's SMS record for this phone.
        type(login, R.id.reg_code, server.smsCode("13900000004"));
        click(login, R.id.de_login_sign);
        // The second tap sends the code along with phone and password and now opens the main
        // screen.
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void chosenCountryIsShown() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.reg_country_select);
        // The picker is opened for a result, so the test starts it from the recorded intent and
        // hands its result back to the login screen itself.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SelectCountryActivity.class.getName(), request.intent.getComponent().getClassName());
        SelectCountryActivity select = start(SelectCountryActivity.class, request.intent);
        ListView list = (ListView) select.findViewById(R.id.country_list);
        // Position 4 (row 4, id 4) is the entry the last two assertions expect, code +1 and United
        // States.
        list.performItemClick(list.getChildAt(4), 4, 4);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("+1", text(login, R.id.reg_country_code));
        assertEquals("United States", text(login, R.id.reg_country_name));
    }

    @Test
    public void agreementLinksAndLanguageLabel() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        assertEquals(login.getString(R.string.lang_chs), text(login, R.id.chg_lang));
        // Both handlers are called directly with null, and each starts the detail screen with its
        // page address in EXTRA_TEXT.
        login.protocolUrl(null);
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(DiscoverDetailedActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://app.example/chat/static/agree.html", page.getStringExtra(Intent.EXTRA_TEXT));
        login.privateUrl(null);
        assertEquals("https://app.example/chat/static/policy.html",
                shadowOf(login).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // Starting the detail screen with that intent confirms that its WebView loads the same
        // address.
        DiscoverDetailedActivity shown = start(DiscoverDetailedActivity.class, page);
        assertEquals("https://app.example/chat/static/agree.html",
                shadowOf((WebView) shown.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void loginHandsTheAuthUriToOAuth() throws Exception {
        register("13900000005", "secret5", deviceId(), true);
        // The auth URI travels as a parcelable extra named auth and must come out as the OAuth
        // screen's data.
        Uri auth = Uri.parse("guoliao://oauth?appid=demo&state=s1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("auth", auth);
        LoginActivity login = start(LoginActivity.class, intent);
        type(login, R.id.de_login_phone, "13900000005");
        type(login, R.id.de_login_password, "secret5");
        click(login, R.id.de_login_sign);
        Intent oauth = nextStarted(login); // the latest started comes first
        assertEquals(OAuthActivity.class.getName(), oauth.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(auth, oauth.getData());
        OAuthActivity page = start(OAuthActivity.class, oauth);
        // The loaded URL ends with the fixed scope and redirect parameters, followed by the appid
        // and state from the URI, demo and s1 here.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl()
                .endsWith("/authz/oauth/login?scope=snsapi_userinfo&redirect_uri=https%3a%2f%2flocalhost%2fauthorization_code_callback&appid=demo&state=s1"));
    }
}
