package cn.rongcloud.guoliao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import java.io.InputStream;

public class SavePicUtils {

    private static final String IMAGE_HOST = "https://upload.example";

    /** A stored image path as a displayable URL; full URLs and local URIs pass unchanged. */
    public static String getImageUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (path.startsWith("http://") || path.startsWith("https://")
                || path.startsWith("file://") || path.startsWith("content://")) {
            return path;
        }
        return path.startsWith("/") ? IMAGE_HOST + path : IMAGE_HOST + "/" + path;
    }

    /** The avatar value sent to the server: the stored path as the upload returned it. */
    public static String getImageUrl1(String path) {
        return path;
    }

    /**
     * The picture behind the uri, scaled down by powers of two to fit maxWidth x maxHeight; null
     * when it cannot be read. The flag is unused (the one caller passes false).
     */
    public static Bitmap decodeUri(Context context, Uri uri, int maxWidth, int maxHeight, boolean flag) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
