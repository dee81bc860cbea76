/*
 * Sends a red-packet chat message for a packet already created, then hands the sent message's id
 * to SendRedPackgetFeedbackService. Packet details and the target conversation arrive as intent
 * extras. The sender's display name comes from the IM user cache and the sender's number from App
 * storage. The feedback service is started only in the send callback's success branch, where the
 * sent message and its id are available.
 */
package cn.rongcloud.guoliao.server;

import android.app.IntentService;
import android.content.Intent;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.utils.Config;
import cn.rongcloud.redbag.message.RedBagMessage;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class SendRedPackgetService extends IntentService {

    public SendRedPackgetService() {

        super("SendRedPackgetService");
    }

    private static final String TAG = "SendService";

    @Override
    protected void onHandleIntent(Intent intent) {

        String redPackId = intent.getStringExtra("redPackId");
        String memo = intent.getStringExtra("memo");
        // Missing numeric extras fall back to -1 and are passed into the message unchanged.
        int num = intent.getIntExtra("num", -1);
        int money = intent.getIntExtra("money", -1);
        int redtype = intent.getIntExtra("type", -1);

        String targetId = intent.getStringExtra("targetId");
        Conversation.ConversationType conversationType;
        int type = intent.getIntExtra("conversationType", -1);
        // 3 marks a group conversation
        if (type == 3) {
            conversationType = Conversation.ConversationType.GROUP;
        } else {
            conversationType = Conversation.ConversationType.PRIVATE;
        }
        UserInfo userInfo =
                RongUserInfoManager.getInstance().getUserInfo(
                        RongIMClient.getInstance().getCurrentUserId());
        // Stays empty when the current user is not in the cache, so the push text then holds only
        // the fixed phrase.
        String name = "";
        if (userInfo != null) {
            name = userInfo.getName();
        }

        RedBagMessage content = RedBagMessage.obtain(
                memo,
                num,
                App.getString(Config.userNo, ""),
                redPackId,
                money,
                redtype);
        // Notification text for the receiver: the sender's name followed by a phrase saying they
        // sent you a red packet.
        String pushContent = name + "向你发送了红包";
        // Asks the IM SDK to attach the sender's user info to outgoing messages.
        RongIM.getInstance().setMessageAttachedUserInfo(true);
        RongIM.getInstance().sendMessage(Message.obtain(
                targetId, conversationType, content),
                pushContent,
                null,
                new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {

                    }

                    @Override
                    public void onSuccess(Message message) {
                        // tells the server which message carries the packet
                        getApplicationContext().startService(new Intent(getApplicationContext(), SendRedPackgetFeedbackService.class)
                                .putExtra("redPackId", redPackId).putExtra("messageId", message.getUId()));
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode e) {

                    }
                });


    }
}
