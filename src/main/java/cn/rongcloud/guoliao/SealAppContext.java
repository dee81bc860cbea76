/*
 * init builds the single instance on the application context, installs the IM listeners, and
 * registers the red packet module and the scan handler. getInstance returns null until then, so
 * App.onCreate runs init. Received messages pass through message clearing and then GroupPushes.
 * Portrait clicks open details, long clicks open a favourite or forward menu, and being kicked off
 * blanks the saved tokens and restarts at login. checkConnectionStatus reconnects with the saved
 * token unless needQuit is set, and checkNotificationStatus restores the all-day quiet hours.
 */
package cn.rongcloud.guoliao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.guoliao.bean.Friend;
import cn.rongcloud.guoliao.model.FavoriteMessageModel;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.ui.activity.friend.ChatInfosActivity;
import cn.rongcloud.guoliao.ui.activity.friend.SendCardListActivity;
import cn.rongcloud.guoliao.ui.activity.user.LoginActivity;
import cn.rongcloud.guoliao.ui.dialog.RedBagDialog;
import cn.rongcloud.guoliao.utils.Config;
import cn.rongcloud.guoliao.utils.HistoryMessagesClearUtils;
import cn.rongcloud.guoliao.zxing.ScanResultHandler;
import cn.rongcloud.redbag.IRedBagClickListener;
import cn.rongcloud.redbag.IRedBagInfoProvider;
import cn.rongcloud.redbag.RedBagExtensionModule;
import cn.rongcloud.redbag.message.RedBagMessage;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/**
 * The hub between the IM service and the app's screens: the connection, the IM listeners (kicked
 * off, received messages, clicks in the chat screens) and the quiet-hours state.
 */
public class SealAppContext {
    /**
     * Replaced on each init call.
     */
    private static SealAppContext instance;
    private final Context context;
    /**
     * Set through setNeedQuitStatus; while true, checkConnectionStatus does not connect.
     */
    private boolean needQuit;

    private SealAppContext(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        // The application context is stored, so the singleton does not hold the activity or
        // service that was passed in.
        instance = new SealAppContext(context.getApplicationContext());
        instance.setListeners();
        instance.registerRedBag();
        ScanResultHandler.register(context);
    }

    public static SealAppContext getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setNeedQuitStatus(boolean needQuit) {
        this.needQuit = needQuit;
    }

