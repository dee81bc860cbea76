// Stand-in for io.rong.imkit.RongContext of the IM UI kit: the kit's context (the application's, set by
// RongIM.init) holding the app's conversation listeners and the kit's event bus.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import io.rong.eventbus.EventBus;

public class RongContext extends ContextWrapper {
    private static RongContext sInstance;
    private RongIM.ConversationClickListener mConversationClickListener;
    private RongIM.ConversationBehaviorListener mConversationBehaviorListener;

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        Context app = context.getApplicationContext();
        sInstance = new RongContext(app != null ? app : context);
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
