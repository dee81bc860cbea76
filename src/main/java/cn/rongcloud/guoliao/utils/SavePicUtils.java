package cn.rongcloud.guoliao.utils;

import android.text.TextUtils;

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
}
