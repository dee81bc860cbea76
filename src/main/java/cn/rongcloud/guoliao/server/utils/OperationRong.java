/*
 * Sends conversation settings to the RongIM client: pinning a conversation and switching its
 * notification mode between do-not-disturb and notify. Both calls are asynchronous. Their outcome
 * arrives in a ResultCallback, and a failure only shows a short "set failed" toast through NToast
 * using the captured context.
 */
package cn.rongcloud.guoliao.server.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.rongcloud.guoliao.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class OperationRong {
    /**
     * 设置群组会话置顶。
     */
    public static void setConversationTop(final Context context, Conversation.ConversationType conversationType, final String targetId, boolean isTop) {
        // Nothing is sent when targetId is empty or when RongIM.getInstance() returns null, and in
        // that case no toast is shown either.
        if (!TextUtils.isEmpty(targetId) && RongIM.getInstance() != null) {

            // isTop true pins the conversation and false unpins it. Success does nothing further.
            RongIM.getInstance().setConversationToTop(conversationType, targetId, isTop, new RongIMClient.ResultCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean aBoolean) {

                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    // The toast runs from the callback, and NToast skips it if the context is a
                    // finishing Activity.
                    NToast.shortToast(context, context.getString(R.string.set_failed));
                }
            });
        }
    }

    /**
     * 设置会话消息提醒状态。
     */
    public static void setConverstionNotif(final Context context, Conversation.ConversationType conversationType, final String targetId, boolean isDoNotDisturb) {


        // true maps to DO_NOT_DISTURB and false maps to NOTIFY. There is no other status value to
        // choose.
        Conversation.ConversationNotificationStatus status = isDoNotDisturb ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY;

        RongIM.getInstance().setConversationNotificationStatus(conversationType, targetId, status, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus newStatus) {
                if (newStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                } else {
                    Conversation.ConversationNotificationStatus nostatus = Conversation.ConversationNotificationStatus.NOTIFY;
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                // This is the only feedback to the user. A successful change shows nothing.
                NToast.shortToast(context, context.getString(R.string.set_failed));
            }
        });
    }

}
