/*
 * Keeps a right-hand clear icon in step with focus and content. Construction, focus changes and
 * text changes all run updateClearIcon, which shows the icon only while the field is focused and
 * non-empty. A touch released over the icon's strip empties the text.
 */
package cn.rongcloud.guoliao.server.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

/**
 * An EditText with a clear icon on the right, shown while focused and not empty; tapping it clears the text.
 */
public class ClearWriteEditText extends EditText {

    private Drawable mClearDrawable;

    public ClearWriteEditText(Context context) {
        this(context, null);
    }

    public ClearWriteEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearWriteEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon size follows the text size, so a 20 px text gives a 24 px square icon.
        int size = (int) (getTextSize() * 1.2f);
        mClearDrawable.setBounds(0, 0, size, size);
        updateClearIcon();
    }

    private void updateClearIcon() {
        // This is null while the EditText constructor runs, since its initial text already fires
        // onTextChanged before the field is assigned.
        if (mClearDrawable == null) {
            return;
        }
        boolean visible = hasFocus() && length() > 0;
        Drawable[] d = getCompoundDrawables();
        // Compound drawables are reset only when the icon's shown state must flip, and the left,
        // top and bottom drawables are kept as they were.
        if ((d[2] == mClearDrawable) != visible) {
            setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == mClearDrawable) {
            float x = event.getX();
            // The tap must fall between the icon's left edge and the right padding. With width
            // 300, padding 10, a 24 px icon and no drawable padding, an x from 266 to 290 clears
            // the text.
            if (x >= getWidth() - getTotalPaddingRight() && x <= getWidth() - getPaddingRight()) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /** Shakes the field sideways, to point at a missing or wrong entry. */
    public void setShakeAnimation() {
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setInterpolator(new CycleInterpolator(5));
        shake.setDuration(500);
        startAnimation(shake);
    }
}
