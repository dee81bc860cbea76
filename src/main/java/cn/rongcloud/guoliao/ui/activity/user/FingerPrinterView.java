/*
 * Draws one stroked circle whose colour follows an integer state set from outside. setState stores
 * the state, schedules a redraw and then notifies the listener, so the listener runs on every
 * call, even when the state is unchanged.
 */
package cn.rongcloud.guoliao.ui.activity.user;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The fingerprint picture of TouchIDActivity: a ring whose colour shows the state (0 idle grey, 1
 * error red, 2 success green, 3 scanning blue). Each change is reported to the listener.
 */
public class FingerPrinterView extends View {
    /**
     * Indexed by state; onDraw falls back to the first entry, grey, for any state outside 0 to 3.
     */
    private static final int[] COLORS = {Color.GRAY, Color.RED, Color.rgb(0x22, 0xac, 0x38), Color.rgb(0x2d, 0x7b, 0xe5)};

    public interface OnStateChangedListener {
        void onChange(int state);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state;
    private OnStateChangedListener listener;

    public FingerPrinterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
        if (listener != null) {
            listener.onChange(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(COLORS[state >= 0 && state < COLORS.length ? state : 0]);
        // Half the shorter side minus the stroke width keeps the ring inside the view; a 200 by
        // 300 view gives radius 92, and a view too small for that still draws with radius 1.
        float r = Math.min(getWidth(), getHeight()) / 2f - 8;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.max(r, 1), paint);
    }
}
