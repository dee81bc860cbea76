package cn.rongcloud.guoliao.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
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

    /** A bank's icon id (bank list) as its picture URL. */
    public static String getImageUrlNew(String iconId) {
        return TextUtils.isEmpty(iconId) ? "" : IMAGE_HOST + "/chat/bank/" + iconId + ".png";
    }

    /** The avatar value sent to the server: the stored path as the upload returned it. */
    public static String getServerPath(String path) {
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

    /** The view as drawn on screen, as a picture of its size. */
    public static Bitmap createBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the picture as name.jpg in the public Pictures folder, has the gallery index it and
     * says where it went (or that it failed).
     */
    public static void saveBmp2Gallery(Context context, Bitmap bitmap, String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, name + ".jpg");
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        Toast.makeText(context, "图片已保存到" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
    }
}
