package cn.rongcloud.guoliao.ui.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores taps coming less than a second after the last accepted one.
 */
public abstract class CustomClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 1000;
    private boolean mClicked;
    private long mLastClickTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (mClicked && now - mLastClickTime < MIN_INTERVAL) {
            return;
        }
        mClicked = true;
        mLastClickTime = now;
        onSingleClick(v);
    }

    protected abstract void onSingleClick(View v);
}
