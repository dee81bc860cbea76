/*
 * Reports to the server which chat message carries a red packet, and keeps each report on disk
 * until the server accepts it. Each incoming intent with a packet id and a message id is first
 * added to a JSON list stored under KEY, then posted. A success reply removes it from that list,
 * while failures are retried up to three attempts in total, counted in a map held by the App
 * object. Records still on disk after that are sent back through the service by resendKept, so the
 * store is written before the request is made.
 */
package cn.rongcloud.guoliao.server;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.utils.NLog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.CrashReport;
import com.zl.library.RxHttpUtils;

import java.util.HashMap;
import java.util.List;

public class SendRedPackgetFeedbackService extends IntentService {

    /**
     * Preference key of the JSON array of pending records; it is read and written only through
     * App.getString and App.saveString, with "[]" as the value when nothing was stored.
     */
    public static final String KEY = "feedback2";
    private static final String TAG = "FeedbackService";

    public SendRedPackgetFeedbackService() {
        super("SendRedPackgetFeedbackService");
    }

    /**
     * 保存记录
     *
     * @param redId
     * @param messageId
     */
    private void save(String redId, String messageId) {
        // Read-modify-write of the whole list; any parse or storage error goes to the crash
        // reporter and the record is then not kept.
        try {
            String json = App.getString(KEY, "[]");
            Gson gson = new Gson();
            List<Feedback> feedbacks =
                    gson.fromJson(json, new TypeToken<List<Feedback>>() {
                    }.getType());
            // A pair already present is not added again, so repeated intents for the same packet
            // and message leave a single entry.
            for (Feedback kept : feedbacks) {
                if (TextUtils.equals(kept.redId, redId) && TextUtils.equals(kept.messageId, messageId)) return;
            }
            feedbacks.add(new Feedback(redId, messageId));
            App.saveString(KEY, gson.toJson(feedbacks));
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /** Hands each kept record to the service once more (the main screen does this when it starts). */
    public static void resendKept(Context context) {
        // Each record becomes a separate intent; on arrival save finds it already stored and adds
        // nothing, then it is posted again.
        List<Feedback> feedbacks = new Gson().fromJson(App.getString(KEY, "[]"), new TypeToken<List<Feedback>>() {
        }.getType());
        for (Feedback kept : feedbacks) {
            context.startService(new Intent(context, SendRedPackgetFeedbackService.class)
                    .putExtra("redPackId", kept.redId).putExtra("messageId", kept.messageId));
        }
    }

    /**
     * 删除记录
     *
     * @param redId
     * @param messageId
     */
    private void removeAndSave(String redId, String messageId) {
        try {
            String json = App.getString(KEY, "[]");
            Gson gson = new Gson();
            List<Feedback> feedbacks =
                    gson.fromJson(json, new TypeToken<List<Feedback>>() {
                    }.getType());

            // With an empty list nothing is written back.
            if (!feedbacks.isEmpty()) {
                // Only messageId is compared, so every entry with that message id is removed,
                // whatever its redId; the index advances only when nothing was removed, so
                // adjacent matches are not skipped.
                for (int i = 0; i < feedbacks.size(); ) {
                    Feedback errorFeedback = feedbacks.get(i);
                    if (errorFeedback != null) {
                        if (errorFeedback.messageId != null) {
                            if (errorFeedback.messageId.equals(messageId)) {
                                feedbacks.remove(i);
                                continue;
                            }
                        }
                    }
                    i++;
                }
                App.saveString(KEY, gson.toJson(feedbacks));
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Element type of the stored list; Gson maps its two fields to and from the JSON objects.
     */
    class Feedback {

        public Feedback(String redId, String messageId) {
            this.redId = redId;
            this.messageId = messageId;
        }

        String redId;
        String messageId;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String redPackId = intent.getStringExtra("redPackId");
        String messageId = intent.getStringExtra("messageId");
        if (NLog.isDebug()) {
            NLog.i(TAG, "onHandleIntent redPackId:" + redPackId);
        }
        // Both extras are required; an intent missing either is dropped without being stored.
        if (TextUtils.isEmpty(redPackId) || TextUtils.isEmpty(messageId)) return;
        // Storing before the request means that if the call never completes, the record is still
        // in the store for resendKept.
        save(redPackId, messageId);
        feedback(redPackId, messageId);
        if (NLog.isDebug()) {
            NLog.d(TAG, "onHandleIntent finish redPackId:" + redPackId);
        }
    }

    private void feedback(String redPackId, String messageId) {
        NLog.i(TAG, messageId + " feedback Id:" + redPackId);
        // The counter map lives on the App object, so the count for a packet carries across the
        // recursive retries below.
        HashMap<String, Integer> feedbackErrorTimes =
                ((App) getApplication()).getFeedbackErrorTimes();
        boolean success = false;
        try {
            HashMap<String, Object> params = new HashMap<>(3);
            params.put("msgUid", messageId);
            params.put("redId", redPackId);
            params.put("deviceType", 0);

            CurreryReponse body = RxHttpUtils.createApi(
                    ApiService.class).redpackFeedback(params).execute().body();
            if (body != null && "000000".equals(body.getCode())) {
                success = true;
                // 将其从记录中删除
                removeAndSave(redPackId, messageId);
                feedbackErrorTimes.remove(redPackId);
            }
        } catch (Exception e) {
            NLog.e(TAG, e);
            CrashReport.postCatchedException(e);
        } finally {
            // Retry by recursion: with no count yet, times starts at 1. The first failure stores 2
            // and retries, the second stores 3 and retries, the third finds 3, clears the count
            // and gives up, so at most three requests run per intent and the record stays on disk.
            if (!success) {
                Integer times = feedbackErrorTimes.get(redPackId);
                if (times == null) times = new Integer(1);
                if (times < 3) {
                    feedbackErrorTimes.put(redPackId, times +1);
                    feedback(redPackId, messageId);
                } else {
                    feedbackErrorTimes.remove(redPackId);
                    NLog.e(TAG, "feedback 3 times for " + redPackId);
                }
            }
        }
    }
}
