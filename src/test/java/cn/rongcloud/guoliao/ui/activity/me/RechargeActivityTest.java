/*
 * Drives a recharge end to end on Robolectric against the test server. In the first test, a wallet
 * with one card opens the recharge screen through the card dialog and the card, the limits and a
 * preset amount are checked. The recharge then passes the pay password screen and the SMS code
 * screen, with one wrong try on each, before the success screen, the server balance and the wallet
 * label are checked. The second test covers the amount checks made on the screen itself and the
 * per-payment limit that only the server enforces.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.rongcloud.guoliao.R;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest extends WalletTestSupport {
    @Test
    public void rechargeNeedsThePayPasswordAndTheSmsCodeThenTheBalanceGrows() throws Exception {
        MyWalletActivity wallet = openWalletWithCard();
        RechargeActivity recharge = throughCardDialog(wallet, R.id.tv_recharge);
        assertEquals("尾号2222", text(recharge, R.id.card_number_tv));
        assertEquals("工商银行", text(recharge, R.id.card_name_tv));
        waitUntil("rules", () -> "单笔限额50000.00，每日限额100000.00".equals(text(recharge, R.id.tips_chongzhi_tv)));
        assertEquals("充值金额≥1.00元", text(recharge, R.id.chongzhijine_tv));
        waitUntil("agreement", () -> text(recharge, R.id.chongzhi_tv).contains("充值金额从所选银行卡扣除"));
        // The preset list is waited for until it holds exactly 6 rows; tapping the second one
        // fills the amount field with 100.
        row(list(recharge, 6), 1).findViewById(R.id.show_tv).performClick();
        assertEquals("100", text(recharge, R.id.chongzhi_qian_tv));
        type(recharge, R.id.chongzhi_qian_tv, "1.05");
        click(recharge, R.id.chongzhi_bt);
        WalletPasswordActivity pay = next(recharge);
        // The amount travels in cents: the typed 1.05 arrives as 105.
        assertEquals(105, pay.getIntent().getIntExtra("amount", 0));
        enterPassword(pay, "111111");
        waitForToast("支付密码错误");
        reenterPassword(pay, "123456");
        ForgetWalletPasswordActivity sms = next(pay);
        assertEquals("请输入手机号137****0009收到的短信验证码", text(sms, R.id.tips_tc));
        String code = server.smsCode(CARD_PHONE);
        // Types a code sure to differ from the real one: if the server's code happens to be
        // 000000, 111111 is typed instead.
        type(sms, R.id.reg_code, code.equals("000000") ? "111111" : "000000");
        click(sms, R.id.reg_button);
        waitForToast("验证码错误");
        type(sms, R.id.reg_code, code);
        click(sms, R.id.reg_button);
        RechargeSuccessfulActivity done = next(sms);
        // The server balance is in cents, so 105 is the 1.05 recharged.
        assertEquals(105, server.wallet.balance(me));
        assertEquals("￥ 1.05", text(done, R.id.tvRemarkTitle));
        assertEquals(View.GONE, done.findViewById(R.id.tvRemarkTitle).getVisibility());
        assertTrue(text(done, R.id.tvCountdown).matches("等待充值结果中\\.\\.\\.[1-6]s"));
        // Advances the main looper 7 seconds, past the longest countdown the pattern above allows
        // (6s), after which the amount title is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.VISIBLE, done.findViewById(R.id.tvRemarkTitle).getVisibility());
        // Pausing and resuming the kept wallet makes it show the new balance.
        walletController.pause().resume();
        waitUntil("balance", () -> "1.05".equals(text(wallet, R.id.tv_change)));
    }

    @Test
    public void rechargeChecksTheAmountAndTheServerItsLimit() throws Exception {
        RechargeActivity recharge = throughCardDialog(openWalletWithCard(), R.id.tv_recharge);
        click(recharge, R.id.chongzhi_bt);
        waitForToast("充值金额不能为空！");
        // The limit text must have loaded before the amounts below are tried.
        waitUntil("rules", () -> !text(recharge, R.id.tips_chongzhi_tv).isEmpty());
        type(recharge, R.id.chongzhi_qian_tv, "0.5");
        click(recharge, R.id.chongzhi_bt);
        waitForToast("充值额度不能低于1.00元！");
        // The next two inputs give the same message, so the recorded toasts are cleared between
        // them.
        ShadowToast.reset();
        type(recharge, R.id.chongzhi_qian_tv, ".");
        click(recharge, R.id.chongzhi_bt);
        waitForToast("充值额度不能低于1.00元！");
        type(recharge, R.id.chongzhi_qian_tv, "50000.01");
        click(recharge, R.id.chongzhi_bt);
        // 50000.01 passes the screen's own checks; the per-payment limit is reported only after
        // the pay password, and the balance stays 0.
        enterPassword(next(recharge), "123456");
        waitForToast("充值金额超过单笔限额");
        assertEquals(0, server.wallet.balance(me));
    }
}
