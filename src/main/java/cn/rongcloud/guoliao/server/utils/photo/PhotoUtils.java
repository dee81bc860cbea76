package cn.rongcloud.guoliao.server.utils.photo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import cn.rongcloud.guoliao.server.utils.NLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo or picks one from the gallery and hands back a local file Uri.
 */
public class PhotoUtils {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int INTENT_TAKE = 2;
    public static final int INTENT_SELECT = 3;
    /**
     * Handled the same way as INTENT_TAKE, by reading back mTakeFile.
     */
    public static final int INTENT_CROP = 4;

    private final OnPhotoResultListener mListener;
    /**
     * Set by each takePicture call and read when the result arrives; it is kept only in memory.
     */
    private File mTakeFile;

    public interface OnPhotoResultListener {
        void onPhotoResult(Uri uri);

        void onPhotoCancel();
    }

    public PhotoUtils(OnPhotoResultListener listener) {
        mListener = listener;
    }

    public void takePicture(Activity activity) {
        // A timestamp in the name gives each capture its own file.
        mTakeFile = new File(photoDir(activity), "take_" + System.currentTimeMillis() + ".jpg");
        // The camera writes through the app's file provider into mTakeFile.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority must match a FileProvider declared for this package with the
        // ".fileprovider" suffix, or getUriForFile throws.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", mTakeFile));
        // Lets the camera app write to the provider Uri it receives.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, INTENT_TAKE);
    }

    public void selectPicture(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Limits the picker to images in the shared external media store.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, INTENT_SELECT);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The result code is checked before the request code, so any non-OK result, whatever its
        // request code, calls onPhotoCancel.
        if (resultCode != Activity.RESULT_OK) {
            mListener.onPhotoCancel();
            return;
        }
        // A request code other than these three gets no callback.
        switch (requestCode) {
            case INTENT_TAKE:
            case INTENT_CROP:
                // The camera can return OK without writing the file, so a missing file counts as a
                // cancel.
                if (mTakeFile != null && mTakeFile.exists()) {
                    mListener.onPhotoResult(Uri.fromFile(mTakeFile));
                } else {
                    mListener.onPhotoCancel();
                }
                break;
            case INTENT_SELECT:
                // A missing intent or Uri counts as a cancel, the same as a failed copy.
                File copy = data == null || data.getData() == null ? null : copyToLocal(activity, data.getData());
                if (copy != null) {
                    mListener.onPhotoResult(Uri.fromFile(copy));
                } else {
                    mListener.onPhotoCancel();
                }
                break;
        }
    }

    private static File photoDir(Activity activity) {
        // getExternalCacheDir returns null when shared storage is not available, so the internal
        // cache is used instead.
        File dir = activity.getExternalCacheDir();
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        dir.mkdirs();
        return dir;
    }

    /** Copies the picked image into a new file of the app, or returns null when it cannot be read. */
    private static File copyToLocal(Activity activity, Uri source) {
        // Each pick gets a new timestamped file, so an earlier pick is not overwritten.
        File target = new File(photoDir(activity), "pick_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        // A file Uri is opened directly from its path, and any other scheme is opened through the
        // ContentResolver.
        try {
            in = ContentResolver.SCHEME_FILE.equals(source.getScheme())
                    ? new FileInputStream(source.getPath())
                    : activity.getContentResolver().openInputStream(source);
            // openInputStream can return null, which is treated as unreadable.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            // Copies in 8 KB chunks and writes only the n bytes each read returned.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return target;
        } catch (IOException e) {
            NLog.e(e);
            // Deletes the partly written file so no broken image is left in the cache.
            target.delete();
            return null;
        } finally {
            // Both streams are closed on every path, and close errors are ignored.
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
