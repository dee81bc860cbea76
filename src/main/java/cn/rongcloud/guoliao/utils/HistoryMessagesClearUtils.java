/*
 * Stores per-conversation message-expiry and screenshot-notify settings in shared preferences and
 * deletes read local messages that those settings cover. Each setting is a string stored under a
 * key prefix joined with the target id. The save variants that take numbers write on an io thread
 * and then post an EventBus event. checkSettings compares incoming values with the stored ones and
 * rewrites only what changed. burnAfterReading handles an expiry of 0 and clearingOutdatedData
 * handles a positive expiry; both hand off to the private deleteMessages, which pages through
 * history 50 messages at a time by calling itself from its own callback.
 */
package cn.rongcloud.guoliao.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.rongcloud.guoliao.eventbeans.ClearMessagesSettingEvent;
import cn.rongcloud.guoliao.eventbeans.ScreenshotSettingEvent;
import cn.rongcloud.guoliao.server.utils.NLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.rong.contactcard.message.ContactMessage;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryMessagesClearUtils {
    private static final String TAG = "HistoryMessagesClearUtils";
    private static final String KEY_OUTDATED_DATA = "Outdated_";
    private static final String KEY_SCREENSHOT = "Screenshot_";
    private static final String KEY_OUTDATED_DATA_TIME = "Outdated_time";
    /**
     * Page size for each history fetch. A page that comes back with exactly this many messages is
     * taken to mean more may remain, so another page is requested.
     */
    private static final int COUNT = 50;

    /**
     * 阅后即焚
     *
     * @param conversationType
     * @param targetId
     */
    public static void burnAfterReading(final Conversation.ConversationType conversationType, final String targetId) {
        final int expirationDate = getOutdatedDataSettings(targetId);
        if (NLog.isDebug())
            NLog.d(TAG, "burnAfterReading expirationDate:" + expirationDate);
        // Only a stored value of exactly 0 goes on. The default -1 (missing or unparsable setting)
        // and any positive period return here; positive periods are left to clearingOutdatedData.
        if (expirationDate != 0) return;
        final long settingTime = getOutdatedDataTimeSettings(targetId);
        if (NLog.isDebug())
            NLog.d(TAG, "burnAfterReading settingTime:" + new Date(settingTime).toLocaleString());
        // A non-positive setting time means no cutoff was saved (the default is -1). Without a
        // cutoff nothing is deleted, because deletion only covers messages sent at or after that
        // time.
        if (settingTime <= 0) return;
        // The paging run starts on an io thread with -1 as the starting message id. The subscriber
        // does nothing, and the run continues on its own through the history callbacks.
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                deleteMessages(conversationType, targetId, -1, expirationDate, settingTime);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Void>() {
                    @Override
                    public void accept(Void aVoid) {
                    }
                });
    }

    /**
     * 清理过期数据
     *
     * @param conversationType
     * @param targetId
     * @param oldestMessageId
     */
    public static void clearingOutdatedData(Conversation.ConversationType conversationType,
                                            String targetId, int oldestMessageId) {
        int expirationDate = getOutdatedDataSettings(targetId);
        if (NLog.isDebug())
            NLog.d(TAG, "expirationDate:" + expirationDate);
        // Zero and the -1 default are both excluded here, so this path only handles a positive
        // expiry period. The first fetch is issued on the calling thread, and results arrive
        // through the callback.
        if (expirationDate <= 0) return;
        long settingTime = getOutdatedDataTimeSettings(targetId);
        if (NLog.isDebug())
            NLog.d(TAG, "settingTime:" + new Date(settingTime).toLocaleString());
        if (settingTime <= 0) return;
        deleteMessages(conversationType, targetId, oldestMessageId, expirationDate, settingTime);
    }

    /**
     * 服务端数据清理
     *
     * @param conversationType
     * @param targetId
     */
    public static void clearingRemoteOutdatedData(Conversation.ConversationType conversationType,
                                                  String targetId) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, -36);
        NLog.d(TAG, calendar.getTime().toLocaleString());
        long settingTime = calendar.getTimeInMillis();
    }

    /**
     * 删除本地消息
     *
     * @param conversationType
     * @param targetId
     * @param oldestMessageId
     * @param expirationDate
     * @param settingTime
     */
    private static void deleteMessages(final Conversation.ConversationType conversationType, final String targetId, final int oldestMessageId,
                                       final int expirationDate, final long settingTime) {
        if (NLog.isDebug())
            NLog.d(TAG, "deleteMessages targetId:" + targetId + " oldestMessageId:" + oldestMessageId);
        // Each successful page deletes its qualifying messages. If the page was full, the method
        // calls itself again, starting from the last id seen, with the same expiry and setting
        // time. The chain ends on a short page, an empty page or an error.
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, oldestMessageId, COUNT, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if (NLog.isDebug())
                    NLog.d(TAG, "getHistoryMessages onSuccess " + Thread.currentThread());
                if (messages == null || messages.isEmpty()) {
                    NLog.i(TAG, "getHistoryMessages onSuccess messages is empty");
                    return;
                }
                Calendar calendar = Calendar.getInstance();
                // The cutoff is now minus expirationDate seconds. For example, with 86400 at 12:00
                // the cutoff is 12:00 the previous day. A message sent at 11:00 that day is older
                // and qualifies, while one sent at 13:00 does not.
                calendar.add(Calendar.SECOND, -expirationDate);
                int size = messages.size();
                // The next page starts after the last message of this page, deleted or kept, so
                // a page is never fetched twice.
                int newOldestMessageId = oldestMessageId;
                List<Integer> deleteMessagesIds = new ArrayList<>();
                Date messageDate;
                for (Message message : messages) {
                    messageDate = new Date(message.getSentTime());
                    if (NLog.isDebug())
                        NLog.d(TAG, "getHistoryMessages onSuccess " + message);
                    if (NLog.isDebug())
                        NLog.d(TAG, calendar.getTime().toLocaleString() + "<===>" + messageDate.toLocaleString());
                    // A message is deleted only if isRead accepts it, it was sent at or after
                    // settingTime, and either the expiry is 0 or it was sent before the cutoff.
                    // For example, with settingTime 10:00 and expiry 0, a read text sent at 10:05
                    // is deleted, while one sent at 09:59 stays.
                    if (isRead(message) && settingTime <= message.getSentTime() && (expirationDate == 0
                            || (expirationDate > 0 && calendar.getTimeInMillis() > message.getSentTime()))) {
                        if (NLog.isDebug())
                            NLog.d(TAG, "delete");
                        deleteMessagesIds.add(message.getMessageId());
                    }
                    newOldestMessageId = message.getMessageId();
                }
                if (!deleteMessagesIds.isEmpty()) {
                    if (NLog.isDebug())
                        NLog.d(TAG, deleteMessagesIds.toString());
                    // The boxed ids are copied into an int array because the delete call takes a
                    // primitive array. The delete is fired without waiting, so the next page may
                    // be requested before it finishes.
                    int[] messagesIds = new int[deleteMessagesIds.size()];
                    int i = 0;
                    int length = messagesIds.length;
                    while (i < length) {
                        messagesIds[i] = deleteMessagesIds.get(i);
                        i++;
                    }
                    deleteMessages(messagesIds);
                }
                // A page shorter than COUNT ends the run. A full page always triggers another
                // fetch, even if that fetch comes back empty; the empty check at the top of
                // onSuccess then stops it.
                if (size == COUNT) {
                    if (NLog.isDebug())
                        NLog.d(TAG, "HistoryMessagesClearUtils.deleteMessages");
                    deleteMessages(conversationType, targetId, newOldestMessageId, expirationDate, settingTime);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                NLog.e(TAG, "getHistoryMessages onError");
            }
        });
    }

    /**
     * 是否已读
     */
    private static boolean isRead(Message message) {
        // Whether a message counts as read depends on its type: voice once listened, image once
        // downloaded, and text, rich content or contact once read. Any other content type returns
        // false, so the expiry logic never deletes it.
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof VoiceMessage)
            return message.getReceivedStatus().isListened();
        if (messageContent instanceof ImageMessage)
            return message.getReceivedStatus().isDownload();
        if (messageContent instanceof TextMessage
                || messageContent instanceof RichContentMessage
                || messageContent instanceof ContactMessage) {
            return message.getReceivedStatus().isRead();
        }
        return false;
    }

    /**
     * 删除消息
     */
    public static void deleteMessages(int[] messagesIds) {
        // Deletes by local message id through RongIM. The result is only logged, so a failed
        // delete leaves the messages in place with nothing reported to the caller.
        RongIM.getInstance().deleteMessages(messagesIds, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                NLog.d(TAG, "deleteMessages onSuccess " + aBoolean);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                NLog.d(TAG, "deleteMessages onError " + e.getMessage());
            }
        });
    }

    /**
     * Stores the expiry period as a string under "Outdated_" plus the target id. commit writes
     * synchronously, so the value is on disk before the method returns.
     */
    public static void saveOutdatedDataSettings(String targetId, String settingDays) {
        SharedPreferences.Editor editor = SharedPreferencesContext
                .getInstance()
                .getSharedPreferences()
                .edit();
        editor.putString(KEY_OUTDATED_DATA.concat(targetId), settingDays);
        editor.commit();
    }

    /**
     * A missing key yields the default "-1", and an empty or unparsable value also maps to -1. So
     * -1 means no setting, kept apart from 0, which burnAfterReading treats as burn after reading.
     */
    public static int getOutdatedDataSettings(String targetId) {
        String value = SharedPreferencesContext
                .getInstance()
                .getSharedPreferences()
                .getString(KEY_OUTDATED_DATA.concat(targetId), "-1");
        if (TextUtils.isEmpty(value)) return -1;
        return CommonUtils.parseInt(value, -1);
    }

    public static void saveOutdatedDataTimeSettings(String targetId, String settingTime) {
        SharedPreferences.Editor editor = SharedPreferencesContext
                .getInstance()
                .getSharedPreferences()
                .edit();
        editor.putString(KEY_OUTDATED_DATA_TIME.concat(targetId), settingTime);
        editor.commit();
    }

    /**
     * Same scheme as the period, parsed as a long. A missing, empty or unparsable value gives -1,
     * which both delete paths treat as no cutoff.
     */
    public static long getOutdatedDataTimeSettings(String targetId) {
        String value = SharedPreferencesContext
                .getInstance()
                .getSharedPreferences()
                .getString(KEY_OUTDATED_DATA_TIME.concat(targetId), "-1");
        if (TextUtils.isEmpty(value)) return -1;
        return CommonUtils.parseLong(value, -1);
    }

    public static void saveScreenshotNotifySettings(String targetId, String settings) {
        SharedPreferences.Editor editor = SharedPreferencesContext
                .getInstance()
                .getSharedPreferences()
                .edit();
        editor.putString(KEY_SCREENSHOT.concat(targetId), settings);
        editor.commit();
    }

    /**
     * The screenshot setting defaults to 0 when the key is missing, empty or unparsable.
     */
    public static int getScreenshotNotifySettings(String targetId) {
        String value = SharedPreferencesContext
                .getInstance()
                .getSharedPreferences()
                .getString(KEY_SCREENSHOT.concat(targetId), "0");
        if (TextUtils.isEmpty(value)) return 0;
        return CommonUtils.parseInt(value, 0);
    }

    /**
     * On an io thread, writes the period and then the time, and only after both commits posts
     * ClearMessagesSettingEvent with the period and target id.
     */
    public static void saveOutdatedDataSettings(final String targetId, final int settingDays, final long settingTime) {
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                NLog.d(TAG, "saveOutdatedDataSettings subscribe--->" + Thread.currentThread());
                NLog.d(TAG, "saveOutdatedDataSettings subscribe--->" + new Date(settingTime).toLocaleString());
                saveOutdatedDataSettings(targetId, String.valueOf(settingDays));
                saveOutdatedDataTimeSettings(targetId, String.valueOf(settingTime));
                EventBus.getDefault().post(new ClearMessagesSettingEvent(settingDays, targetId));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Void>() {
                    @Override
                    public void accept(Void aVoid) {
                    }
                });
    }

    /**
     * On an io thread, writes the setting and then posts ScreenshotSettingEvent with the same
     * value and target id.
     */
    public static void saveScreenshotNotifySettings(final String targetId, final int settings) {
        NLog.d(TAG, "saveScreenshotNotifySettings");
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                NLog.d(TAG, "saveScreenshotNotifySettings subscribe--->" + Thread.currentThread());
                saveScreenshotNotifySettings(targetId, String.valueOf(settings));
                EventBus.getDefault().post(new ScreenshotSettingEvent(settings, targetId));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Void>() {
                    @Override
                    public void accept(Void aVoid) {
                    }
                });
    }

    /**
     * Reconciles incoming values with the stored ones on an io thread. The screenshot setting is
     * handled first, so it is saved even if the expiry part returns early.
     */
    public static void checkSettings(final String targetId, final int settingDays, final int screenshotNotifySettings, final String settingTime) {
        NLog.d(TAG, "checkSettings");
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                if (NLog.isDebug())
                    NLog.d(TAG, "checkSettings subscribe--->");
                int storedScreenshot = getScreenshotNotifySettings(targetId);
                if (NLog.isDebug())
                    NLog.d(TAG, screenshotNotifySettings + "<checkSettings sns--->" + storedScreenshot);
                if (storedScreenshot != screenshotNotifySettings)
                    saveScreenshotNotifySettings(targetId, screenshotNotifySettings);
                long time;
                // A missing or unparsable time is allowed only when settingDays is negative, and
                // then 0 is used as the time. For example, settingDays -1 with no time gives time
                // 0; the stored time is -1, so they differ and -1 and 0 are saved. With
                // settingDays 0 or more and no time, nothing about expiry is stored.
                Date date = DateUtils.stringToDate(settingTime, "yyyy-MM-dd HH:mm:ss");
                if (date == null) {
                    if (settingDays >= 0) {
                        NLog.e(TAG, "clearTimePoint must not be null");
                        return;
                    }
                    time = 0;
                } else {
                    time = date.getTime();
                }
                int storedDays = getOutdatedDataSettings(targetId);
                long storedTime = getOutdatedDataTimeSettings(targetId);
                if (NLog.isDebug()) {
                    NLog.d(TAG, settingDays + "<checkSettings ods--->" + storedDays);
                    NLog.d(TAG, settingTime + "<checkSettings time--->" + storedTime);
                }
                // Saves only when the period or the time differs from what is stored, so an
                // unchanged response posts no event.
                if (storedDays != settingDays || time != storedTime) {
                    if (NLog.isDebug())
                        NLog.d(TAG, "保存新的时间：" + (date == null ? 0 : date.toLocaleString()));
                    saveOutdatedDataSettings(targetId, settingDays, time);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Void>() {
                    @Override
                    public void accept(Void aVoid) {
                    }
                });
    }

}
