/*
 * Signs up and credits the wallet 3333 fen on the server. It then reaches withdrawal through the
 * card dialog and drives the amount checks, the pay-password screen and the success screen. The
 * tip reads 33.33 because the recorded fen are divided by 100. The final balance of 0 shows that
 * the whole amount left the wallet.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.rongcloud.guoliao.R;

@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest extends WalletTestSupport {
    @Test
    public void withdrawalChecksTheAmountNeedsThePayPasswordThenTheWholeBalanceGoes() throws Exception {
        signUp();
        server.wallet.record(me, 3, 1, 3333, "红包", null);
        WithdrawActivity withdraw = throughCardDialog(openWalletWithCard(), R.id.tv_getDeposit);
        waitUntil("balance", () -> "当前可提现余额33.33元，最低提现金额10.00元。".equals(text(withdraw, R.id.show_tips)));
        waitUntil("rules", () -> "单笔限额50000.00，每日限额100000.00".equals(text(withdraw, R.id.tips_chongzhi_tv)));
        waitUntil("agreement", () -> text(withdraw, R.id.chongzhi_tv).contains("提现申请提交后从余额扣除"));
        // Each pair is an input and its expected toast: empty, 5 below the 10.00 minimum, and 200
        // above the 33.33 balance.
        String[][] checks = {{"", "输入的金额不能为空"}, {"5", "单笔提现金额不能少于10.00元"}, {"200", "可用余额不足，最多可提现33.33"}};
        for (String[] check : checks) {
            type(withdraw, R.id.tixian_qian_et, check[0]);
            click(withdraw, R.id.tixian_bt);
            waitForToast(check[1]);
        }
        // Clearing the toasts keeps the earlier below-minimum toast from satisfying the next wait,
        // so the lone dot must produce that toast itself.
        ShadowToast.reset();
        type(withdraw, R.id.tixian_qian_et, ".");
        click(withdraw, R.id.tixian_bt);
        waitForToast("单笔提现金额不能少于10.00元");
        type(withdraw, R.id.tixian_qian_et, "33.33");
        click(withdraw, R.id.tixian_bt);
        WalletPasswordActivity pay = next(withdraw);
        assertEquals(3333, pay.getIntent().getIntExtra("amount", 0));
        enterPassword(pay, "111111");
        waitForToast("支付密码错误");
        reenterPassword(pay, "123456");
        WithdrawalSuccessfulActivity done = next(pay);
        assertEquals("￥ 33.33", text(done, R.id.tvRemarkTitle));
        assertEquals(0, server.wallet.balance(me));
    }
}
