/*
 * Draws a 96-pixel square PNG avatar and stores it in the app cache's "avatar" folder. The file
 * name is the MD5 of the id and text, so a repeat call with the same inputs returns the saved file
 * without drawing again. The background colour depends only on the id, and the first character of
 * the name, or of the id when the name is empty, is drawn in white in the centre.
 */
package cn.rongcloud.guoliao.server.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;

import cn.rongcloud.guoliao.utils.SharedPreferencesContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes a default avatar: a coloured square with the first character of the name.
 */
public class RongGenerate {

    private static final int SIZE = 96;
    private static final int[] COLORS = {
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF7986CB, 0xFF4FC3F7,
            0xFF4DB6AC, 0xFF81C784, 0xFFFFB74D, 0xFFA1887F, 0xFF90A4AE};

    /** Returns the "file://" URI of the avatar PNG in the cache dir, or null when it cannot be written. */
    public static String generateDefaultAvatar(String name, String userId) {
        // A null userId counts as empty, so the hash and file name below always have a string to
        // work with.
        String id = userId == null ? "" : userId;
        String text = TextUtils.isEmpty(name) ? id : name;
        File dir = new File(SharedPreferencesContext.getInstance().getContext().getCacheDir(), "avatar");
        // Changing the name gives a new file name, so the old avatar file stays in the cache and
        // is not overwritten.
        File file = new File(dir, MD5.encrypt(id + "_" + text) + ".png");
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Clearing the sign bit keeps the remainder non-negative; for example a hash of -7 becomes
        // 2147483641, and 2147483641 % 10 = 1 picks the second colour.
        canvas.drawColor(COLORS[(id.hashCode() & 0x7fffffff) % COLORS.length]);
        // When both the name and the id are empty, the avatar is a plain coloured square.
        if (text.length() > 0) {
            // Takes the first code point, not the first char, so a character written as a
            // surrogate pair is not split.
            String first = text.substring(0, text.offsetByCodePoints(0, 1));
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(SIZE / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // The ascent is negative and the descent positive, so subtracting half their sum moves
            // the baseline until the glyph's middle sits on the square's centre.
            canvas.drawText(first, SIZE / 2f, SIZE / 2f - (fm.ascent + fm.descent) / 2f, paint);
        }
        // Creates the avatar folder before the first write; it may not exist yet.
        dir.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            NLog.e(e);
            return null;
        } finally {
            // Frees the bitmap's pixels on both success and failure, because the file now holds
            // the image.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return Uri.fromFile(file).toString();
    }
}
