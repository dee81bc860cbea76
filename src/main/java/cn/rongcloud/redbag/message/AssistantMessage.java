/*
 * Carries a custom notification of three strings (content, title, time) as a persisted chat
 * message. encode() turns them into UTF-8 JSON under the keys content, title and time, and the
 * byte[] constructor reads those keys back. The Parcel constructor, writeToParcel and CREATOR move
 * the same three strings between Android components. Both directions must keep the order content,
 * title, time.
 */
package cn.rongcloud.redbag.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息
 */
@MessageTag(value = "HR:CustomNtf", flag = MessageTag.ISPERSISTED)
public class AssistantMessage extends MessageContent {

    private String content;
    private String time;
    private String title;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Reads the strings in the exact order writeToParcel writes them (content, title, time).
     * Reordering either side silently swaps fields, for example putting the title into content.
     */
    public AssistantMessage(Parcel in) {
        setContent(ParcelUtils.readFromParcel(in));
        setTitle(ParcelUtils.readFromParcel(in));
        setTime(ParcelUtils.readFromParcel(in));
    }

    /**
     * Public way to build an outgoing message, because the no-argument constructor is private.
     */
    public static AssistantMessage obtain(String content, String title, String time) {
        AssistantMessage assistantMsg = new AssistantMessage();
        assistantMsg.setContent(content);
        assistantMsg.setTitle(title);
        assistantMsg.setTime(time);
        return assistantMsg;
    }

    private AssistantMessage() {
    }

    @Override
    public byte[] encode() {
        // A failed put skips that key and the keys after it, but the partial object is still
        // encoded. A null field is simply absent from the JSON, because org.json drops a key put
        // with a null value. null is returned only when UTF-8 encoding fails.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("content", getContent());
            jsonObj.put("title", getTitle());
            jsonObj.put("time", getTime());
        } catch (JSONException e) {
            RLog.e("GroupApplyNotificationMessage", "JSONException " + e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("GroupApplyNotificationMessage", "UnsupportedEncodingException ", e);
        }

        return null;
    }

    /**
     * Rebuilds the fields from bytes produced by encode(). optString gives "" for a missing key,
     * so a field sent as null comes back as "" rather than null. If parsing fails, all three
     * fields stay null.
     */
    public AssistantMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("GroupApplyNotificationMessage", "UnsupportedEncodingException ", e);
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            setContent(jsonObject.optString("content"));
            setTitle(jsonObject.optString("title"));
            setTime(jsonObject.optString("time"));
        } catch (JSONException e) {
            RLog.e("GroupApplyNotificationMessage", "JSONException " + e.getMessage());
        }
    }

    /**
     * 描述了包含在 Parcelable 对象排列信息中的特殊对象的类型。
     *
     * @return 一个标志位，表明Parcelable对象特殊对象类型集合的排列。
     */
    public int describeContents() {
        // No file descriptors or other special objects are written, so no flags are reported.
        return 0;
    }

    /**
     * 将类的数据写入外部提供的 Parcel 中。
     *
     * @param dest  对象被写入的 Parcel。
     * @param flags 对象如何被写入的附加标志。
     */
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getContent());
        ParcelUtils.writeToParcel(dest, getTitle());
        ParcelUtils.writeToParcel(dest, getTime());
    }

    /**
     * Lets the Parcel machinery rebuild messages through the Parcel constructor, which reads the
     * same order writeToParcel writes.
     */
    public static final Parcelable.Creator<AssistantMessage> CREATOR =
            new Parcelable.Creator<AssistantMessage>() {
        @Override
        public AssistantMessage createFromParcel(Parcel source) {
            return new AssistantMessage(source);
        }

        @Override
        public AssistantMessage[] newArray(int size) {
            return new AssistantMessage[size];
        }
    };

}
