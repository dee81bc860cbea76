/*
 * Adds spacing to RecyclerView items laid out itemNum per row: every item gets itemSpace below it.
 * Items whose layout position modulo itemNum is 0 get no left gap; all others get itemSpace. For
 * example, with itemNum 3, positions 0, 3 and 6 sit flush left.
 */
package cn.rongcloud.guoliao.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerItemDecoration extends RecyclerView.ItemDecoration {
    //item间距大小
    private int itemSpace;
    //item每行个数
    private  int itemNum;

    public   RecyclerItemDecoration(int itemSpace,int itemNum){
        this.itemSpace=itemSpace;
        this.itemNum=itemNum;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // itemNum must not be 0, or the modulo throws ArithmeticException.
        super.getItemOffsets(outRect, view, parent, state);

        //item底部间距
        outRect.bottom = itemSpace;
        //item左侧间距
        if (parent.getChildLayoutPosition(view)%itemNum == 0)
            outRect.left = 0;
        else
            outRect.left = itemSpace;

    }
}
