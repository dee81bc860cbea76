/*
 * IM message content for a red packet, stored under the tag GR:RedPacketMsg, persisted and counted
 * as unread, and marked with @DestructionTag so it can carry burn-after-read settings. obtain
 * builds one to send. encode and the byte[] constructor carry the six packet fields plus the
 * sender's UserInfo and the burn settings as UTF-8 JSON, while writeToParcel and the Parcel
 * constructor carry the same nine values in a fixed order. Only msg can change after construction,
 * through setMsg.
 */
package cn.rongcloud.redbag.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.DestructionTag;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A red packet in a chat: memo, count, sender (operatorUserId), the server's packet id, price in fen
 * (type 0: the amount of each packet times the count) and type (0 normal group, 1 lucky group, 2
 * private). The JSON keys match RedBagMessageRec's.
 */
@MessageTag(value = "GR:RedPacketMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
@DestructionTag
public class RedBagMessage extends MessageContent {
    private static final String TAG = "RedPacketMsg";
    private String msg;
    private int num;
    private String operatorUserId;
    private String redPackId;
    private int price;
    private int type;

    /**
     * Used by obtain; every field starts at null or 0 until set there.
     */
    public RedBagMessage() {
    }

    /**
     * Values are stored as given, with no range checks on num, price or type.
     */
    public static RedBagMessage obtain(String msg, int num, String operatorUserId, String redPackId, int price, int type) {
        RedBagMessage m = new RedBagMessage();
        m.msg = msg;
        m.num = num;
        m.operatorUserId = operatorUserId;
        m.redPackId = redPackId;
        m.price = price;
        m.type = type;
        return m;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getNum() {
        return num;
    }

    public String getOperatorUserId() {
        return operatorUserId;
    }

    public String getRedPackId() {
        return redPackId;
    }

    public int getPrice() {
        return price;
    }

    public int getType() {
        return type;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", msg);
            json.put("num", num);
            json.put("operatorUserId", operatorUserId);
            json.put("redPackId", redPackId);
            json.put("price", price);
            json.put("type", type);
            // putOpt skips the key when no user info is set, and the byte[] constructor only
            // restores user info when the key is present.
            json.putOpt("user", getJSONUserInfo());
            // The burn settings are always written, whether or not the message is marked for
            // destruction.
            json.put("isBurnAfterRead", isDestruct());
            json.put("burnDuration", getDestructTime());
            return json.toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            RLog.e(TAG, "encode " + e.getMessage());
            return new byte[0];
        }
    }

    public RedBagMessage(byte[] data) {
        try {
            // Missing keys give "" or 0 through opt*, so partial JSON still yields a message; JSON
            // that fails to parse leaves null and 0 and is only logged.
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            msg = json.optString("msg");
            num = json.optInt("num");
            operatorUserId = json.optString("operatorUserId");
            redPackId = json.optString("redPackId");
            price = json.optInt("price");
            type = json.optInt("type");
            // User info stays unset when the sender left it out of encode.
            if (json.has("user")) {
                setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
            }
            // Missing keys give false and 0 here.
            setDestruct(json.optBoolean("isBurnAfterRead"));
            setDestructTime(json.optLong("burnDuration"));
        } catch (JSONException | UnsupportedEncodingException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    public RedBagMessage(Parcel in) {
        // Mirrors writeToParcel value by value, and nine values must be read in the same order
        // they were written.
        msg = ParcelUtils.readFromParcel(in);
        num = ParcelUtils.readIntFromParcel(in);
        operatorUserId = ParcelUtils.readFromParcel(in);
        redPackId = ParcelUtils.readFromParcel(in);
        price = ParcelUtils.readIntFromParcel(in);
        type = ParcelUtils.readIntFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        // The boolean travels as an int, 1 for true and 0 for false.
        setDestruct(ParcelUtils.readIntFromParcel(in) == 1);
        setDestructTime(ParcelUtils.readLongFromParcel(in));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, msg);
        ParcelUtils.writeToParcel(dest, num);
        ParcelUtils.writeToParcel(dest, operatorUserId);
        ParcelUtils.writeToParcel(dest, redPackId);
        ParcelUtils.writeToParcel(dest, price);
        ParcelUtils.writeToParcel(dest, type);
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, isDestruct() ? 1 : 0);
        ParcelUtils.writeToParcel(dest, getDestructTime());
    }

    /**
     * Parcelable needs this static CREATOR to rebuild the message from a Parcel through the
     * constructor above.
     */
    public static final Parcelable.Creator<RedBagMessage> CREATOR = new Parcelable.Creator<RedBagMessage>() {
        @Override
        public RedBagMessage createFromParcel(Parcel source) {
            return new RedBagMessage(source);
        }

        @Override
        public RedBagMessage[] newArray(int size) {
            return new RedBagMessage[size];
        }
    };
}
