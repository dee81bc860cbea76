// Stand-in for io.rong.imkit.utilities.KitStorageUtils of the IM UI kit: saves media into the public
// pictures (or movies) folder and has the media scanner pick it up.
package io.rong.imkit.utilities;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class KitStorageUtils {
    private KitStorageUtils() {
    }

    /** Copies file into the public folder for type ("image" or "video"); true when saved. */
    public static boolean saveMediaToPublicDir(Context context, File file, String type) {
        if (file == null || !file.exists()) {
            return false;
        }
        File dir = Environment.getExternalStoragePublicDirectory(
                "video".equals(type) ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        String name = file.getName();
        if (name.indexOf('.') < 0) {
            name = name + ("video".equals(type) ? ".mp4" : ".jpg");
        }
        File target = new File(dir, name);
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return false;
        }
        MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, null, null);
        return true;
    }
}
