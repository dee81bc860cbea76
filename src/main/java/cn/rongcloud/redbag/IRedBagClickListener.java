package cn.rongcloud.redbag;

import android.view.View;

import cn.rongcloud.redbag.message.RedBagMessage;

/**
 * </p>用于外部实现接口</p>
 */

@Deprecated
public interface IRedBagClickListener {
    /**
     * 红包消息点击回调
     * @param view 被点击的View
     * @param msg 红包消息类
     */
    void onRedbagClick(View view, RedBagMessage msg);
}
