/*
 * Gives the account an area through the server, logs in again and opens the user's own QR card
 * from the me tab. It checks the name and area shown and decodes the drawn code with ZXing to
 * confirm that it ends in the user number. It then saves the card as a JPEG and sends it to the
 * share list.
 */
package cn.rongcloud.guoliao.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.activity.friend.FriendTestSupport;
import cn.rongcloud.guoliao.ui.activity.friend.ListShareCardActivity;

@RunWith(RobolectricTestRunner.class)
public class MyCodeActivityTest extends FriendTestSupport {

    @Test
    public void theCardShowsMyCodeAndIsSavedOrShared() throws Exception {
        loggedIn(false);
        // The area is set on the server before the main screen is rebuilt from a fresh login, so
        // the card shows the new area.
        as(MY_PHONE, "secret1", deviceId(), "/chat/user/set", "{\"area\":\"北京\"}");
        main = start(cn.rongcloud.guoliao.ui.activity.MainActivity.class, login(MY_PHONE, "secret1"));
        MyCodeActivity card = entry(R.id.me_qr_code, MyCodeActivity.class);
        assertEquals("Nick0001", text(card, R.id.user_name_tv));
        assertEquals("北京", text(card, R.id.user_area_tv));
        ImageView code = (ImageView) card.findViewById(R.id.my_code_iv);
        // The bitmap appears after the screen opens, so the test polls for the drawable.
        waitUntil("the QR code", () -> code.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // RGBLuminanceSource takes the pixels as ARGB ints row by row, width times height of them.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        assertEquals("https://app.qrshare.example/download/download.html?user=" + me, new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());

        // Saving writes to the public Pictures folder, so storage permission is granted just
        // before it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(card, R.id.share_mycode_bt);
        choose("保存图片");
        waitUntil("saved", () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("图片已保存到"));
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertTrue(saved.length == 1 && saved[0].getName().endsWith(".jpg"));

        click(card, R.id.share_mycode_bt);
        choose("分享给尤信好友");
        // Sharing opens the share list with the user number and nickname as extras.
        Intent share = nextStarted(card);
        assertEquals(ListShareCardActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(me, share.getStringExtra("userId"));
        assertEquals("Nick0001", share.getStringExtra("username"));
    }
}
