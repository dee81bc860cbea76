/*
 * Wraps one Android CountDownTimer that reports each one-second tick and the finish to a single
 * listener. startDown replaces any running countdown, so at most one timer is active per instance,
 * and cancel stops it without a finish callback.
 */
package cn.rongcloud.guoliao.server.utils.downtime;

import android.os.CountDownTimer;

/**
 * A countdown ticking every second on the main thread (start it from the main thread).
 */
public class DownTimer {

    private DownTimerListener mListener;
    private CountDownTimer mTimer;

    public void setListener(DownTimerListener listener) {
        mListener = listener;
    }

    public void startDown(long millis) {
        // Stops the previous countdown so two timers never report to the same listener.
        cancel();
        // Ticks every 1000 ms; startDown(60000) reports a remaining time of about 60000, then
        // about 59000, and so on, before onFinish.
        mTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The listener is read at each tick, so it can be set or cleared while the
                // countdown runs.
                if (mListener != null) {
                    mListener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (mListener != null) {
                    mListener.onFinish();
                }
            }
        }.start();
    }

    public void cancel() {
        if (mTimer != null) {
            mTimer.cancel();
            // Clearing the reference lets cancel be called again, or with no timer, without
            // effect.
            mTimer = null;
        }
    }
}
