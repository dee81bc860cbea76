/*
 * Draws a seek bar, then a ruler over it: six evenly spaced ticks across the padded track width,
 * marking both ends and every fifth in between. The ticks depend only on the view's size, not on
 * the bar's max or progress.
 */
package cn.rongcloud.guoliao.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar with a ruler: a tick at every fifth of its range (the font size steps).
 */
public class RulerSeekBar extends SeekBar {
    private static final int STEPS = 5;
    private final Paint paint = new Paint();

    public RulerSeekBar(Context context) {
        super(context);
    }

    public RulerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The ticks are drawn after the bar, so they appear over the track and the thumb.
        super.onDraw(canvas);
        paint.setColor(0xFF999999);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float top = getHeight() / 2f - 8, bottom = getHeight() / 2f + 8;
        for (int i = 0; i <= STEPS; i++) {
            // Tick i sits i/5 of the way along the track. On a 500 px track the ticks fall at 0,
            // 100, 200, 300, 400 and 500 px from the left padding, each 2 px wide and 16 px tall
            // around the vertical centre.
            float x = getPaddingLeft() + width * i / (float) STEPS;
            canvas.drawRect(x - 1, top, x + 1, bottom, paint);
        }
    }
}
