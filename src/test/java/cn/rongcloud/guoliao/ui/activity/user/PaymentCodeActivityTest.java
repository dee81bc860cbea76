/*
 * Covers the receive-money QR screen from the me tab. It shows a code under the transfer-code path
 * and takes an amount and remark from the setting screen. It then redraws a code that the server
 * resolves to that amount in fen and that remark, and it saves the image. Helpers decode the shown
 * bitmap with ZXing and wait on a screen's mLimit field, which the transfer test also uses. The
 * screen runs under an ActivityController so it can be paused and resumed around the returned
 * result.
 */
package cn.rongcloud.guoliao.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.redbag.RedPackTestSupport;

/** Receiving money by QR code: the code, its amount and remark, saving it. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCodeActivityTest extends RedPackTestSupport {

    /** The text of the QR code the screen shows, once it shows one different from before. */
    private static String code(Activity screen, String before) throws Exception {
        ImageView image = (ImageView) screen.findViewById(R.id.my_code_iv);
        // A one-element array lets the lambda keep the decoded text, because a lambda cannot
        // assign a local variable.
        String[] text = new String[1];
        // An empty before accepts the first code shown, while passing the previous code waits for
        // a redraw that decodes differently.
        waitUntil("a code", () -> image.getDrawable() instanceof BitmapDrawable
                && !(text[0] = decode(((BitmapDrawable) image.getDrawable()).getBitmap())).equals(before));
        return text[0];
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** Waits until the screen holds the pay rules (its limit checks are skipped until then). */
    static void rulesLoaded(Activity screen) throws Exception {
        // getDeclaredField searches only the runtime class itself, so the screen must declare
        // mLimit directly rather than inherit it.
        java.lang.reflect.Field limit = screen.getClass().getDeclaredField("mLimit");
        limit.setAccessible(true);
        waitUntil("the pay rules", () -> limit.get(screen) != null);
    }

    @Test
    public void theCodeTakesAnAmountAndARemarkAndIsSaved() throws Exception {
        loggedIn();
        click(main, R.id.tab_me);
        click(main, R.id.me_payment_code);
        Intent intent = nextStarted(main);
        assertEquals(PaymentCodeActivity.class.getName(), intent.getComponent().getClassName());
        // A controller is used so the screen can be paused and resumed around the result, as
        // happens while the setting screen is on top.
        ActivityController<PaymentCodeActivity> controller = Robolectric.buildActivity(PaymentCodeActivity.class, intent).setup();
        PaymentCodeActivity screen = controller.get();
        String first = code(screen, "");
        assertTrue(first.startsWith("https://chat-server.example" + PaymentCodeActivity.TRANSFER_CODE + "/"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.user_avate_iv).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llMoneyBar).getVisibility());

        click(screen, R.id.tvSetting);
        Intent settingIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        SettingMoenyActivity setting = start(SettingMoenyActivity.class, settingIntent);
        rulesLoaded(setting);
        waitUntil("the agreement", () -> text(setting, R.id.tvAgreement).contains("转账金额从余额扣除"));
        // 0 falls under the 0.01 minimum and 6000 over the 5000 single-transfer limit. Toasts are
        // reset each time so the wait matches only the new one.
        for (String[] c : new String[][]{{"0", "转账最低金额不能小于0.01元"}, {"6000", "单次转账金额不超过5000元"}}) {
            ShadowToast.reset();
            type(setting, R.id.evMoney, c[0]);
            click(setting, R.id.de_login_sign);
            waitForToast(c[1]);
        }
        type(setting, R.id.evMoney, "12.5");
        type(setting, R.id.evRemark, "lunch");
        click(setting, R.id.de_login_sign);
        assertTrue(setting.isFinishing());
        // The result is delivered between pause and resume, the order an activity sees when the
        // screen it started returns.
        controller.pause();
        shadowOf(screen).receiveResult(settingIntent, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
        controller.resume();
        // The 12.5 typed earlier comes back with two decimals.
        assertEquals("12.50", text(screen, R.id.tvMoney));
        String second = code(screen, first);
        // The code's last path segment is the id that the friend's scan request takes, and 12.50
        // comes back as 1250 fen.
        JsonObject scan = as(FRIEND, "GET", "/chat/transfer/scan/" + second.substring(second.lastIndexOf('/') + 1), null)
                .getAsJsonObject("data");
        assertEquals(1250, scan.get("amount").getAsInt());
        assertEquals("lunch", scan.get("remark").getAsString());
        assertEquals("Nick0001", scan.get("nickName").getAsString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(screen, R.id.tvSave);
        waitUntil("saved", () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("图片已保存到"));
        assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles().length);
        // Runs the rest of the lifecycle so the controller's screen ends destroyed.
        controller.pause().stop().destroy();
    }
}
