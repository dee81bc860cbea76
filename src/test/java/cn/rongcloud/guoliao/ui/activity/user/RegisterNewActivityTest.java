/*
 * Drives the register and password-reset screens end to end against the test server. Each flow
 * goes from LoginActivity to RegisterNewActivity, which sends and checks an SMS code, then to
 * SetPasswordActivity. From there it returns to LoginActivity with the phone filled in. The helper
 * requestCode supplies the code the server recorded for that phone. Robolectric does not deliver
 * activity results by itself, so the reset flow hands each result back by hand, innermost screen
 * first.
 */
package cn.rongcloud.guoliao.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.TestSupport;
import cn.rongcloud.guoliao.server.utils.MD5;
import cn.rongcloud.guoliao.ui.activity.MainActivity;

/** Registering and resetting the login password: RegisterNewActivity, then SetPasswordActivity. */
@RunWith(RobolectricTestRunner.class)
public class RegisterNewActivityTest extends TestSupport {
    /**
     * The "type" extra is passed as given, and the test reads no meaning into its value.
     */
    private RegisterNewActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterNewActivity.class).putExtra("type", type);
        return start(RegisterNewActivity.class, intent);
    }

    /**
     * Types the phone, asks for a code and waits for the sent toast. It then types the code the
     * test server recorded for that phone, so the next tap on reg_button can pass the code check.
     */
    private void requestCode(RegisterNewActivity screen, String phone) throws Exception {
        type(screen, R.id.reg_phone, phone);
        click(screen, R.id.reg_getcode);
        waitForToast(screen.getString(R.string.messge_send));
        // After sending, the button's label becomes a countdown such as "60s", which is digits
        // followed by "s".
        assertTrue(text(screen, R.id.reg_getcode).matches("\\d+s"));
        type(screen, R.id.reg_code, server.smsCode(phone));
    }

    @Test
    public void registerFromLoginThenLoginWithPhoneFilled() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.de_login_register);
        Intent registerIntent = nextStarted(login);
        RegisterNewActivity register = start(RegisterNewActivity.class, registerIntent);
        requestCode(register, "13700000001");
        click(register, R.id.reg_button);
        // SetPasswordActivity reuses the login screen's ids: de_login_phone is the first password
        // field and de_login_password is the confirmation.
        SetPasswordActivity setPassword = start(SetPasswordActivity.class, nextStarted(register));
        type(setPassword, R.id.de_login_phone, "secret1");
        type(setPassword, R.id.de_login_password, "secret1");
        click(setPassword, R.id.de_login_sign);
        Intent back = nextStarted(setPassword);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // The server stores the MD5 of the password and never the plain text, so the check
        // compares against MD5.encrypt("secret1").
        assertEquals(MD5.encrypt("secret1"), server.user("13700000001").get("password"));
        LoginActivity again = start(LoginActivity.class, back);
        // The intent back to login carries the new account's phone, which prefills the phone
        // field.
        assertEquals("13700000001", text(again, R.id.de_login_phone));
    }

    @Test
    public void registerChecks() throws Exception {
        // The checks run in the screen's order: an empty phone is rejected first, then a missing
        // code, then a wrong code, which the server rejects. Only after that does a real code get
        // through to SetPasswordActivity.
        RegisterNewActivity register = open(1);
        click(register, R.id.reg_button);
        waitForToast(register.getString(R.string.phone_number_is_null));
        type(register, R.id.reg_phone, "13700000002");
        click(register, R.id.reg_button);
        waitForToast(register.getString(R.string.code_is_null));
        type(register, R.id.reg_code, "000000");
        click(register, R.id.reg_button);
        waitForToast("验证码错误");
        requestCode(register, "13700000002");
        click(register, R.id.reg_button);
        SetPasswordActivity setPassword = start(SetPasswordActivity.class, nextStarted(register));
        // "abc" has 3 characters, which is under the 6-character minimum, so the length toast
        // shows before the two fields are compared.
        type(setPassword, R.id.de_login_phone, "abc");
        click(setPassword, R.id.de_login_sign);
        waitForToast("密码长度不能低于6位");
        type(setPassword, R.id.de_login_phone, "secret2");
        type(setPassword, R.id.de_login_password, "secret3");
        click(setPassword, R.id.de_login_sign);
        waitForToast(setPassword.getString(R.string.pass_not_true_txt));
    }

    @Test
    public void resetPasswordFromLoginThenLogIn() throws Exception {
        // The account must already exist, because resetting works on a registered phone.
        register("13700000003", "oldpass");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.de_login_forgot);
        // Forgot-password opens the reset screen for a result, so the Robolectric shadow is read
        // here, not nextStarted.
        ShadowActivity.IntentForResult toReset = shadowOf(login).getNextStartedActivityForResult();
        RegisterNewActivity reset = start(RegisterNewActivity.class, toReset.intent);
        requestCode(reset, "13700000003");
        click(reset, R.id.reg_button);
        ShadowActivity.IntentForResult toSet = shadowOf(reset).getNextStartedActivityForResult();
        assertNotNull(toSet);
        SetPasswordActivity setPassword = start(SetPasswordActivity.class, toSet.intent);
        type(setPassword, R.id.de_login_phone, "newpass");
        type(setPassword, R.id.de_login_password, "newpass");
        click(setPassword, R.id.de_login_sign);
        waitUntil("reset done", () -> setPassword.isFinishing());
        // Results go back innermost first: SetPasswordActivity's result to the reset screen, then
        // the reset screen's own result to login.
        shadowOf(reset).receiveResult(toSet.intent, Activity.RESULT_OK, shadowOf(setPassword).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        shadowOf(login).receiveResult(toReset.intent, Activity.RESULT_OK, shadowOf(reset).getResultIntent());
        // Login's result handler fills in both the phone and the new password from the returned
        // intent.
        assertEquals("13700000003", text(login, R.id.de_login_phone));
        assertEquals("newpass", text(login, R.id.de_login_password));
        click(login, R.id.de_login_sign);
        Intent next = nextStarted(login);
        // After signing in, either the profile-setup screen or the main screen is accepted, since
        // the test does not fix which one follows.
        assertTrue(next.getComponent().getClassName().equals(InputUserInfoActivity.class.getName())
                || next.getComponent().getClassName().equals(MainActivity.class.getName()));
    }
}
