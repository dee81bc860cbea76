package cn.rongcloud.guoliao.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The status-bar spacer of the red packet details screen (the same as the red packet module's).
 */
public class StatusLayout extends cn.rongcloud.redbag.StatusLayout {

    public StatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
