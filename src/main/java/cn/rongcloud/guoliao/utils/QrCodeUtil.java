/*
 * Turns a non-empty string into a square black-and-white QR code bitmap sized from the display
 * width. The context is cast to Activity to read that width. zxing encodes the string as UTF-8
 * with low error correction and a margin of 2. The bit matrix is then copied into opaque ARGB
 * pixels, and null is returned for empty input or any failure.
 */
package cn.rongcloud.guoliao.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 生成二维码
 */

public class QrCodeUtil {

    public static Bitmap createQRImage(Context context, String url, Bitmap logoBitmap) {
        try {

            if (TextUtils.isEmpty(url)) return null;
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            int widthPix = display.getWidth();
            Log.e("widthPix", widthPix + "");
            //设置二维码图片大小
            int QR_WIDTH = widthPix / 5 * 3;
            int QR_HEIGHT = widthPix / 5 * 3;
            //配置参数
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); //字符集
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L); //容错级别
            hints.put(EncodeHintType.MARGIN, 2); //二维码边距
            //绘制二维码
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            BitMatrix matrix = qrCodeWriter.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            //创建像素数组
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (matrix.get(x, y)) {
                        // Pixels are stored row by row at y*width+x, with set modules opaque black
                        // and all others opaque white.
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }

            }
            //创建bitmap对象
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

            return bitmap;
        } catch (Exception e) {
            // Any exception, including a context that is not an Activity, ends in the null return
            // below.
            e.printStackTrace();
        }
        return null;
    }
}
