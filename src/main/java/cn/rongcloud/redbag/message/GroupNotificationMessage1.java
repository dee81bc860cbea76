/*
 * An IM message content stored under the tag GR:GrpNtf, persisted but not counted as unread,
 * carrying three strings: operator id, operation and the text to show. For the wire, encode and
 * the byte[] constructor turn the fields into UTF-8 JSON and back; for passing between components,
 * writeToParcel and the Parcel constructor do the same. Each pair has to use the same keys or the
 * same order. There are no setters, so content only ever comes from received bytes or a parcel.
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
 * The notice the server sends to a group when it changes (a member joined, ...): who did it, the
 * operation's name and the text shown.
 */
@MessageTag(value = "GR:GrpNtf", flag = MessageTag.ISPERSISTED)
public class GroupNotificationMessage1 extends MessageContent {
    private static final String TAG = "GroupNotificationMessage1";
    /**
     * The JSON keys are spelled exactly like these fields.
     */
    private String operatorUserId;
    private String operation;
    private String message;

    public String getOperatorUserId() {
        return operatorUserId;
    }

    public String getOperation() {
        return operation;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject json = new JSONObject();
            json.put("operatorUserId", operatorUserId);
            json.put("operation", operation);
            json.put("message", message);
            // An example output is {"operatorUserId":"u1","operation":"Add","message":"..."};
            // JSONObject.put with a null value drops the key, so null fields are left out.
            return json.toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            RLog.e(TAG, "encode " + e.getMessage());
            // A failed encode yields an empty payload instead of throwing.
            return new byte[0];
        }
    }

    public GroupNotificationMessage1(byte[] data) {
        try {
            // optString gives "" for a missing key, so valid JSON lacking a field gives "", while
            // JSON that fails to parse leaves every field null.
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            operatorUserId = json.optString("operatorUserId");
            operation = json.optString("operation");
            message = json.optString("message");
        } catch (JSONException | UnsupportedEncodingException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    public GroupNotificationMessage1(Parcel in) {
        // Reads must follow the order of writeToParcel exactly; a field added to one must go in
        // the same position in the other.
        operatorUserId = ParcelUtils.readFromParcel(in);
        operation = ParcelUtils.readFromParcel(in);
        message = ParcelUtils.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, operatorUserId);
        ParcelUtils.writeToParcel(dest, operation);
        ParcelUtils.writeToParcel(dest, message);
    }

    /**
     * Parcelable needs this static CREATOR to rebuild the message from a Parcel through the
     * constructor above.
     */
    public static final Parcelable.Creator<GroupNotificationMessage1> CREATOR = new Parcelable.Creator<GroupNotificationMessage1>() {
        @Override
        public GroupNotificationMessage1 createFromParcel(Parcel source) {
            return new GroupNotificationMessage1(source);
        }

        @Override
        public GroupNotificationMessage1[] newArray(int size) {
            return new GroupNotificationMessage1[size];
        }
    };
}
