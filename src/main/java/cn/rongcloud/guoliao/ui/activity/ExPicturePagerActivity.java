/*
 * Adds a long-press menu to the library's full-screen image pager that offers two choices: save
 * the image to public storage, or decode a QR code from it. The long-pressed image is resolved to
 * a local file first, either from the image loader's disk cache for http(s) URIs or straight from
 * the URI path. A scan decodes the file to a bitmap, runs ZXing's QR reader over it in parsePic,
 * and posts any Result on the default EventBus for subscribers elsewhere to handle.
 */
package cn.rongcloud.guoliao.ui.activity;

import android.Manifest;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.utils.SavePicUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import io.rong.eventbus.EventBus;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.activity.PicturePagerActivity;
import io.rong.imkit.utilities.KitStorageUtils;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.message.ImageMessage;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Map;

public class ExPicturePagerActivity extends PicturePagerActivity {
    @Override
    public boolean onPictureLongClick(View view, final Uri thumbUri, Uri localUri) {
        if (localUri == null) {
            return false;
        }
        final File file;
        // A scheme starting with "http" also covers "https", so remote images are looked up in the
        // ImageLoader disk cache by their full URI string.
        if ((localUri.getScheme().startsWith("http") || localUri.getScheme().startsWith("https"))) {
            file = ImageLoader.getInstance().getDiskCache().get(localUri.toString());
        } else {
            file = new File(localUri.getPath());
        }
        if (file == null || !file.exists()) {
            return false;
        }

        // The option order sets the index passed to the listener: 0 saves the picture and any
        // other index scans it for a QR code.
        OptionsPopupDialog.newInstance(this, new String[]{getString(R.string.rc_save_picture),getString(R.string.rc_scan_qr)})
                .setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    @Override
                    public void onOptionsItemClicked(int which) {
                        if (which == 0){
                            String[] writePermission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            // When the permission check reports false, the save is dropped;
                            // nothing here retries it after the user answers.
                            if (!PermissionCheckUtil.requestPermissions(ExPicturePagerActivity.this, writePermission)) {
                                return;
                            }
                            // Checked again because the file can be deleted between the long press
                            // and the menu click.
                            if (file != null && file.exists()) {
                                long startTime = System.currentTimeMillis();
                                KitStorageUtils.saveMediaToPublicDir(ExPicturePagerActivity.this, file, "image");

                                Toast.makeText(ExPicturePagerActivity.this.getApplicationContext(),ExPicturePagerActivity.this.getString(R.string.rc_save_picture_at),Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ExPicturePagerActivity.this.getApplicationContext(),ExPicturePagerActivity.this.getString(R.string.rc_src_file_not_found),Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Uri imageUri = Uri.fromFile(file);
                            Bitmap bitmap = SavePicUtils.decodeUri(ExPicturePagerActivity.this.getApplicationContext(), imageUri, 720,
                                    1280,
                                    false);
                            if (bitmap==null){
                                Toast.makeText(ExPicturePagerActivity.this.getApplicationContext(),"无法获取图片消息",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Result result = parsePic(bitmap);
                            if (result==null){
                                Toast.makeText(ExPicturePagerActivity.this.getApplicationContext(),"未找到二维码消息",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            NLog.d("AA","二维码："+result);
                            // Subscribers receive the ZXing Result object itself, not its text.
                            EventBus.getDefault().post(result);
                        }
                    }
                })
                .show();
        return true;
    }

    private void addFavorite() {
        try {
            // Reads the parent's private mCurrentImageMessage by reflection and logs its remote
            // URI. A missing field, a failed cast or a null message all end in the catch block.
            Field field = ExPicturePagerActivity.class.getSuperclass().getDeclaredField("mCurrentImageMessage");
            field.setAccessible(true);
            ImageMessage message = (ImageMessage) field.get(this);
            NLog.d("aa", message.getRemoteUri());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no QR code is found, because the reader signals that by throwing, and the
     * exception is caught below.
     */
    private Result parsePic(Bitmap bitmap) {
        long startTime = System.currentTimeMillis();

        Result result = null;

        // 设置二维码内容的编码
        Map<DecodeHintType, String> hashtable = new Hashtable<DecodeHintType, String>();
        // Tells the reader to decode byte-mode QR content as UTF-8 instead of guessing the
        // charset.
        hashtable.put(DecodeHintType.CHARACTER_SET, "utf-8");
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel, so a 720 by 1280 bitmap needs 921,600 ints, about 3.6 MB.
        int[] imgPixels = new int[width * height];

        // Stride equals the width and both offsets are 0, so rows are packed end to end from the
        // top-left corner.
        bitmap.getPixels(imgPixels, 0, width, 0, 0, width, height);
        //获取高宽大小后 进行初步的二维码扫描
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, imgPixels);

        // HybridBinarizer turns the luminance values into black and white using local thresholds,
        // which copes better with uneven lighting in photos.
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

        QRCodeReader reader = new QRCodeReader();

        try {
            result = reader.decode(binaryBitmap, hashtable);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            long endTime = System.currentTimeMillis();
            // Elapsed decode time is logged in the finally block, whether or not decoding
            // succeeded.
            NLog.d("a", "spTime:" + (endTime - startTime));
        }
        return result;
    }
}
