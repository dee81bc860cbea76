package cn.rongcloud.guoliao.server.utils;

import android.util.Log;

public class NLog {

    /**
     * Exception message on the first line, stack trace on the following lines.
     */
    private static final String LOG_FORMAT = "%1$s\n%2$s";

    /**
     * debug
     */
    private static boolean isDebug = true;

    /**
     * Debug日志等级
     *
     * @param tag 标签
     * @param obj 参数
     */
    public static void d(String tag, Object... obj) {
        log(Log.DEBUG, null, tag, obj);
    }

    /**
     * Information日志等级
     *
     * @param tag 标签
     * @param obj 参数
     */
    public static void i(String tag, Object... obj) {
        log(Log.INFO, null, tag, obj);
    }

    /**
     * Warning日志等级
     *
     * @param tag 标签
     * @param obj 参数
     */
    public static void w(String tag, Object... obj) {
        log(Log.WARN, null, tag, obj);
    }

    /**
     * Error日志等级
     *
     * @param throwable
     */
    public static void e(Throwable throwable) {
        log(Log.ERROR, throwable, null);
    }

    /**
     * Error日志等级
     *
     * @param tag 标签
     * @param obj 参数
     */
    public static void e(String tag, Object... obj) {
        log(Log.ERROR, null, tag, obj);
    }

    /**
     * Error日志等级
     *
     * @param tag       标签
     * @param obj       参数
     * @param throwable
     */
    public static void e(Throwable throwable, String tag, Object... obj) {
        log(Log.ERROR, throwable, tag, obj);
    }

    /**
     * Does nothing when isDebug is false. Without a throwable the arguments are joined with no
     * separator, so ("a", 1) gives "a1". With a throwable the arguments are ignored. Every line is
     * prefixed with "XHX".
     */
    private static void log(int priority, Throwable throwable, String tag, Object... obj) {
        if (!isDebug) {
            return;
        }
        // Making log message here!
        String message = "";
        if (throwable == null) {
            if (obj != null && obj.length > 0) {
                for (Object o : obj) {
                    // A null element adds the text "null".
                    message += o;
                }
            }
        } else {
            message = String.format(LOG_FORMAT, throwable.getMessage(), Log.getStackTraceString(throwable));
        }
        Log.println(priority, tag, "XHX".concat(message));
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void setDebug(boolean isDebug) {
        NLog.isDebug = isDebug;
    }
}
