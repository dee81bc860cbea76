/*
 * Has the friend create a receive code on the server, turns it into a picture and scans it with
 * the add-friends scanner, then pays it from the transfer screen. One test pays a code fixed at
 * 12.50 through the pay-password sheet and checks that both wallets moved by 1250 fen. The other
 * uses a code with no amount, so the typed amount is checked, then starts the screen with an
 * unknown code id.
 */
package cn.rongcloud.guoliao.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.activity.friend.AddFirendsActivity;
import cn.rongcloud.guoliao.zxing.CaptureActivity;
import cn.rongcloud.redbag.RedPackTestSupport;
import cn.rongcloud.redbag.activities.WalletPasswordActivity;

/** Paying a scanned receive code: the payee, the checks, the pay sheet, the money moved. */
@RunWith(RobolectricTestRunner.class)
public class QRTransferActivityTest extends RedPackTestSupport {

    /** Scans a picture of this code with the add-friends screen's scanner; returns the screen it opens. */
    private QRTransferActivity scan(String code) throws Exception {
        click(main, R.id.tab_contacts);
        // clicked returns its activity, so tapping and following the started screen fit in one
        // expression.
        AddFirendsActivity add = follow(clicked(main, R.id.contacts_add_friends), AddFirendsActivity.class);
        click(add, R.id.saoyisao_ry);
        // Results are passed back by hand: the album pick feeds the scanner, and the scanner's
        // result feeds the add-friends screen, which then opens the transfer screen.
        Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
        CaptureActivity capture = start(CaptureActivity.class, scan);
        Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(code))));
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        QRTransferActivity pay = follow(add, QRTransferActivity.class);
        // Only the code's last path segment, its id, reaches the transfer screen in EXTRA_TEXT.
        assertEquals(code.substring(code.lastIndexOf('/') + 1), pay.getIntent().getStringExtra(Intent.EXTRA_TEXT));
        return pay;
    }

    private static Activity clicked(Activity activity, int id) {
        click(activity, id);
        return activity;
    }

    private String friendsCode(String amountFen, String remark) throws Exception {
        // The amount is sent in fen as a string, so "1250.0" shows as 12.50 and "0" leaves the
        // amount field open for typing.
        return as(FRIEND, "POST", "/chat/transfer/code", "{\"amount\":\"" + amountFen + "\",\"deviceId\":\"phone2\",\"deviceType\":0,"
                + "\"remark\":\"" + remark + "\",\"userNo\":\"" + friend + "\"}").get("data").getAsString();
    }

    @Test
    public void aScannedCodeIsPaidFromWalletToWallet() throws Exception {
        loggedIn();
        QRTransferActivity pay = scan(friendsCode("1250.0", "lunch"));
        waitUntil("the payee", () -> "Nick0002".equals(text(pay, R.id.tvNickName)));
        assertEquals("lunch", text(pay, R.id.tvQRRemark));
        assertEquals("12.50", text(pay, R.id.evMoney));
        assertFalse(pay.findViewById(R.id.evMoney).isEnabled());
        click(pay, R.id.de_login_sign);
        Intent sheetIntent = shadowOf(pay).getNextStartedActivityForResult().intent;
        WalletPasswordActivity sheet = start(WalletPasswordActivity.class, sheetIntent);
        assertEquals("转账", text(sheet, R.id.tvHongbao));
        assertEquals("￥12.50", text(sheet, R.id.amout_tv));
        // Six digits complete the entry, and the wrong password draws the error toast.
        type(sheet, R.id.gpv_customUi, "111111");
        waitForToast("支付密码错误");
        Thread.sleep(1100);
        type(sheet, R.id.gpv_customUi, "123456");
        waitUntil("paid", sheet::isFinishing);
        // The sheet's result code and intent are handed to the transfer screen by hand, which then
        // shows the success dialog.
        shadowOf(pay).receiveResult(sheetIntent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        inDialog("转账成功");
        // Both wallets start at 10000 fen, so 1250 leaves one at 8750 and the other at 11250.
        assertEquals(10000 - 1250, server.wallet.balance(me));
        assertEquals(10000 + 1250, server.wallet.balance(friend));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void theAmountIsCheckedAndABadCodeIsRefused() throws Exception {
        loggedIn();
        QRTransferActivity pay = scan(friendsCode("0", ""));
        waitUntil("the payee", () -> "Nick0002".equals(text(pay, R.id.tvNickName)));
        assertTrue(pay.findViewById(R.id.evMoney).isEnabled());
        PaymentCodeActivityTest.rulesLoaded(pay);
        for (String[] c : new String[][]{{"0", "转账最低金额不能小于0.01元"}, {"6000", "单次转账金额不超过5000元"}}) {
            ShadowToast.reset();
            type(pay, R.id.evMoney, c[0]);
            click(pay, R.id.de_login_sign);
            waitForToast(c[1]);
        }
        // Started with an id the server does not know, the screen reports the code as invalid.
        start(QRTransferActivity.class, new Intent().putExtra(Intent.EXTRA_TEXT, "nothing"));
        waitForToast("收款码无效");
    }
}
