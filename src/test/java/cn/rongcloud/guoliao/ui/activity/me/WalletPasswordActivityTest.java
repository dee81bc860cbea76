/*
 * Tests the pay password screens opened from the wallet: setting a new password with a
 * confirmation, changing it with the old one, and resetting a forgotten one after an SMS code.
 * Each accepted entry opens the next password screen, which enterAll follows. Toasts, labels and
 * the last screen's result code show the outcome.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.rongcloud.guoliao.R;

@RunWith(RobolectricTestRunner.class)
public class WalletPasswordActivityTest extends WalletTestSupport {
    /** Enters each password in turn, each on the screen the one before opened; returns the last screen. */
    private WalletPasswordActivity enterAll(Activity from, String... passwords) throws Exception {
        // The first screen is the one the caller started; each entry but the last must start the
        // following screen.
        WalletPasswordActivity screen = next(from);
        for (int i = 0; i < passwords.length; i++) {
            enterPassword(screen, passwords[i]);
            if (i < passwords.length - 1) screen = next(screen);
        }
        return screen;
    }

    @Test
    public void setPasswordConfirmsItAndAMismatchClears() throws Exception {
        MyWalletActivity wallet = openWallet();
        click(wallet, R.id.rl_changepass);
        // With no password set yet, two entries are needed: the new one and its confirmation.
        WalletPasswordActivity confirm = enterAll(wallet, "123456", "654321");
        assertEquals("确认支付密码", text(confirm, R.id.tips_pass_tv));
        waitForToast("密码和确认密码不一致！");
        // A mismatch clears the entry field.
        assertEquals("", text(confirm, R.id.gpv_customUi));
        reenterPassword(confirm, "123456");
        waitForToast("修改支付密码成功！");
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertTrue(confirm.isFinishing());
        // Once a password exists, the wallet label switches to the change wording after it
        // reloads.
        walletController.pause().resume();
        waitUntil("label", () -> "修改支付密码".equals(text(wallet, R.id.set_pass_tv)));
    }

    @Test
    public void changePasswordNeedsTheOldOne() throws Exception {
        signUp();
        server.wallet.setPayPassword(me, "123456");
        MyWalletActivity wallet = openWallet();
        click(wallet, R.id.rl_changepass);
        // A wrong old password still leads through the new and confirm screens; the error comes
        // only after all three entries.
        enterAll(wallet, "111111", "222222", "222222");
        waitForToast("原支付密码错误");
        click(wallet, R.id.rl_changepass);
        WalletPasswordActivity last = enterAll(wallet, "123456", "222222", "222222");
        assertEquals("请确认新支付密码", text(last, R.id.tips_pass_tv));
        waitForToast("重置支付密码成功！");
        assertEquals(Activity.RESULT_OK, shadowOf(last).getResultCode());
    }

    @Test
    public void forgottenPasswordIsResetAfterTheSmsCode() throws Exception {
        signUp();
        server.wallet.setPayPassword(me, "123456");
        MyWalletActivity wallet = openWallet();
        click(wallet, R.id.rl_forget);
        ForgetWalletPasswordActivity forget = next(wallet);
        assertEquals("请输入手机号137****0001收到的短信验证码", text(forget, R.id.tips_tc));
        click(forget, R.id.reg_button);
        waitForToast("验证码不能为空");
        click(forget, R.id.reg_getcode);
        waitForToast("验证码已发送");
        // The resend button turns into a countdown starting at 59s.
        assertEquals("59s", text(forget, R.id.reg_getcode));
        String code = server.smsCode(PHONE);
        type(forget, R.id.reg_code, code.equals("000000") ? "111111" : "000000");
        click(forget, R.id.reg_button);
        // The wrong code is only rejected after both new-password entries, not on the code screen.
        enterAll(forget, "654321", "654321");
        waitForToast("验证码错误");
        type(forget, R.id.reg_code, code);
        click(forget, R.id.reg_button);
        WalletPasswordActivity last = enterAll(forget, "654321", "654321");
        waitForToast("设置支付密码成功！");
        assertEquals(Activity.RESULT_OK, shadowOf(last).getResultCode());
        assertEquals(View.VISIBLE, forget.findViewById(R.id.reg_getcode).getVisibility());
    }
}
