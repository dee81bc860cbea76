/*
 * Detects screenshots by watching the MediaStore image tables for internal and external storage
 * and reporting new screenshot file paths to a callback; it can also send a screenshot notice for
 * a chat to the server. Call init first to create the background HandlerThread, the two observers
 * and the cached screen size, then setScreenshotCallBack and register. On each media change, an
 * observer queries the newest row on that thread and tests it by capture time, size and path
 * keyword. A short list of recent paths keeps one image from being reported twice. unregister
 * stops observing, clears that list and quits the thread.
 */
package cn.rongcloud.guoliao.ui.activity.chat;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import cn.rongcloud.guoliao.SealAppContext;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;

import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 截屏监听及通知
 */

public class ScreenshotListenerUtil {
    /**
     * Used both as the log tag and as the name of the background HandlerThread.
     */
    private final static String TAG = "Screenshot";
    private ContentResolver mContentResolver;
    private IScreenshotCallBack mScreenshotCallBack;

    /**
     * 读取媒体数据库时需要读取的列
     */
    private final static String[] MEDIA_PROJECTION = {
            Media.DATA,
            Media.DATE_TAKEN,
            Media.WIDTH,
            Media.HEIGHT
    };

    /**
     * 截屏依据中的路径判断关键字
     */
    private final static String[] KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap"
    };
    /**
     * Static, so it is computed by the first init and shared by all instances; when it is null,
     * checkScreenShot skips the size test.
     */
    private static Point sScreenRealSize;

    /**
     * 已回调过的路径
     */
    private final List<String> sHasCallbackPaths = new ArrayList<String>();

    /**
     * 启动时间
     */
    private long mStartListenTime;

    /**
     * 内部存储器内容观察者
     */
    private ContentObserver mInternalObserver;

    /**
     * 外部存储器内容观察者
     */
    private ContentObserver mExternalObserver;

    /**
     * 运行在后台 HandlerThread 上的 Handler, 用于接收内容观察者回调
     */
    private Handler mHandler;
    /**
     * An image counts only if its DATE_TAKEN (in milliseconds) is at most 10 000 ms older than the
     * clock at the moment of the check.
     */
    private final static long DIFFERENCE_TIME = 10 * 1000l;//和当前相差的时间
    private HandlerThread mHandlerThread;

    /**
     * One observer is made per content URI; its callbacks run on mHandler's background looper, so
     * the query and the retry sleeps stay off the main thread.
     */
    private class MediaContentObserver extends ContentObserver {

        private Uri mContentUri;

        public MediaContentObserver(Uri contentUri, Handler handler) {
            super(handler);
            mContentUri = contentUri;
            NLog.d(TAG, "MediaContentObserver contentUri:" + contentUri);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            NLog.d(TAG, "MediaContentObserver onChange:" + selfChange);
            // Any failure from the query or the checks becomes a toast: a message that mentions
            // READ_EXTERNAL_STORAGE gets a permission text, and otherwise the message or, when
            // there is none, the exception class name is shown.
            try {
                handleMediaContentChange(mContentUri);
            } catch (Exception e) {
                e.printStackTrace();
                if (e.getMessage() != null && e.getMessage().indexOf("android.permission.READ_EXTERNAL_STORAGE") != -1)
                    NToast.shortToast(SealAppContext.getInstance().getContext().getApplicationContext(), "没有读取文件权限");
                else
                    NToast.shortToast(SealAppContext.getInstance().getContext().getApplicationContext(), e.getMessage() == null ? "没有错误信息：" + e.getClass().getName() : e.getMessage());
            }
        }

        /**
         * 处理媒体数据库的内容改变
         */
        private void handleMediaContentChange(Uri contentUri) {
            Cursor cursor = null;
            try {
                // 数据改变时查询数据库中最后修改的一条数据
                cursor = mContentResolver.query(
                        contentUri,
                        MEDIA_PROJECTION,
                        null,
                        null,
                        Media.DATE_MODIFIED + " desc limit 1");

                // A null cursor or an empty table means there is no row to test, so the change is
                // ignored.
                if (cursor == null) {
                    return;
                }
                if (!cursor.moveToFirst()) {
                    return;
                }

                // 获取各列的索引
                int dataIndex = cursor.getColumnIndex(Media.DATA);
                int dateTakenIndex = cursor.getColumnIndex(Media.DATE_TAKEN);
                int widthIndex = cursor.getColumnIndex(Media.WIDTH);
                int heightIndex = cursor.getColumnIndex(Media.HEIGHT);
                // 获取行数据
                int width = cursor.getInt(widthIndex);
                int height = cursor.getInt(heightIndex);
                String data = cursor.getString(dataIndex);
                long dateTaken = cursor.getLong(dateTakenIndex);
                // The cursor stays open while the row is checked, including the retry sleeps, and
                // is closed in finally.
                handleMediaRawData(data, dateTaken, width, height);
            } catch (Exception e) {
                // Rethrown so that onChange shows the toast; the finally block still closes the
                // cursor.
                throw e;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        /**
         * 处理从数据库中读到的媒体数据
         */
        private void handleMediaRawData(String data, long dateTaken, int width, int height) {
            // 不满足截屏条件时每 100ms 重试一次, 最多约 500ms
            long screenShotDuration = 0;
            // Starting from 0, the loop checks at 0, 100, … 500 ms and sleeps each time the check
            // fails, so it can sleep six times (about 600 ms) before screenShotDuration reaches
            // 600 and ends it. The arguments stay the same on every pass; only the clock in the
            // time test changes.
            while (!checkScreenShot(data, dateTaken, width, height) && screenShotDuration <= 500) {
                try {
                    NLog.d(TAG, "MediaContentObserver handleMediaRawData duration " + screenShotDuration);
                    screenShotDuration += 100;
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Checked again because the loop can also end by timing out.
            if (checkScreenShot(data, dateTaken, width, height)) {
                NLog.d(TAG, "MediaContentObserver handleMediaRawData onScreenshot " + data);
                // checkCallback records the path as a side effect, so each path reaches the
                // callback at most once while it stays in the list.
                if (mScreenshotCallBack != null && !checkCallback(data)) {
                    mScreenshotCallBack.onScreenshot(data);
                }
            }
        }

        /**
         * 根据条件判断当前情况属于截屏
         */
        private boolean checkScreenShot(String data, long dateTaken, int width, int height) {
            if (TextUtils.isEmpty(data)) {
                return false;
            }
            // Example: listening started at 1 000 and the image was taken at 5 000; at a clock of
            // 12 000 the age is 7 000 and the image passes, but at 16 000 it fails.
            if (dateTaken >= mStartListenTime &&
                    System.currentTimeMillis() - dateTaken <= DIFFERENCE_TIME) {
            } else {
                return false;
            }
            // 判断图片大小
            if (sScreenRealSize != null) {
                // Either orientation is accepted: on a 1080×2340 screen, a 2340×1080 image passes
                // through the second clause, while a 3000×4000 photo fails both.
                if ((width <= sScreenRealSize.x && height <= sScreenRealSize.y) ||
                        (height <= sScreenRealSize.x && width <= sScreenRealSize.y)) {

                } else {
                    return false;
                }
            }

            // 判断图片路径
            if (TextUtils.isEmpty(data)) {
                return false;
            }
            // Lowercased so that the keywords match case-insensitively, for example
            // "Screenshot_1.png".
            data = data.toLowerCase();
            for (String keyword : KEYWORDS) {
                if (data.contains(keyword)) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * onScreenshot is called on the background handler thread, not on the main thread.
     */
    public interface IScreenshotCallBack {
        void onScreenshot(String path);
    }

    /**
     * 初始化
     */
    public void init(Context context, ContentResolver contentResolver) {
        // register returns early while mContentResolver is null, so init must come first. Each
        // init call starts a new HandlerThread and binds new observers to its looper.
        mContentResolver = contentResolver;
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        // 获取屏幕真实的分辨率
        if (sScreenRealSize == null) {
            sScreenRealSize = getRealScreenSize(context);
            if (sScreenRealSize != null) {
                NLog.d(TAG, "Screen Real Size: " + sScreenRealSize.x + " * " + sScreenRealSize.y);
            } else {
                NLog.e(TAG, "Get screen real size failed.");
            }
        }
        mInternalObserver = new MediaContentObserver(Media.INTERNAL_CONTENT_URI, mHandler);
        mExternalObserver = new MediaContentObserver(Media.EXTERNAL_CONTENT_URI, mHandler);
    }

    /**
     * 启动
     */
    public void register() {
        if (mContentResolver == null) {
            return;
        }
        // Clearing the list and stamping the start time means only images taken from this moment
        // on can qualify.
        sHasCallbackPaths.clear();
        mStartListenTime = System.currentTimeMillis();
        NLog.d(TAG, "register 截屏监听已经开启");
        // 内部存储器内容观察者
        mContentResolver.registerContentObserver(Media.INTERNAL_CONTENT_URI, false, mInternalObserver);
        // 外部存储器内容观察者
        mContentResolver.registerContentObserver(Media.EXTERNAL_CONTENT_URI, false, mExternalObserver);
    }

    /**
     * 停止
     */
    public void unregister() {
        if (mContentResolver == null) {
            return;
        }
        NLog.d(TAG, "unregister 截屏监听已经关闭");
        // 停止监听
        mContentResolver.unregisterContentObserver(mInternalObserver);
        mContentResolver.unregisterContentObserver(mExternalObserver);
        // With the list cleared and the start time set to 0, a later register begins with no
        // remembered paths.
        sHasCallbackPaths.clear();
        mStartListenTime = 0;
        // The background thread ends with the listening; init() starts a new one.
        mHandlerThread.quit();
    }

    /**
     * 设置截屏回调
     */
    public void setScreenshotCallBack(IScreenshotCallBack callBack) {
        // The callback is read on the handler thread; while it is null, screenshots are still
        // detected but nobody is told.
        mScreenshotCallBack = callBack;

    }

    /**
     * 发送截屏通知
     *
     * @param toChatNo 群聊就是群号或者个人
     */
    public void notifyAllMembers(String toChatNo) {
        // type is "0" when the chat number starts with 'G' and "1" otherwise. uid joins the chat
        // number with the current milliseconds, so "G123" at 42 ms gives "G12342". An empty string
        // makes charAt(0) throw.
        HashMap<String, Object> body = new HashMap<>(2);
        body.put("toChatNo", toChatNo);
        body.put("type", toChatNo.charAt(0) == 'G' ? "0" : "1");
        body.put("uid", toChatNo + System.currentTimeMillis());
        // The request runs through switchSchedulers, and both the result and any error are only
        // logged.
        RxHttpUtils.createApi(ApiService.class)
                .screenshotNotify(body)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NLog.i("XHX", "onError：" + errorCode + " errorMsg:" + errorMsg);
                    }

                    @Override
                    protected void onSuccess(final CurreryReponse response) {
                        NLog.i("XHX", "XHX数据LOGIN：" + response);

                    }
                });
    }

    /**
     * 判断是否已回调过, 防止同一图片路径重复回调.
     */
    private boolean checkCallback(String imagePath) {
        // The lock guards the list, which is read and changed here and cleared by register and
        // unregister.
        synchronized (sHasCallbackPaths) {
            if (sHasCallbackPaths.contains(imagePath)) {
                return true;
            }
            // 大概缓存15~20条记录便可
            if (sHasCallbackPaths.size() >= 20) {
                for (int i = 0; i < 5; i++) {
                    sHasCallbackPaths.remove(0);
                }
            }
            sHasCallbackPaths.add(imagePath);

        }
        return false;
    }

    /**
     * 获取屏幕的真实分辨率
     */
    private Point getRealScreenSize(Context context) {
        // Since API 17, getRealSize gives the full display size. Older versions call getRawWidth
        // and getRawHeight by reflection and fall back to getWidth and getHeight. If the outer
        // block throws, the Point is still returned with its initial 0,0 values.
        Point screenSize = null;
        try {
            screenSize = new Point();
            Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                d.getRealSize(screenSize);
            } else {
                try {
                    Method mGetRawW = Display.class.getMethod("getRawWidth");
                    Method mGetRawH = Display.class.getMethod("getRawHeight");
                    screenSize.set(
                            (Integer) mGetRawW.invoke(d),
                            (Integer) mGetRawH.invoke(d));
                } catch (Exception e) {
                    screenSize.set(d.getWidth(), d.getHeight());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenSize;
    }
}
