/*
 * A horizontal strip that sizes itself to the system status bar height. Its width and height are
 * fixed when it is attached to the window, before the parent measures it.
 */
package cn.rongcloud.redbag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class StatusLayout extends LinearLayout {

    public StatusLayout(Context context) {
        this(context, null);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int getStatusBarHeight(Context context) {
        int statusHeight = 0;
        // The platform dimension is looked up by name; getIdentifier returns 0 when it is absent,
        // and the height then stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }

    @Override
    protected void onAttachedToWindow() {
        // The params are set before super.onAttachedToWindow, giving full width and the status bar
        // height, and override whatever the layout XML declared.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = getStatusBarHeight(getContext());
        setLayoutParams(layoutParams);

        super.onAttachedToWindow();
    }

}
