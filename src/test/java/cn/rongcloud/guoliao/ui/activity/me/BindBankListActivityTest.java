/*
 * Tests the bank card list reached from the wallet. The list shows bound cards masked, followed by
 * an add row, and keeps showing them when the server is down. A card is added after form checks
 * and an SMS code, and unbound after the pay password. cards() gives each test a new user with pay
 * password 123456 and an optional card. cardsAgain() reopens the list from the same wallet, so a
 * test sees the server's current state.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.BankCardTypeBean;

@RunWith(RobolectricTestRunner.class)
public class BindBankListActivityTest extends WalletTestSupport {
    /**
     * The wallet screen kept by cards(), so cardsAgain() can reopen the list from it.
     */
    private MyWalletActivity wallet;

    private BindBankListActivity cards(boolean withCard) throws Exception {
        signUp();
        server.wallet.setPayPassword(me, "123456");
        if (withCard) server.wallet.addCard(me, "6222000011112222", CARD_PHONE);
        wallet = openWallet();
        return cardsAgain();
    }

    private BindBankListActivity cardsAgain() throws Exception {
        click(wallet, R.id.rl_mybank);
        return next(wallet);
    }

    /**
     * Reads the title text of row i from the list, expecting it to hold rows entries.
     */
    private static String title(BindBankListActivity list, int rows, int i) throws Exception {
        return ((TextView) row(list(list, rows), i).findViewById(R.id.title_tv)).getText().toString();
    }

    @Test
    public void listsMaskedCardsWithTheServersTipAndTheCacheWhenItFails() throws Exception {
        BindBankListActivity list = cards(true);
        // Only the last four digits stay readable: 6222000011112222 is shown as **** ****
        // ****2222. Row 1 is the add row.
        assertEquals("**** **** ****2222", title(list, 2, 0));
        View add = row(list(list, 2), 1);
        waitUntil("tip", () -> ((TextView) add.findViewById(R.id.show_toasss_tv)).getText().toString().contains("绑定需输入预留手机号收到的验证码"));
        add.findViewById(R.id.to_bank_type).performClick();
        Intent banks = nextStarted(list);
        assertEquals(SelectBankTypeActivity.class.getName(), banks.getComponent().getClassName());
        // Opening the bank types from the add row passes is_add as false, or leaves it unset.
        assertFalse(banks.getBooleanExtra("is_add", false));
        // With the server unreachable, the reopened list shows the network error toast but still
        // lists the card from before.
        serverDown();
        list = cardsAgain();
        waitForToast("网络连接失败，请检查网络");
        assertEquals("**** **** ****2222", title(list, 2, 0));
    }

    @Test
    public void addsACardAfterItsChecksAndTheSmsCode() throws Exception {
        BindBankListActivity list = cards(false);
        row(list(list, 1), 0).findViewById(R.id.add_bank_tv).performClick();
        SelectBankTypeActivity banks = next(list);
        // Picks row 1 of the five bank types. The card form carries that bank in its bean.
        row(list(banks, 5), 1).performClick();
        InputBankInfoActivity input = next(banks);
        // Each step clicks submit, expects the toast for the field still missing or wrong, then
        // fills that field. The ID is first typed with 17 characters, which is rejected for its
        // length, and then with 18.
        String[][] steps = {{"持卡人姓名不能为空", "username_et", "张三"}, {"持卡人身份证号码不能为空", "user_card_number_et", "11010119900101123"},
                {"身份证长度不正确", "user_card_number_et", "11010119900101123X"}, {"银行卡号不能为空", "card_number_et", "6222000011113333"},
                {"银行预留手机号不能为空", "user_phone_et", CARD_PHONE}};
        for (String[] step : steps) {
            click(input, R.id.reg_button);
            waitForToast(step[0]);
            // Turns each field's name into its resource id at run time.
            type(input, input.getResources().getIdentifier(step[1], "id", input.getPackageName()), step[2]);
        }
        click(input, R.id.reg_button);
        ForgetWalletPasswordActivity sms = next(input);
        assertEquals(ForgetWalletPasswordActivity.TYPE_BIND_BANK_CARD, sms.getIntent().getIntExtra("type", 0));
        // The get-code button is hidden on this screen. The code issued for CARD_PHONE is read
        // from the server.
        assertEquals(View.GONE, sms.findViewById(R.id.reg_getcode).getVisibility());
        String code = server.smsCode(CARD_PHONE);
        // Chooses a code that cannot match: 111111 if the real code is 000000, otherwise 000000.
        type(sms, R.id.reg_code, code.equals("000000") ? "111111" : "000000");
        click(sms, R.id.reg_button);
        waitForToast("验证码错误");
        type(sms, R.id.reg_code, code);
        click(sms, R.id.reg_button);
        waitForToast("银行卡添加成功！");
        assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
        assertEquals("建设银行", ((BankCardTypeBean) input.getIntent().getParcelableExtra("bean")).getBankName());
        // The new card is listed masked, ahead of the add row.
        assertEquals("**** **** ****3333", title(cardsAgain(), 2, 0));
    }

    @Test
    public void unbindsACardWithThePayPassword() throws Exception {
        BindBankListActivity list = cards(true);
        row(list(list, 2), 0).findViewById(R.id.unbind_tv).performClick();
        // Confirming the unbind opens the pay password screen.
        latestDialog().findViewById(R.id.unbind_confirm).performClick();
        WalletPasswordActivity pay = next(list);
        assertEquals("请输入支付密码", text(pay, R.id.tips_pass_tv));
        enterPassword(pay, "111111");
        waitForToast("支付密码错误");
        // After the wrong 111111, the correct 123456 unbinds the card and closes the screen. The
        // reopened list holds only the add row.
        reenterPassword(pay, "123456");
        waitForToast("解绑银行卡成功！");
        assertTrue(pay.isFinishing());
        list(cardsAgain(), 1);
    }
}
