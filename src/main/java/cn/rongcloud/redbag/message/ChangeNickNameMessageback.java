/*
 * Defines the counted "GR:ProfileNtf" message, whose own payload is only a burn-after-read flag
 * and a burn duration. encode() writes them as isBurnAfterRead and burnDuration, and the byte[]
 * constructor restores them, logging the raw JSON on the way. The Parcel path also carries the
 * inherited user info, writing user info, the flag as an int, then the duration.
 * parseJsonToUserInfo maps the sender's user data from this app's own JSON keys.
 */
package cn.rongcloud.redbag.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.guoliao.server.utils.NLog;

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

@DestructionTag
@MessageTag(value = "GR:ProfileNtf", flag = MessageTag.ISCOUNTED)
public class ChangeNickNameMessageback extends MessageContent {
    private static final String TAG = "ProfileNtf";

    /**
     * Public no-argument constructor, used by obtain().
     */
    public ChangeNickNameMessageback() {
    }

    public static ChangeNickNameMessageback obtain() {
        return new ChangeNickNameMessageback();
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // The key names here must match the ones the byte[] constructor checks with has().
            jsonObj.put("isBurnAfterRead", isDestruct());
            jsonObj.put("burnDuration", getDestructTime());
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each key is applied only when present, so an absent isBurnAfterRead or burnDuration leaves
     * the value the object already holds. A JSON parse failure is logged and leaves both unset.
     */
    public ChangeNickNameMessageback(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
            NLog.i(" XHX","改名字："+jsonStr);
            NLog.i("改名字1："+jsonStr);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("isBurnAfterRead")) {
                setDestruct(jsonObj.getBoolean("isBurnAfterRead"));
            }
            if (jsonObj.has("burnDuration")) {
                setDestructTime(jsonObj.getLong("burnDuration"));
            }
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }

    }

    /**
     * Takes the id from userNo, the name from nickname and the portrait from avatar, falling back
     * to icon when avatar is empty. It returns null unless both id and name are non-empty. For
     * example, {"userNo":"u1","nickname":"A","icon":"p.png"} yields a UserInfo with id u1, name A
     * and portrait p.png.
     */
    @Override
    public UserInfo parseJsonToUserInfo(JSONObject jsonObject) {

        UserInfo userInfo = null;
        String id = jsonObject.optString("userNo");
        String name = jsonObject.optString("nickname");
        String portrait = jsonObject.optString("avatar");
        String userExtra = jsonObject.optString("extra");

        if (TextUtils.isEmpty(portrait)) {
            portrait = jsonObject.optString("icon");
        }


        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {
            userInfo = new UserInfo(id, name, portrait != null ? Uri.parse(portrait) : null);
            userInfo.setExtra(userExtra);
        }
        return userInfo;
    }

    /**
     * Reads in the same order writeToParcel writes: user info, flag, duration.
     */
    public ChangeNickNameMessageback(Parcel in) {
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setDestruct(ParcelUtils.readIntFromParcel(in) == 1);
        setDestructTime(ParcelUtils.readLongFromParcel(in));

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getUserInfo());
        // The flag travels as 1 or 0 because the Parcel constructor treats only 1 as true.
        ParcelUtils.writeToParcel(dest, isDestruct() ? 1 : 0);
        ParcelUtils.writeToParcel(dest, getDestructTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChangeNickNameMessageback> CREATOR = new Creator<ChangeNickNameMessageback>() {

        @Override
        public ChangeNickNameMessageback createFromParcel(Parcel source) {
            return new ChangeNickNameMessageback(source);
        }

        @Override
        public ChangeNickNameMessageback[] newArray(int size) {
            return new ChangeNickNameMessageback[size];
        }
    };


    /**
     * Replaces each "[/uHEX]" token with the character for that hexadecimal code point, so
     * "[/u41]" becomes "A". A hex run beyond int range makes parseInt throw, and a value above the
     * Unicode maximum makes Character.toChars throw.
     */
    private String getEmotion(String text) {
        Pattern pattern = Pattern.compile("\\[/u([0-9A-Fa-f]+)\\]");
        Matcher matcher = pattern.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sb,
                    String.valueOf(Character.toChars(Integer.parseInt(matcher.group(1), 16))));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
