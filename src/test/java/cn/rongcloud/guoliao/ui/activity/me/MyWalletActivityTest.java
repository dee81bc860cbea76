/*
 * Robolectric tests of the wallet screen, built on WalletTestSupport's helpers (signUp,
 * openWallet, startWallet, serverDown, sensor, latestDialog) and on the server.wallet state. They
 * check the balance and where each row leads both before and after a pay password and a card
 * exist. They also check the single card prompt when the screen is opened to recharge, the notice
 * for a frozen wallet, the cached wallet when the server fails, and the fingerprint switch's
 * checks in their order. Server state is changed directly, and the screen reads it again when its
 * controller is paused and resumed.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.BankCardBean;
import cn.rongcloud.guoliao.server.utils.NLog;

@RunWith(RobolectricTestRunner.class)
public class MyWalletActivityTest extends WalletTestSupport {
    @Test
    public void showsBalanceAndOpensItsRows() throws Exception {
        signUp();
        // A record of 12345 shows as 123.45, so amounts are kept in hundredths.
        server.wallet.record(me, 3, 1, 12345, "红包", null);
        MyWalletActivity wallet = openWallet();
        assertEquals("123.45", text(wallet, R.id.tv_change));
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.tv_cardNum).getVisibility());
        // Without a pay password the row offers to set one, and the bank-card row is refused.
        assertEquals("设置支付密码", text(wallet, R.id.set_pass_tv));
        click(wallet, R.id.rl_mybank);
        waitForToast("请先设置支付密码");
        NLog.setDebug(false); // a debug build skips this check
        click(wallet, R.id.tv_recharge);
        waitForToast("请先绑定银行卡！");
        click(wallet, R.id.rl_tradeDetail);
        assertEquals(TransactionRecordActivity.class.getName(), nextStarted(wallet).getComponent().getClassName());
        click(wallet, R.id.rl_changepass);
        // The change-password row passes type 1 while no pay password exists, and type 3 once one
        // does (checked further down).
        assertEquals(1, nextStarted(wallet).getIntExtra("type", 0));
        click(wallet, R.id.rl_forget);
        Intent forget = nextStarted(wallet);
        assertEquals(ForgetWalletPasswordActivity.class.getName(), forget.getComponent().getClassName());
        assertEquals(PHONE, forget.getStringExtra("phone"));

        server.wallet.setPayPassword(me, "123456");
        server.wallet.addCard(me, "6222000011112222", CARD_PHONE);
        // Pausing and then resuming makes the screen load the wallet again, which picks up the
        // password and card that were set directly on the server.
        walletController.pause().resume();
        waitUntil("label", () -> "修改支付密码".equals(text(wallet, R.id.set_pass_tv)));
        assertEquals(View.GONE, wallet.findViewById(R.id.tv_cardNum).getVisibility());
        click(wallet, R.id.rl_changepass);
        assertEquals(3, nextStarted(wallet).getIntExtra("type", 0));
        click(wallet, R.id.rl_mybank);
        assertEquals(BindBankListActivity.class.getName(), nextStarted(wallet).getComponent().getClassName());
        // Recharge and withdraw both open a card chooser; its only card is picked and must reach
        // the next screen as the "bean" extra.
        for (int id : new int[]{R.id.tv_recharge, R.id.tv_getDeposit}) {
            click(wallet, id);
            ListView cards = (ListView) latestDialog().findViewById(R.id.show_item_lv);
            waitUntil("cards", () -> cards.getAdapter().getCount() == 1);
            // populateItems lays out the ListView's rows, so getChildAt(0) exists for
            // performItemClick.
            shadowOf(cards).populateItems();
            cards.performItemClick(cards.getChildAt(0), 0, 0);
            Intent next = nextStarted(wallet);
            assertEquals((id == R.id.tv_recharge ? RechargeActivity.class : WithdrawActivity.class).getName(),
                    next.getComponent().getClassName());
            assertEquals("6222000011112222", ((BankCardBean) next.getParcelableExtra("bean")).getCardNo());
        }
        click(wallet, R.id.tv_recharge);
        // The chooser's new-card button leads to card binding instead.
        latestDialog().findViewById(R.id.from_new_card_bt).performClick();
        assertEquals(BindBankListActivity.class.getName(), nextStarted(wallet).getComponent().getClassName());
    }

    @Test
    public void openedToRechargeItAsksForACardOnceNotOnEveryResume() throws Exception {
        signUp();
        // The wallet is built directly from the login intent with isRec set, skipping the me tab,
        // so the prompt can only come from start-up.
        Intent intent = login(PHONE, "secret1").setClass(RuntimeEnvironment.getApplication(), MyWalletActivity.class);
        walletController = Robolectric.buildActivity(MyWalletActivity.class, intent.putExtra("isRec", true)).setup();
        waitForToast("请先绑定银行卡！");
        // Toasts are cleared so that the final check sees only what the resume shows.
        ShadowToast.reset();
        server.wallet.record(me, 3, 1, 500, "红包", null);
        walletController.pause().resume();
        waitUntil("balance", () -> "5.00".equals(text(walletController.get(), R.id.tv_change)));
        // The resume reloads the balance (500 gives 5.00) but must not show the card prompt again.
        assertFalse(ShadowToast.showedToast("请先绑定银行卡！"));
    }

    @Test
    public void frozenWalletShowsItsNoticeAndCloses() throws Exception {
        signUp();
        // Status 1 makes the screen show a notice, and dismissing that notice must finish the
        // screen.
        server.wallet.setStatus(me, 1);
        MyWalletActivity wallet = startWallet();
        waitUntil("notice", () -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.tv_content) != null);
        latestDialog().dismiss();
        waitUntil("closed", wallet::isFinishing);
    }

    @Test
    public void showsTheCachedWalletWhenTheServerFails() throws Exception {
        signUp();
        server.wallet.record(me, 3, 1, 500, "红包", null);
        openWallet();
        // With the server down, the resume shows the network toast and the balance stays at the
        // cached 5.00.
        serverDown();
        walletController.pause().resume();
        waitForToast("网络连接失败，请检查网络");
        assertEquals("5.00", text(walletController.get(), R.id.tv_change));
    }

    @Test
    public void fingerprintSwitchChecksSensorLockAndFingers() throws Exception {
        MyWalletActivity wallet = openWallet();
        // The shadow package manager starts without the fingerprint feature, so opening the wallet
        // already shows the unsupported toast.
        waitForToast("该手机不支持指纹识别");
        CheckBox box = (CheckBox) wallet.findViewById(R.id.check_zhiwen);
        box.performClick();
        waitForToast("该手机不支持指纹解锁");
        assertFalse(box.isChecked());

        // Each requirement is met in turn: the feature with its hardware, then a secure lock
        // screen, then an enrolled fingerprint. Until all are met, each click gives the toast for
        // the next missing one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        sensor().setIsHardwareDetected(true);
        box.performClick();
        waitForToast("请设置锁屏密码");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        box.performClick();
        waitForToast("没有录入指纹");
        assertFalse(box.isChecked());
        sensor().setDefaultFingerprints(1);
        box.performClick();
        // Once every check passes, the click opens TouchIDActivity in setting mode.
        Intent touch = nextStarted(wallet);
        assertEquals(TouchIDActivity.class.getName(), touch.getComponent().getClassName());
        assertTrue(touch.getBooleanExtra("isSettingPage", false));
        // With TOUCH_ID already on, a click must turn it off in the saved preferences.
        App.saveBoolean("TOUCH_ID", true);
        box.performClick();
        assertFalse(App.getBoolean("TOUCH_ID", true));
    }
}
