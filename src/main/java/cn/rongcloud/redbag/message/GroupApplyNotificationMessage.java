/*
 * Group-application notice carried as a persisted chat message. It holds an operator id, an
 * operation, data, display text (msg), extra and type, plus user info kept through
 * MessageContent's user-info accessors. obtain() builds one for sending, since the no-argument
 * constructor is private. encode() and the byte[] constructor convert it to and from UTF-8 JSON,
 * while writeToParcel and the Parcel constructor copy the same seven values in a fixed order.
 */
package cn.rongcloud.redbag.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群申请通知消息体。
 */
@MessageTag(value = "GM:CustomNtf", flag = MessageTag.ISPERSISTED)
public class GroupApplyNotificationMessage extends MessageContent {


    private String operatorUserId;

    private String operation;//操作方法名字.

    /**
     * Free-form payload passed through unchanged; this class does not parse it.
     */
    private String data;
    /**
     * The text that the item provider displays and searches for its highlight keywords.
     */
    private String msg;

    private String extra;//扩展信息
    private String type;


    public String getOperatorUserId() {
        return operatorUserId;
    }

    public void setOperatorUserId(String operatorUserId) {
        this.operatorUserId = operatorUserId;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static final Parcelable.Creator<GroupApplyNotificationMessage> CREATOR = new Parcelable.Creator<GroupApplyNotificationMessage>() {
        @Override
        public GroupApplyNotificationMessage createFromParcel(Parcel source) {
            return new GroupApplyNotificationMessage(source);
        }

        @Override
        public GroupApplyNotificationMessage[] newArray(int size) {
            return new GroupApplyNotificationMessage[size];
        }
    };

    /**
     * Leaves extra and the user info unset; call their setters before sending if they are needed.
     */
    public static GroupApplyNotificationMessage obtain(String operatorUserId, String operation, String data, String message, String type) {
        GroupApplyNotificationMessage msg = new GroupApplyNotificationMessage();
        msg.operatorUserId = operatorUserId;
        msg.operation = operation;
        msg.data = data;
        msg.msg = message;
        msg.type = type;
        return msg;
    }


    /**
     * Private, so instances come only from obtain(), the byte[] constructor or the Parcel
     * constructor.
     */
    private GroupApplyNotificationMessage() {

    }

    /**
     * Keys for data, msg, extra and type are written only when non-empty, while operatorUserId and
     * operation are always put. The user info, when present, goes under "user". A JSON failure is
     * logged and the keys added so far are still encoded; null is returned only if UTF-8 is
     * unavailable.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("operatorUserId", operatorUserId);

            jsonObj.put("operation", operation);

            if (!TextUtils.isEmpty(data))
                jsonObj.put("data", data);

            if (!TextUtils.isEmpty(msg))
                jsonObj.put("msg", msg);

            if (!TextUtils.isEmpty(getExtra()))
                jsonObj.put("extra", getExtra());

            if (!TextUtils.isEmpty(getType()))
                jsonObj.put("type", getType());

            if (this.getJSONUserInfo() != null) {
                jsonObj.putOpt("user", this.getJSONUserInfo());
            }

        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "UnsupportedEncodingException ", e);
        }

        return null;
    }

    private final static String TAG = "GroupApplyNotificationMessage";

    /**
     * Reverses encode(). optString returns an empty string for absent keys, so after a successful
     * parse every text field is non-null; for example, a payload without "extra" gives extra ==
     * "". User info is restored only when the "user" key exists.
     */
    public GroupApplyNotificationMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "UnsupportedEncodingException ", e);
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            setOperatorUserId(jsonObj.optString("operatorUserId"));
            setOperation(jsonObj.optString("operation"));
            setData(jsonObj.optString("data"));
            setMsg(jsonObj.optString("msg"));

            setExtra(jsonObj.optString("extra"));
            setType(jsonObj.optString("type"));
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    /**
     * 写入到 Parcel 中。
     *
     * @param dest  写入的目标 Parcel
     * @param flags 写入的标识
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly, with user info written last.
        ParcelUtils.writeToParcel(dest, operatorUserId);
        ParcelUtils.writeToParcel(dest, operation);
        ParcelUtils.writeToParcel(dest, data);
        ParcelUtils.writeToParcel(dest, msg);
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, type);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    /**
     * Reads the seven values back in writeToParcel's order, ending with the UserInfo parcelable.
     */
    public GroupApplyNotificationMessage(Parcel in) {
        setOperatorUserId(ParcelUtils.readFromParcel(in));
        setOperation(ParcelUtils.readFromParcel(in));
        setData(ParcelUtils.readFromParcel(in));
        setMsg(ParcelUtils.readFromParcel(in));
        setExtra(ParcelUtils.readFromParcel(in));
        setType(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }


    @Override
    public int describeContents() {
        return 0;
    }


}
