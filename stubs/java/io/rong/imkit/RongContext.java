// Stand-in for io.rong.imkit.RongContext of the IM UI kit: the kit's context (the application's, set by
// RongIM.init) holding the app's conversation listeners and the kit's event bus, on which it takes in
// changed user infos.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import io.rong.eventbus.EventBus;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.UserInfo;

public class RongContext extends ContextWrapper {
    private static RongContext sInstance;
    private RongIM.ConversationClickListener mConversationClickListener;
    private RongIM.ConversationBehaviorListener mConversationBehaviorListener;

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        if (sInstance != null) {
            EventBus.getDefault().unregister(sInstance);
        }
        Context app = context.getApplicationContext();
        sInstance = new RongContext(app != null ? app : context);
        EventBus.getDefault().register(sInstance);
    }

    /** A user's info posted on the kit's event bus (a new remark or picture) replaces the cached one. */
    public void onEvent(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
    }

    /** Null until RongIM.init. */
    public static RongContext getInstance() {
        return sInstance;
    }

    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public RongIM.ConversationClickListener getConversationClickListener() {
        return mConversationClickListener;
    }

    void setConversationClickListener(RongIM.ConversationClickListener listener) {
        mConversationClickListener = listener;
    }

    public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
        return mConversationBehaviorListener;
    }

    void setConversationBehaviorListener(RongIM.ConversationBehaviorListener listener) {
        mConversationBehaviorListener = listener;
    }
}
