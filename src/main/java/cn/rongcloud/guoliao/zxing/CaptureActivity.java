/*
 * Lets the user pick an image as soon as the screen is created, loads it at a bounded size through
 * SavePicUtils and runs zxing's QR reader over its pixels. The picker's answer arrives in
 * onActivityResult, which sets RESULT_OK with the decoded text only when decoding succeeds, shows
 * a toast when a picked picture can't be loaded or holds no code, and finishes in every case.
 */
package cn.rongcloud.guoliao.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.HashMap;
import java.util.Map;

import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.utils.SavePicUtils;

/**
 * The scanner: the user picks a picture of a QR code and its text comes back as the String extra
 * "result" (RESULT_OK). A picture without a code, or none picked, ends with RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {
    /**
     * Request code that ties the picker's answer back to this screen in onActivityResult.
     */
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a recreation the picker launched earlier still delivers
        // its answer, so launching again would open a second picker.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // A null bitmap skips decoding and selects the load-failure toast below.
            Bitmap bitmap = SavePicUtils.decodeUri(getApplicationContext(), data.getData(), 720, 1280, false);
            String text = bitmap == null ? null : decode(bitmap);
            if (text != null) {
                setResult(RESULT_OK, new Intent().putExtra("result", text));
            } else {
                // The result is never set on this path, so the screen ends with its default
                // RESULT_CANCELED.
                NToast.shortToast(this, bitmap == null ? "无法获取图片消息" : "未找到二维码消息");
            }
        }
        // Reached on every path, including a cancelled pick, so the scanner never stays open
        // without a picker.
        finish();
    }

    /** The text of the QR code in the picture, or null. */
    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel; a 720x1280 picture needs 921,600 ints, and the stride equal to
        // the width packs the rows with no gap.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        try {
            // RGBLuminanceSource turns the ARGB pixels into luminance, HybridBinarizer thresholds
            // them into black and white, and QRCodeReader locates and decodes one code.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (Exception e) {
            // Any failure, such as no code found or a failed checksum, becomes null, which the
            // caller reports as a picture without a code.
            return null;
        }
    }
}
