/*
 * Draws an index-letter band above each list row whose adapter position is a key in the shared
 * map. getItemOffsets reserves the band's height above those rows, and onDraw paints into that
 * reserved space, so both methods must read the same map. The map is held by reference, so the
 * owner's changes show on the next layout and draw.
 */
package cn.rongcloud.guoliao.ui.contactslist.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.LinkedHashMap;

/**
 * Draws the index letter above each row where a new letter starts (position → letter, a map the
 * screen refills in place).
 */
public class FloatingBarItemDecoration extends RecyclerView.ItemDecoration {
    private final LinkedHashMap<Integer, String> headers;
    private final int height;
    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FloatingBarItemDecoration(Context context, LinkedHashMap<Integer, String> headers) {
        this.headers = headers;
        float density = context.getResources().getDisplayMetrics().density;
        // The band is 24 dp tall, for example 72 px at density 3. The letter is 14 dp.
        height = (int) (24 * density);
        background.setColor(Color.parseColor("#F5F6F8"));
        text.setColor(Color.parseColor("#666666"));
        text.setTextSize(14 * density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only rows whose position is in the map get the top gap. Every other row gets a zero
        // inset, so the gap and the drawn band always match.
        outRect.set(0, headers.containsKey(parent.getChildAdapterPosition(view)) ? height : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            String letter = headers.get(parent.getChildAdapterPosition(child));
            if (letter == null) {
                continue;
            }
            // The band fills the gap just above the child's top. The letter starts half a band
            // height in from the left padding, and its baseline is a third of a band above the
            // band's bottom. At 72 px that is 36 px in and 24 px up.
            int bottom = child.getTop();
            c.drawRect(parent.getPaddingLeft(), bottom - height, parent.getWidth() - parent.getPaddingRight(), bottom, background);
            c.drawText(letter, parent.getPaddingLeft() + height / 2f, bottom - height / 3f, text);
        }
    }
}
