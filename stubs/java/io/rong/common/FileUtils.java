// Stand-in for io.rong.common.FileUtils of the IM SDK: where the kit keeps its cached files.
package io.rong.common;

import android.content.Context;

public final class FileUtils {
    private FileUtils() {
    }

    /** The app's cache directory (external when mounted, else internal). */
    public static String getCachePath(Context context) {
        java.io.File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}
