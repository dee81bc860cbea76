/*
 * Defines a message content registered as "GR:RedPacketReceiveMsg" that holds a text, a count, an
 * operator id, a packet id, a price and a type, along with the base class's user info and
 * burn-after-read settings. It has two wire forms. encode writes the fields as a UTF-8 JSON object
 * and the byte[] constructor reads that object back, passing any "user" object through
 * parseJsonToUserInfo. writeToParcel and the Parcel constructor, reached through CREATOR, copy the
 * same data across Android parcels in one fixed order. Only encode runs the text through
 * getEmotion, which turns "[/uHEX]" escapes into real characters; decoding keeps the text as
 * received.
 */
package cn.rongcloud.redbag.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.DestructionTag;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "GR:RedPacketReceiveMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
@DestructionTag
public class RedBagMessageRec extends MessageContent {
    private String msg;
    private int num;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getOperatorUserId() {
        return operatorUserId;
    }

    public void setOperatorUserId(String operatorUserId) {
        this.operatorUserId = operatorUserId;
    }

    public String getRedPackId() {
        return redPackId;
    }

    public void setRedPackId(String redPackId) {
        this.redPackId = redPackId;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private String operatorUserId; //操作人的用户 id
    private String redPackId; //红包 id
    private long price; //红包金额
    private int type; //红包类型

    /**
     * Android rebuilds instances from a Parcel through this object; it hands the Parcel to the
     * Parcel constructor, so that constructor's read order governs.
     */
    public static final Parcelable.Creator<RedBagMessageRec> CREATOR = new Parcelable.Creator<RedBagMessageRec>() {
        @Override
        public RedBagMessageRec createFromParcel(Parcel source) {
            return new RedBagMessageRec(source);
        }

        @Override
        public RedBagMessageRec[] newArray(int size) {
            return new RedBagMessageRec[size];
        }
    };

    private static final String TAG = "RedPacketReceiveMsg";

    /**
     * Stores every argument as given, with no checks. A null msg, operatorUserId or redPackId is
     * allowed, and encode then leaves that key out.
     */
    public RedBagMessageRec(String msg, int num, String operatorUserId, String redPackId, long price, int type) {
        this.msg = msg;
        this.num = num;
        this.operatorUserId = operatorUserId;
        this.redPackId = redPackId;
        this.price = price;
        this.type = type;
    }

    public static RedBagMessageRec obtain(String msg, int num, String operatorUserId, String redPackId, long price, int type) {
        return new RedBagMessageRec(msg, num, operatorUserId, redPackId, price, type);
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            // getEmotion runs before every other put. A null msg leaves the key out, and a bad
            // escape is kept as written.
            jsonObj.put("msg", getEmotion(this.getMsg()));
            jsonObj.put("num", this.getNum());
            // JSONObject.put with a null value removes the key rather than writing JSON null, so a
            // null operatorUserId or redPackId is simply absent from the output.
            jsonObj.put("operatorUserId", this.getOperatorUserId());
            jsonObj.put("redPackId", this.getRedPackId());
            jsonObj.put("price", this.getPrice());
            jsonObj.put("type", this.getType());
            if (this.getJSONUserInfo() != null) {
                jsonObj.putOpt("user", this.getJSONUserInfo());
            }

            // isDestruct and getDestructTime come from the base class and are always written, as a
            // boolean and a long that the byte[] constructor reads back.
            jsonObj.put("isBurnAfterRead", this.isDestruct());
            jsonObj.put("burnDuration", this.getDestructTime());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        try {
            // UTF-8 is a charset every Java platform must support, so this does not throw and the
            // null return below is not reached in practice.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reverses encode. Each key is applied only when present, so an absent key leaves its field at
     * null or 0.
     */
    public RedBagMessageRec(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            // A JSONException ends the parse and keeps the fields already set. For example, a
            // "user" value that is not an object makes getJSONObject throw, so isBurnAfterRead and
            // burnDuration are never read.
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("msg"))
                this.setMsg(jsonObj.optString("msg"));
            if (jsonObj.has("num"))
                this.setNum(jsonObj.optInt("num"));
            if (jsonObj.has("operatorUserId"))
                this.setOperatorUserId(jsonObj.optString("operatorUserId"));
            if (jsonObj.has("redPackId"))
                this.setRedPackId(jsonObj.optString("redPackId"));
            if (jsonObj.has("price"))
                this.setPrice(jsonObj.optLong("price"));
            if (jsonObj.has("type"))
                this.setType(jsonObj.optInt("type"));
            if (jsonObj.has("user")) {
                // parseJsonToUserInfo gives null unless both userNo and nickname are non-empty, so
                // setUserInfo can receive null here.
                this.setUserInfo(this.parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
            if (jsonObj.has("isBurnAfterRead")) {
                this.setDestruct(jsonObj.getBoolean("isBurnAfterRead"));
            }
            if (jsonObj.has("burnDuration")) {
                this.setDestructTime(jsonObj.getLong("burnDuration"));
            }

        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }

    }

    /**
     * Maps a server user object through userNo, nickname, avatar and extra. For example,
     * {"userNo":"7","nickname":""} yields null because the name is empty.
     */
    @Override
    public UserInfo parseJsonToUserInfo(JSONObject userInfoJson) {
        String id = userInfoJson.optString("userNo");
        String name = userInfoJson.optString("nickname");
        String portrait = userInfoJson.optString("avatar");
        String extra = userInfoJson.optString("extra");
        // avatar 为空时改用 icon 字段
        if (TextUtils.isEmpty(portrait)) {
            portrait = userInfoJson.optString("icon");
        }
        UserInfo userInfo = null;
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {
            Uri portraitUri = null;
            if (portrait != null)
                portraitUri = Uri.parse(portrait);
            userInfo = new UserInfo(id, name, portraitUri);
            userInfo.setExtra(extra);
        }

        return userInfo;
    }

    /**
     * Must read in exactly the order writeToParcel writes: the packet fields, then user info, then
     * the destruct flag as 1 or 0, then the destruct time.
     */
    public RedBagMessageRec(Parcel in) {
        this.setMsg(ParcelUtils.readFromParcel(in));
        this.setNum(ParcelUtils.readIntFromParcel(in));
        this.setOperatorUserId(ParcelUtils.readFromParcel(in));
        this.setRedPackId(ParcelUtils.readFromParcel(in));
        this.setPrice(ParcelUtils.readLongFromParcel(in));
        this.setType(ParcelUtils.readIntFromParcel(in));
        this.setUserInfo(ParcelUtils.<UserInfo>readFromParcel(in, UserInfo.class));
        this.setDestruct(ParcelUtils.readIntFromParcel(in) == 1);
        this.setDestructTime(ParcelUtils.readLongFromParcel(in));
    }

    /**
     * Adding or moving a write here needs the same change in the Parcel constructor; one mismatch
     * shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.getMsg());
        ParcelUtils.writeToParcel(dest, this.getNum());
        ParcelUtils.writeToParcel(dest, this.getOperatorUserId());
        ParcelUtils.writeToParcel(dest, this.getRedPackId());
        ParcelUtils.writeToParcel(dest, this.getPrice());
        ParcelUtils.writeToParcel(dest, this.getType());
        ParcelUtils.writeToParcel(dest, this.getUserInfo());
        ParcelUtils.writeToParcel(dest, this.isDestruct() ? 1 : 0);
        ParcelUtils.writeToParcel(dest, this.getDestructTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Turns each "[/uHEX]" escape into the character at that code point, so "hi[/u41]" becomes
     * "hiA". A code point above 0xFFFF becomes a surrogate pair. Hex too long for an int, or a
     * value past 0x10FFFF, is kept as written. A null string stays null.
     */
    private String getEmotion(String text) {
        if (text == null) {
            return null;
        }
        // The closing bracket needs no escape outside a character class. At least one hex digit is
        // required, so "[/u]" is not matched and stays as it is.
        String regex = "\\[/u([0-9A-Fa-f]+)]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String emotion = matcher.group();
            try {
                // Group 1 holds only the digits. "1F600" parses to 128512, which is above 0xFFFF,
                // so toChars returns two chars.
                emotion = String.valueOf(Character.toChars(Integer.parseInt(matcher.group(1), 16)));
            } catch (IllegalArgumentException e) {
                // a code too long or past U+10FFFF: the escape stays as written
            }
            // "[/u24]" becomes "$" and "[/u5C]" becomes a backslash, which appendReplacement would
            // otherwise read as a group reference or an escape.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(emotion));
        }
        // Copies the text after the last match. With no match at all, the whole input comes back
        // unchanged.
        matcher.appendTail(sb);
        return sb.toString();
    }
}