    private void setListeners() {
        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus status) {
                // Only the kicked-offline status is acted on; every other status is ignored here.
                if (status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
                    kickedOff();
                }
            }
        });
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                // the chat on screen burns its read messages when it is left (ConversationActivity)
                if (!TextUtils.equals(message.getTargetId(), App.mTargetId)) {
                    HistoryMessagesClearUtils.burnAfterReading(message.getConversationType(), message.getTargetId());
                }
                // Runs for every received message, the chat on screen included.
                HistoryMessagesClearUtils.clearingOutdatedData(message.getConversationType(), message.getTargetId(), -1);
                GroupPushes.onReceived(message);
                return false;
            }
        });
        RongIM.setConversationClickListener(new RongIM.ConversationClickListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user, String targetId) {
                // Returns what openUserDetails decides: false for the user's own picture, true
                // otherwise.
                return openUserDetails(context, type, user);
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo user, String targetId) {
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                // A red packet opens RedBagDialog with the message's own sender and chat ids;
                // every other message returns false.
                if (message.getContent() instanceof RedBagMessage) {
                    new RedBagDialog(context, (RedBagMessage) message.getContent(), message.getSenderUserId(), message.getTargetId()).show();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String link, Message message) {
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                return offerFavorite(context, message);
            }
        });
        // Every callback here returns false and does nothing; the app's click handling lives in
        // the listener above.
        RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user) {
                return false;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo user) {
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String link) {
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                return false;
            }
        });
    }

    /**
     * The red packet module joins the kit: its plugin, message types and providers; a packet's
     * bubble opens RedBagDialog (the message click above, or the module's click listener).
     */
    private void registerRedBag() {
        RongExtensionManager.getInstance().registerExtensionModule(new RedBagExtensionModule(new IRedBagInfoProvider() {
            @Override
            public void getContactAppointedInfoProvider(IRedBagInfoCallback callback) {
                // The callback is invoked at once, with no contact data.
                callback.getRedBagInfoCallback();
            }
        }, new IRedBagClickListener() {
            @Override
            public void onRedbagClick(View view, RedBagMessage msg) {
                // Unlike the message click above, the sender comes from the operator id and the
                // chat from App.mTargetId, the chat on screen.
                new RedBagDialog(view.getContext(), msg, msg.getOperatorUserId(), App.mTargetId).show();
            }
        }));
    }

    /** Another login took the account: forget the saved login and return to LoginActivity. */
    private void kickedOff() {
        // "loginToken" in "config" is the key checkConnectionStatus reads. commit writes it
        // synchronously, so a reconnect check right after finds it empty and does nothing.
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("loginToken", "").commit();
        App.saveString(Config.imToken, "");
        App.saveString(Config.token, "");
        App.saveString(Config.userNo, "");
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("kickedByOtherClient", true);
        // NEW_TASK is required to start an activity from the application context, and CLEAR_TASK
        // drops every screen of the ended session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * A picture in a chat: a friend's details (ChatInfosActivity type 4), else the stranger's profile
     * as the server holds it (type 7 in a group chat, else 1); nothing for the user's own picture.
     */
    private boolean openUserDetails(Context context, Conversation.ConversationType type, UserInfo user) {
        // Returning false for the user's own picture opens nothing.
        if (TextUtils.equals(user.getUserId(), App.getString(Config.userNo, ""))) {
            return false;
        }
        Intent intent = new Intent(context, ChatInfosActivity.class);
        // Friendship is judged only from App's cached friend list, so a friend added since the
        // last sync opens as a stranger.
        Friend friend = App.getFriendList(user.getUserId());
        if (friend != null) {
            intent.putExtra("type", ChatInfosActivity.TYPE_CHAT);
            intent.putExtra("bean", friend);
        } else {
            // For a stranger, ScanResultHandler.openProfile starts the screen, so this branch
            // returns before startActivity.
            ScanResultHandler.openProfile(context, user.getUserId(), type == Conversation.ConversationType.GROUP
                    ? ChatInfosActivity.TYPE_GROUP_ADD : ChatInfosActivity.TYPE_SEARCH_MOMBER);
            return true;
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Long click on a text, picture, voice or rich-content message: offers "收藏", and for a text
     * "转发" (SendCardListActivity picks the chat).
     */
    private boolean offerFavorite(final Context context, final Message message) {
        final MessageContent content = message.getContent();
        // Other message types get false and no menu.
        if (!(content instanceof TextMessage || content instanceof ImageMessage
                || content instanceof VoiceMessage || content instanceof RichContentMessage)) {
            return false;
        }
        new AlertDialog.Builder(context)
                .setItems(content instanceof TextMessage ? new String[]{"收藏", "转发"} : new String[]{"收藏"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    FavoriteMessageModel.addFavorite(context, message);
                                } else {
                                    context.startActivity(new Intent(context, SendCardListActivity.class)
                                            .putExtra("zhuanfa", true)
                                            .putExtra("text", ((TextMessage) content).getContent()));
                                }
                            }
                        })
                .show();
        return true;
    }

    /**
     * Connects the IM service with the saved login token when it is neither connected nor
     * connecting (after login, and again when the app comes back).
     */
    public void checkConnectionStatus(Context context) {
        // This is the key kickedOff blanks, so after being kicked off nothing reconnects until a
        // new token is saved.
        String token = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("loginToken", "");
        RongIMClient.ConnectionStatusListener.ConnectionStatus status = RongIMClient.getInstance().getCurrentConnectionStatus();
        // A call while the kit is connected or connecting does nothing, so repeated checks do not
        // start a second attempt.
        if (TextUtils.isEmpty(token) || needQuit
                || status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
                || status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING) {
            return;
        }
        // Results are only logged. A wrong token or an error leaves the client disconnected until
        // the next call.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                NLog.e("connect", "onTokenIncorrect");
            }

            @Override
            public void onSuccess(String userId) {
                NLog.d("connect", "onSuccess userid:" + userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                NLog.e("connect", "onError errorcode:" + errorCode.getValue());
            }
        });
    }

    /**
     * Keeps the IM's quiet hours in line with the saved setting: when notifications were turned off
     * ("isOpenDisturb" false in "config", as the notification settings screen saves it) and the IM
     * has no quiet hours (its state starts empty), the whole day is made quiet again.
     */
    public void checkNotificationStatus() {
        // Defaults to true, so with nothing saved the quiet hours are left alone.
        if (context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isOpenDisturb", true)) {
            return;
        }
        RongIM.getInstance().getNotificationQuietHours(new RongIMClient.GetNotificationQuietHoursCallback() {
            @Override
            public void onSuccess(String startTime, int spanMinutes) {
                // An empty start time means no quiet hours are set. Existing quiet hours are not
                // touched, even if they are shorter than a day.
                if (TextUtils.isEmpty(startTime)) {
                    // Starting at midnight for 24*60-1 = 1439 minutes covers the day up to 23:59.
                    RongIM.getInstance().setNotificationQuietHours("00:00:00", 24 * 60 - 1, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            NLog.e("checkNotificationStatus", "setNotificationQuietHours " + errorCode);
                        }
                    });
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                NLog.e("checkNotificationStatus", "onError " + errorCode);
            }
        });
    }
}
