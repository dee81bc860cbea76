/*
 * Callers pass a request code and an optional id. doInBackground runs on a cached thread pool, and
 * every outcome, including the no-network case, is posted through a main-looper Handler, so
 * callbacks always arrive on the main thread and never inside the request call. A generation
 * counter shared by request, cancelRequest and deliver lets one call discard every result still in
 * flight.
 */
package cn.rongcloud.guoliao.server.network.async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.rongcloud.guoliao.server.utils.CommonUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs OnDataListener.doInBackground on a worker thread and reports on the main thread:
 * onSuccess with its result, or onFailure with state -400 (no network) or -200 (request failed).
 */
public class AsyncTaskManager {

    public static final int REQUEST_ERROR_CODE = -200;
    public static final int HTTP_NULL_CODE = -400;

    private static AsyncTaskManager instance;

    /**
     * Keeps the application context, so the singleton holds on to no screen; later getInstance
     * calls ignore the context they pass.
     */
    private final Context mContext;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Each request captures this value when it starts, and deliver drops any result whose captured
     * value no longer matches. Example: a request starts at 3, cancelRequest raises the counter to
     * 4, and when the result arrives 3 ≠ 4, so it is discarded.
     */
    private volatile int mGeneration;

    private AsyncTaskManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AsyncTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new AsyncTaskManager(context);
        }
        return instance;
    }

    /**
     * Checks the network first, as does the overload with an id.
     */
    public void request(int requestCode, OnDataListener listener) {
        request(null, requestCode, true, listener);
    }

    public void request(String id, int requestCode, OnDataListener listener) {
        request(id, requestCode, true, listener);
    }

    /** isFrontDesk: check the network first and fail with -400 when there is none. */
    public void request(int requestCode, boolean isFrontDesk, OnDataListener listener) {
        request(null, requestCode, isFrontDesk, listener);
    }

    /** Drops the results of every request still running. */
    public void cancelRequest() {
        mGeneration++;
    }

    private void request(final String id, final int requestCode, boolean checkNetwork, final OnDataListener listener) {
        final int generation = mGeneration;
        if (checkNetwork && !CommonUtils.isNetworkConnected(mContext)) {
            deliver(generation, listener, requestCode, false, HTTP_NULL_CODE, null);
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Object result = listener.doInBackground(requestCode, id);
                    deliver(generation, listener, requestCode, true, 0, result);
                } catch (Exception e) {
                    // Any exception from doInBackground ends in onFailure with -200, and the
                    // exception itself is passed on as the result.
                    deliver(generation, listener, requestCode, false, REQUEST_ERROR_CODE, e);
                }
            }
        });
    }

    private void deliver(final int generation, final OnDataListener listener, final int requestCode,
                         final boolean success, final int state, final Object result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (generation != mGeneration) {
                    return;
                }
                if (success) {
                    listener.onSuccess(requestCode, result);
                } else {
                    listener.onFailure(requestCode, state, result);
                }
            }
        });
    }
}
