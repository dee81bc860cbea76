// Stand-in for io.rong.imlib.RongIMClient, the IM SDK's client: connection through the stand-in server's
// relay, and the local message and conversation store.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import com.zl.library.RxHttpUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Connects by asking the relay (im-relay.example, redirected by chat.server) whose token it is, and
 * keeps conversations and messages in memory. Callbacks arrive on the main thread.
 */
public class RongIMClient {
    private static final String CONNECT_URL = "https://im-relay.example/im/connect";
    private static final RongIMClient sInstance = new RongIMClient();

    private volatile String mCurrentUserId;
    private volatile ConnectionStatusListener.ConnectionStatus mStatus =
            ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private final Map<String, Conversation> mConversations = new LinkedHashMap<String, Conversation>();
    private final Map<String, List<Message>> mMessages = new HashMap<String, List<Message>>();
    private int mNextMessageId = 1;

    protected RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return sInstance;
    }

    public static void connect(final String token, final ConnectCallback callback) {
        sInstance.mStatus = ConnectionStatusListener.ConnectionStatus.CONNECTING;
        HttpUrl url = HttpUrl.parse(CONNECT_URL).newBuilder()
                .addQueryParameter("token", token == null ? "" : token).build();
        RxHttpUtils.getOkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sInstance.mStatus = ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE;
                sInstance.onMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(ErrorCode.NETWORK_UNAVAILABLE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                String code = null;
                String data = null;
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    code = json.optString("code");
                    data = json.optString("data", null);
                } catch (Exception e) {
                    code = null;
                } finally {
                    response.close();
                }
                sInstance.onConnectResult(code, data, callback);
            }
        });
    }

    private void onConnectResult(String code, final String userId, final ConnectCallback callback) {
        if ("000000".equals(code) && userId != null) {
            mCurrentUserId = userId;
            mStatus = ConnectionStatusListener.ConnectionStatus.CONNECTED;
            onMain(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(userId);
                }
            });
        } else if ("000012".equals(code)) {
            mStatus = ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT;
            onMain(new Runnable() {
                @Override
                public void run() {
                    callback.onTokenIncorrect();
                }
            });
        } else {
            mStatus = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
            onMain(new Runnable() {
                @Override
                public void run() {
                    callback.onError(ErrorCode.UNKNOWN);
                }
            });
        }
    }

    /** Called when the app comes to the foreground; nothing to do here. */
    public void appOnStart() {
    }

    public String getCurrentUserId() {
        return mCurrentUserId;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return mStatus;
    }

    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        send(message, callback);
    }

    public void sendMediaMessage(Message message, String pushContent, String pushData,
                                 IRongCallback.ISendMediaMessageCallback callback) {
        send(message, callback);
    }

    /** Stores the message as sent by the current user, then reports it attached and sent. */
    protected void send(final Message message, final IRongCallback.ISendMessageCallback callback) {
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSenderUserId(mCurrentUserId);
        message.setSentTime(System.currentTimeMillis());
        message.setSentStatus(Message.SentStatus.SENDING);
        store(message);
        if (callback != null) {
            callback.onAttached(message);
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                message.setSentStatus(Message.SentStatus.SENT);
                if (callback instanceof IRongCallback.ISendMediaMessageCallback) {
                    ((IRongCallback.ISendMediaMessageCallback) callback).onProgress(message, 100);
                }
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }
        });
    }

    /** Gives the message its id and object name, and keeps it if its MessageTag says it is stored. */
    protected synchronized void store(Message message) {
        MessageContent content = message.getContent();
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        message.setMessageId(mNextMessageId++);
        if (tag != null) {
            message.setObjectName(tag.value());
        }
        if (tag == null || (tag.flag() & MessageTag.ISPERSISTED) == 0) {
            return;
        }
        String key = key(message.getConversationType(), message.getTargetId());
        List<Message> list = mMessages.get(key);
        if (list == null) {
            list = new ArrayList<Message>();
            mMessages.put(key, list);
        }
        list.add(message);
        conversation(message.getConversationType(), message.getTargetId()).setLatestMessage(message);
    }

    /** The stored conversation, created when missing. */
    protected synchronized Conversation conversation(Conversation.ConversationType type, String targetId) {
        String key = key(type, targetId);
        Conversation conversation = mConversations.get(key);
        if (conversation == null) {
            conversation = new Conversation();
            conversation.setConversationType(type);
            conversation.setTargetId(targetId);
            mConversations.put(key, conversation);
        }
        return conversation;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + "/" + targetId;
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     final ResultCallback<Boolean> callback) {
        conversation(type, targetId).setTop(isTop);
        onMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }
        });
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  final Conversation.ConversationNotificationStatus status,
                                                  final ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        conversation(type, targetId).setNotificationStatus(status);
        onMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(status);
                }
            }
        });
    }

    protected void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            CONNECTED, CONNECTING, DISCONNECTED, TOKEN_INCORRECT, NETWORK_UNAVAILABLE
        }
    }

    public enum ErrorCode {
        UNKNOWN(-1, "Unknown error."),
        NETWORK_UNAVAILABLE(30002, "Network is unavailable.");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }
}
