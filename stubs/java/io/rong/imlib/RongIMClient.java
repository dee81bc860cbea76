// Stand-in for io.rong.imlib.RongIMClient, the IM SDK's client: connection through the stand-in server's
// relay, and the local message and conversation store.
package io.rong.imlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zl.library.RxHttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;
import io.rong.message.MediaMessageContent;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Talks to the relay (im-relay.example, redirected by chat.server): connect, send, and a poller that
 * fetches this user's messages every 500 ms while connected. Conversations and messages are kept in
 * memory. Every callback, listener and observer is called on the main thread.
 */
public class RongIMClient {
    private static final String RELAY = "https://im-relay.example/im/";
    private static final String FILE_HOST = "https://chat-server.example";
    private static final RongIMClient sInstance = new RongIMClient();

    /** Told of every message sent (when attached, and again when sent or failed) and received. */
    public interface MessageObserver {
        void onMessage(Message message);
    }

    /** Told of every change of the store: messages, conversations, unread counts, settings. */
    public interface ConversationListObserver {
        void onChanged();
    }

    private final AtomicInteger mGeneration = new AtomicInteger();
    private final ExecutorService mSender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "im-sender");
        t.setDaemon(true);
        return t;
    });
    private volatile String mClientId = UUID.randomUUID().toString();
    private volatile String mToken;
    private volatile String mCurrentUserId;
    private volatile ConnectionStatusListener.ConnectionStatus mStatus = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private volatile ConnectionStatusListener mStatusListener;
    private volatile OnReceiveMessageListener mReceiveListener;
    private final List<ConnectionStatusListener> mStatusObservers = new CopyOnWriteArrayList<ConnectionStatusListener>();
    private final List<MessageObserver> mMessageObservers = new CopyOnWriteArrayList<MessageObserver>();
    private final List<ConversationListObserver> mListObservers = new CopyOnWriteArrayList<ConversationListObserver>();
    private final Map<String, Class<? extends MessageContent>> mTypes = new HashMap<String, Class<? extends MessageContent>>();

    // the store, guarded by this
    private String mStoreOwner;
    /**
     * Conversations and messages live only in these in-memory maps and are lost when the process
     * ends. The SDK's client keeps them in a local database on the device, so history survives a
     * restart; code that relies on stored history across launches will see an empty store here.
     */
    private final Map<String, Conversation> mConversations = new LinkedHashMap<String, Conversation>();
    private final Set<String> mListed = new HashSet<String>();
    private final Map<String, List<Message>> mMessages = new HashMap<String, List<Message>>();
    private int mNextMessageId = 1;
    private String mQuietStart = "";
    private int mQuietSpan;

    protected RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return sInstance;
    }

    /** Forgets everything (connection, poller, listeners, observers, message types, store) as a new process would. */
    public static void init(Context context) {
        // Here init wipes every listener, observer, registered type and stored message. The SDK's
        // local database keeps its messages across init calls and restarts, so state that survives
        // there is gone here after each init.
        RongIMClient c = sInstance;
        c.mGeneration.incrementAndGet();
        c.mClientId = UUID.randomUUID().toString();
        c.mToken = null;
        c.mCurrentUserId = null;
        c.mStatus = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        c.mStatusListener = null;
        c.mReceiveListener = null;
        c.mStatusObservers.clear();
        c.mMessageObservers.clear();
        c.mListObservers.clear();
        synchronized (c) {
            c.mTypes.clear();
            c.mStoreOwner = null;
            c.clearStore();
            c.mQuietStart = "";
            c.mQuietSpan = 0;
        }
        for (Class<? extends MessageContent> cls : Arrays.asList(TextMessage.class, ImageMessage.class,
                GIFMessage.class, RichContentMessage.class, VoiceMessage.class)) {
            registerMessageType(cls);
        }
    }

    /** Received messages with this class's object name are decoded with its (byte[]) constructor. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type + " has no @MessageTag");
        }
        synchronized (sInstance) {
            sInstance.mTypes.put(tag.value(), type);
        }
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        sInstance.mStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sInstance.mReceiveListener = listener;
    }

    public void addConnectionStatusObserver(ConnectionStatusListener observer) {
        mStatusObservers.add(observer);
    }

    public void removeConnectionStatusObserver(ConnectionStatusListener observer) {
        mStatusObservers.remove(observer);
    }

    public void addMessageObserver(MessageObserver observer) {
        mMessageObservers.add(observer);
    }

    public void removeMessageObserver(MessageObserver observer) {
        mMessageObservers.remove(observer);
    }

    public void addConversationListObserver(ConversationListObserver observer) {
        mListObservers.add(observer);
    }

    public void removeConversationListObserver(ConversationListObserver observer) {
        mListObservers.remove(observer);
    }

    // ---- connection ----

    public static void connect(final String token, final ConnectCallback callback) {
        sInstance.doConnect(token, callback);
    }

    private void doConnect(final String token, final ConnectCallback callback) {
        final int gen = mGeneration.incrementAndGet();
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        final HttpUrl url = HttpUrl.parse(RELAY + "connect").newBuilder()
                .addQueryParameter("token", token == null ? "" : token)
                .addQueryParameter("client", mClientId).build();
        // Here connecting is a single HTTP request, and messages then arrive by polling every 500
        // ms. The SDK holds a long-lived connection and reconnects on its own after a network
        // loss. In this stub a failed connect stays NETWORK_UNAVAILABLE until connect is called
        // again.
        mSender.execute(() -> {
            JSONObject json;
            try {
                json = call(new Request.Builder().url(url).build());
            } catch (IOException | JSONException e) {
                if (gen != mGeneration.get()) return;
                setStatus(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
                onMain(() -> { if (callback != null) callback.onError(ErrorCode.NETWORK_UNAVAILABLE); });
                return;
            }
            if (gen != mGeneration.get()) return;
            String code = json.optString("code");
            final String userId = json.optString("data", null);
            if ("000000".equals(code) && userId != null) {
                synchronized (this) {
                    if (!userId.equals(mStoreOwner)) clearStore();
                    mStoreOwner = userId;
                }
                mToken = token;
                mCurrentUserId = userId;
                setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                startPoller(gen);
                onMain(() -> { if (callback != null) callback.onSuccess(userId); });
            } else if ("000012".equals(code)) {
                setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
                onMain(() -> { if (callback != null) callback.onTokenIncorrect(); });
            } else {
                setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
                onMain(() -> { if (callback != null) callback.onError(ErrorCode.UNKNOWN); });
            }
        });
    }

    /** Stops fetching messages; the store is kept. */
    public void disconnect() {
        mGeneration.incrementAndGet();
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public void logout() {
        // Here logout does no more than disconnect. In the SDK, logout also stops push
        // notifications for the device, while disconnect keeps them.
        disconnect();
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

    private void setStatus(final ConnectionStatusListener.ConnectionStatus status) {
        mStatus = status;
        onMain(() -> {
            ConnectionStatusListener listener = mStatusListener;
            if (listener != null) listener.onChanged(status);
            for (ConnectionStatusListener observer : mStatusObservers) observer.onChanged(status);
        });
    }

    private void startPoller(final int gen) {
        Thread poller = new Thread(() -> {
            while (gen == mGeneration.get()) {
                poll(gen);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "im-poller");
        poller.setDaemon(true);
        poller.start();
    }

    private void poll(final int gen) {
        HttpUrl url = HttpUrl.parse(RELAY + "fetch").newBuilder()
                .addQueryParameter("token", mToken).addQueryParameter("client", mClientId).build();
        JSONObject json;
        try {
            json = call(new Request.Builder().url(url).build());
        } catch (IOException | JSONException e) {
            return; // relay unreachable: try again next time
        }
        if ("000013".equals(json.optString("code"))) {
            if (mGeneration.compareAndSet(gen, gen + 1)) {
                setStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
            }
            return;
        }
        JSONArray data = json.optJSONArray("data");
        final List<Message> received = new ArrayList<Message>();
        for (int i = 0; data != null && i < data.length(); i++) {
            Message m = decode(data.optJSONObject(i));
            if (m != null) received.add(m);
        }
        if (received.isEmpty()) return;
        onMain(() -> {
            if (gen != mGeneration.get()) return;
            for (int i = 0; i < received.size(); i++) {
                Message m = received.get(i);
                UserInfo sender = m.getContent().getUserInfo();
                if (sender != null && sender.getUserId() != null) {
                    RongUserInfoManager.getInstance().setUserInfo(sender);
                }
                store(m);
                OnReceiveMessageListener listener = mReceiveListener;
                if (listener != null) listener.onReceived(m, received.size() - 1 - i);
                for (MessageObserver observer : mMessageObservers) observer.onMessage(m);
            }
            notifyChanged();
        });
    }

    /** A relay message as a received Message; null when its object name is not registered. */
    private Message decode(JSONObject o) {
        Class<? extends MessageContent> type;
        synchronized (this) {
            type = o == null ? null : mTypes.get(o.optString("objectName"));
        }
        // A received message whose object name has no registered class is dropped silently here.
        // The SDK instead delivers such a message with UnknownMessage content, so the app still
        // sees that it arrived.
        if (type == null) return null;
        MessageContent content;
        try {
            content = type.getConstructor(byte[].class).newInstance((Object) o.optString("content").getBytes(StandardCharsets.UTF_8));
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
        Message m = Message.obtain(o.optString("targetId"), Conversation.ConversationType.setValue(o.optInt("type")), content);
        m.setMessageDirection(Message.MessageDirection.RECEIVE);
        m.setSenderUserId(o.optString("senderUserId"));
        m.setUId(o.optString("uid"));
        m.setSentTime(o.optLong("sentTime"));
        m.setReceivedTime(System.currentTimeMillis());
        m.setSentStatus(Message.SentStatus.SENT);
        m.setReceivedStatus(new Message.ReceivedStatus(0));
        return m;
    }

    // ---- sending ----

    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        // pushData is never sent to the relay here; the SDK delivers it along with the push
        // notification. sendMediaMessage drops it the same way.
        send(message, pushContent, callback, false);
    }

    /** The old form: the callbacks get the message id. */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, final SendMessageCallback callback) {
        send(Message.obtain(targetId, type, content), pushContent, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
                if (callback != null) callback.onSuccess(message.getMessageId());
            }

            @Override
            public void onError(Message message, ErrorCode errorCode) {
                if (callback != null) callback.onError(message.getMessageId(), errorCode);
            }
        }, false);
    }

    /** As sendMessage, but a file content whose local file is not uploaded yet is uploaded first. */
    public void sendMediaMessage(Message message, String pushContent, String pushData,
                                 IRongCallback.ISendMediaMessageCallback callback) {
        send(message, pushContent, callback, true);
    }

    /** Stores the message as sent by the current user, then posts it to the relay. */
    protected void send(final Message message, final String pushContent,
                        final IRongCallback.ISendMessageCallback callback, final boolean media) {
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSenderUserId(mCurrentUserId);
        message.setSentTime(System.currentTimeMillis());
        message.setSentStatus(Message.SentStatus.SENDING);
        message.setReceivedStatus(new Message.ReceivedStatus(7)); // one's own messages count as read
        store(message);
        onMain(() -> {
            if (callback != null) callback.onAttached(message);
            sentChanged(message);
        });
        mSender.execute(() -> {
            ErrorCode error = null;
            String token = mToken;
            try {
                if (mStatus != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                    error = ErrorCode.RC_NET_CHANNEL_INVALID;
                } else {
                    MessageContent content = message.getContent();
                    if (media && content instanceof MediaMessageContent) upload((MediaMessageContent) content);
                    JSONObject body = new JSONObject().put("token", token).put("client", mClientId)
                            .put("type", message.getConversationType().getValue()).put("targetId", message.getTargetId())
                            .put("objectName", message.getObjectName())
                            .put("content", new String(content.encode(), StandardCharsets.UTF_8))
                            .put("pushContent", pushContent);
                    JSONObject json = call(new Request.Builder().url(RELAY + "send")
                            .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build());
                    String code = json.optString("code");
                    if ("000000".equals(code)) {
                        JSONObject data = json.getJSONObject("data");
                        message.setUId(data.optString("uid"));
                        message.setSentTime(data.optLong("sentTime", message.getSentTime()));
                    } else {
                        error = "000022".equals(code) ? ErrorCode.NOT_IN_GROUP : ErrorCode.UNKNOWN;
                    }
                }
            } catch (IOException | JSONException e) {
                error = ErrorCode.NETWORK_UNAVAILABLE;
            }
            final ErrorCode result = error;
            onMain(() -> {
                message.setSentStatus(result == null ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
                // Progress reaches a media callback only once, as 100 after a successful send, and
                // onCanceled is never called. The SDK reports progress step by step while the file
                // uploads.
                if (callback instanceof IRongCallback.ISendMediaMessageCallback && result == null) {
                    ((IRongCallback.ISendMediaMessageCallback) callback).onProgress(message, 100);
                }
                if (callback != null && result == null) callback.onSuccess(message);
                if (callback != null && result != null) callback.onError(message, result);
                sentChanged(message);
            });
        });
    }

    /** Uploads the content's local file to the stand-in server and sets its remote url. */
    private void upload(MediaMessageContent content) throws IOException, JSONException {
        if (content.getMediaUrl() != null || content.getLocalPath() == null) return;
        File file = new File(content.getLocalPath().getPath());
        String type = URLConnection.guessContentTypeFromName(file.getName());
        RequestBody part = RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file);
        JSONObject json = call(new Request.Builder().url(FILE_HOST + "/chat/file/upload").post(new MultipartBody.Builder()
                .setType(MultipartBody.FORM).addFormDataPart("file", file.getName(), part).build()).build());
        if (!"000000".equals(json.optString("code"))) throw new IOException(json.optString("msg"));
        content.setMediaUrl(Uri.parse(FILE_HOST + json.getString("data")));
    }

    private void sentChanged(Message message) {
        synchronized (this) {
            Conversation c = mConversations.get(key(message.getConversationType(), message.getTargetId()));
            if (c != null) refresh(c);
        }
        for (MessageObserver observer : mMessageObservers) observer.onMessage(message);
        notifyChanged();
    }

    // ---- the store ----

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
        messages(key).add(message);
        mListed.add(key);
        refresh(conversation(message.getConversationType(), message.getTargetId()));
    }

    private List<Message> messages(String key) {
        List<Message> list = mMessages.get(key);
        if (list == null) {
            list = new ArrayList<Message>();
            mMessages.put(key, list);
        }
        return list;
    }

    /** Sets the conversation's latest message and unread count from its messages. */
    private void refresh(Conversation c) {
        List<Message> list = messages(key(c.getConversationType(), c.getTargetId()));
        int unread = 0;
        for (Message m : list) {
            MessageTag tag = m.getContent().getClass().getAnnotation(MessageTag.class);
            if (m.getMessageDirection() == Message.MessageDirection.RECEIVE && !m.getReceivedStatus().isRead()
                    && (tag.flag() & 2) != 0) {
                unread++;
            }
        }
        c.setUnreadMessageCount(unread);
        c.setLatestMessage(list.isEmpty() ? null : list.get(list.size() - 1));
    }

    private void clearStore() {
        mConversations.clear();
        mListed.clear();
        mMessages.clear();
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

    /** The listed conversations of these types (all when none given): top ones first, then newest first. */
    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        List<Conversation> list = new ArrayList<Conversation>();
        synchronized (this) {
            List<Conversation.ConversationType> wanted = Arrays.asList(types);
            for (Map.Entry<String, Conversation> e : mConversations.entrySet()) {
                if (mListed.contains(e.getKey()) && (wanted.isEmpty() || wanted.contains(e.getValue().getConversationType()))) {
                    list.add(e.getValue());
                }
            }
        }
        Collections.sort(list, (a, b) -> a.isTop() != b.isTop() ? (a.isTop() ? -1 : 1) : Long.compare(b.getSentTime(), a.getSentTime()));
        success(callback, list);
    }

    /** The conversation, or null when it is not in the list. */
    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        Conversation c;
        synchronized (this) {
            c = mListed.contains(key(type, targetId)) ? conversation(type, targetId) : null;
        }
        success(callback, c);
    }

    /** Takes the conversation off the list; its messages stay. */
    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (this) {
            mListed.remove(key(type, targetId));
            conversation(type, targetId).setTop(false);
        }
        changed(callback, true);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (this) {
            messages(key(type, targetId)).clear();
            refresh(conversation(type, targetId));
        }
        changed(callback, true);
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        Set<Integer> ids = new HashSet<Integer>();
        for (int id : messageIds) ids.add(id);
        synchronized (this) {
            for (Conversation c : mConversations.values()) {
                if (removeMessages(c, ids, Long.MAX_VALUE)) refresh(c);
            }
        }
        changed(callback, true);
    }

    /** Removes the conversation's messages with these ids (all when null) sent at or before the time. */
    private boolean removeMessages(Conversation c, Set<Integer> ids, long before) {
        boolean removed = false;
        for (Iterator<Message> it = messages(key(c.getConversationType(), c.getTargetId())).iterator(); it.hasNext(); ) {
            Message m = it.next();
            if ((ids == null || ids.contains(m.getMessageId())) && m.getSentTime() <= before) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    /** Up to count messages older than oldestMessageId (the newest when it is -1 or 0), newest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        List<Message> page = new ArrayList<Message>();
        synchronized (this) {
            List<Message> list = messages(key(type, targetId));
            for (int i = list.size() - 1; i >= 0 && page.size() < count; i--) {
                if (oldestMessageId <= 0 || list.get(i).getMessageId() < oldestMessageId) page.add(list.get(i));
            }
        }
        success(callback, page);
    }

    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  ResultCallback<List<Message>> callback) {
        getHistoryMessages(type, targetId, -1, count, callback);
    }

    /**
     * Up to count of the conversation's text and rich-content messages whose text contains the
     * keyword (case ignored), sent before beginTime (0 = any time), newest first.
     */
    public void searchMessages(Conversation.ConversationType type, String targetId, String keyword, int count,
                               long beginTime, ResultCallback<List<Message>> callback) {
        String key = keyword.toLowerCase(Locale.ROOT);
        List<Message> found = new ArrayList<Message>();
        synchronized (this) {
            List<Message> list = messages(key(type, targetId));
            for (int i = list.size() - 1; i >= 0 && found.size() < count; i--) {
                Message m = list.get(i);
                MessageContent c = m.getContent();
                String text = c instanceof TextMessage ? ((TextMessage) c).getContent()
                        : c instanceof RichContentMessage ? ((RichContentMessage) c).getTitle() + " " + ((RichContentMessage) c).getContent()
                        : null;
                if (text != null && text.toLowerCase(Locale.ROOT).contains(key)
                        && (beginTime <= 0 || m.getSentTime() < beginTime)) {
                    found.add(m);
                }
            }
        }
        success(callback, found);
    }

    /** Marks the conversation's received messages read. */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (this) {
            for (Message m : messages(key(type, targetId))) {
                if (m.getMessageDirection() == Message.MessageDirection.RECEIVE) m.getReceivedStatus().setRead();
            }
            refresh(conversation(type, targetId));
        }
        changed(callback, true);
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        int total = 0;
        synchronized (this) {
            for (Map.Entry<String, Conversation> e : mConversations.entrySet()) {
                if (mListed.contains(e.getKey())) total += e.getValue().getUnreadMessageCount();
            }
        }
        success(callback, total);
    }

    /** Drops the relay's stored history of the conversation. */
    public void cleanRemoteHistoryMessages(final Conversation.ConversationType type, final String targetId,
                                           long recordTime, final OperationCallback callback) {
        // recordTime is not passed to the relay here. The SDK's remote clean removes only the
        // messages up to that time.
        final String token = mToken;
        mSender.execute(() -> {
            boolean ok;
            try {
                JSONObject body = new JSONObject().put("token", token).put("type", type.getValue()).put("targetId", targetId);
                ok = "000000".equals(call(new Request.Builder().url(RELAY + "clean")
                        .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build()).optString("code"));
            } catch (IOException | JSONException e) {
                ok = false;
            }
            final boolean done = ok;
            onMain(() -> {
                if (callback != null && done) callback.onSuccess();
                if (callback != null && !done) callback.onError(ErrorCode.UNKNOWN);
            });
        });
    }

    /** Deletes the local messages sent at or before recordTime (all when 0), and the relay's too when asked. */
    public void cleanHistoryMessages(Conversation.ConversationType type, String targetId, long recordTime,
                                     boolean cleanRemote, OperationCallback callback) {
        synchronized (this) {
            Conversation c = conversation(type, targetId);
            removeMessages(c, null, recordTime <= 0 ? Long.MAX_VALUE : recordTime);
            refresh(c);
        }
        onMain(this::notifyChanged);
        if (cleanRemote) {
            cleanRemoteHistoryMessages(type, targetId, recordTime, callback);
        } else if (callback != null) {
            onMain(callback::onSuccess);
        }
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     ResultCallback<Boolean> callback) {
        synchronized (this) {
            conversation(type, targetId).setTop(isTop);
            if (isTop) mListed.add(key(type, targetId));
        }
        changed(callback, true);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        conversation(type, targetId).setNotificationStatus(status);
        changed(callback, status);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        success(callback, conversation(type, targetId).getNotificationStatus());
    }

    /** Quiet hours: startTime "HH:MM:SS" and their length in minutes. */
    public void setNotificationQuietHours(String startTime, int spanMinutes, OperationCallback callback) {
        // The quiet hours are only stored and read back. Nothing in this client silences
        // notifications during them, as the SDK does.
        synchronized (this) {
            mQuietStart = startTime == null ? "" : startTime;
            mQuietSpan = spanMinutes;
        }
        if (callback != null) onMain(callback::onSuccess);
    }

    public void removeNotificationQuietHours(OperationCallback callback) {
        setNotificationQuietHours("", 0, callback);
    }

    /** Gives ("", 0) when none are set. */
    public void getNotificationQuietHours(final GetNotificationQuietHoursCallback callback) {
        final String start;
        final int span;
        synchronized (this) {
            start = mQuietStart;
            span = mQuietSpan;
        }
        if (callback != null) onMain(() -> callback.onSuccess(start, span));
    }

    // ---- helpers ----

    private static JSONObject call(Request request) throws IOException, JSONException {
        try (Response response = RxHttpUtils.getOkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    private <T> void success(final ResultCallback<T> callback, final T value) {
        if (callback != null) onMain(() -> callback.onSuccess(value));
    }

    /** Tells the observers the store changed, then the callback. */
    private <T> void changed(final ResultCallback<T> callback, final T value) {
        onMain(() -> {
            notifyChanged();
            if (callback != null) callback.onSuccess(value);
        });
    }

    private void notifyChanged() {
        for (ConversationListObserver observer : mListObservers) observer.onChanged();
    }

    protected void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ---- callbacks, listeners, codes ----

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public abstract static class GetNotificationQuietHoursCallback {
        public abstract void onSuccess(String startTime, int spanMinutes);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /** left: how many more of the same fetch follow. */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        /**
         * The SDK's ConnectionStatus has more states than these six, so code that switches over it
         * may meet values never produced here.
         */
        enum ConnectionStatus {
            CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT, NETWORK_UNAVAILABLE
        }
    }

    /**
     * Only four error codes exist here, and their numbers match the SDK's. The SDK's enum has many
     * more, which this stub never reports.
     */
    public enum ErrorCode {
        UNKNOWN(-1, "Unknown error."),
        NOT_IN_GROUP(22406, "Not in the group."),
        RC_NET_CHANNEL_INVALID(30001, "Not connected."),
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
