/*
 * Defines a payment notice message registered as "GR:PayNotifyMsg". It carries an amount, fee
 * type, finish time, remark, order number, source and operator id, plus a nested DataBean with
 * similar fields and a list of ExtraDataBean rows. encode writes all of this as UTF-8 JSON, with
 * getDataInfo building the nested object and extraToJson the array. The byte[] constructor reads
 * the same keys back through parseJsonToDataInfo and parseJsonToExtraData, and the latter sorts
 * the rows by orderNum. The Parcel constructor and writeToParcel copy the fields in one fixed
 * order, and the burn-after-read settings that the JSON form carries are not part of that order.
 */
package cn.rongcloud.redbag.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.guoliao.bean.DataBean;
import cn.rongcloud.guoliao.bean.ExtraDataBean;
import cn.rongcloud.guoliao.server.utils.NLog;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.DestructionTag;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "GR:PayNotifyMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
@DestructionTag
public class RedBagMessageback extends MessageContent {
    private String operatorUserId; //操作人的用户 id
    /**
     * amount starts at 1 and source at 4. The byte[] constructor overwrites them only when their
     * keys are present, so JSON without them decodes to 1 and 4, not 0.
     */
    private int amount = 1; // 交易金额
    private int feeType; // 转账类型
    private String finishTime; //完成交易的时间
    private String remark; //转账备注
    private String orderNo; //交易订单号
    private int source = 4; //来源
    /**
     * data and extra start non-null, but the field constructor and the setters can put null in
     * their place. The byte[] constructor sets extra to null when the array text is empty or
     * unreadable.
     */
    private DataBean data = new DataBean();
    private ArrayList<ExtraDataBean> extra = new ArrayList<>();// 平台扩充数据

    /**
     * Sorts rows by ascending orderNum. It returns 1 only when the first row's orderNum is larger,
     * so a row with orderNum 1 sorts before one with 3.
     */
    private static final Comparator<ExtraDataBean> comparatorByOrderNum = new Comparator<ExtraDataBean>() {
        @Override
        public int compare(ExtraDataBean o1, ExtraDataBean o2) {
            if (o1.getOrderNum() > o2.getOrderNum()) {
                return 1;
            } else {
                return -1;
            }
        }
    };

    public ArrayList<ExtraDataBean> getExtra() {
        return extra;
    }

    public void setExtra(ArrayList<ExtraDataBean> extra) {
        this.extra = extra;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getOperatorUserId() {
        return operatorUserId;
    }

    public void setOperatorUserId(String operatorUserId) {
        this.operatorUserId = operatorUserId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getFeeType() {
        return feeType;
    }

    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * Android rebuilds instances from a Parcel through this object, which delegates to the Parcel
     * constructor and its fixed read order.
     */
    public static final Parcelable.Creator<RedBagMessageback> CREATOR = new Parcelable.Creator<RedBagMessageback>() {
        @Override
        public RedBagMessageback createFromParcel(Parcel source) {
            return new RedBagMessageback(source);
        }

        @Override
        public RedBagMessageback[] newArray(int size) {
            return new RedBagMessageback[size];
        }
    };

    private static final String TAG = "PayNotifyMsg";

    /**
     * Replaces every default with the given value, including amount 1 and source 4. A null data or
     * extra is kept as is.
     */
    public RedBagMessageback(int amount, String operatorUserId, int feeType, String finishTime, String remark, String orderNo, int source, DataBean data, ArrayList<ExtraDataBean> extra) {
        this.amount = amount;
        this.feeType = feeType;
        this.finishTime = finishTime;
        this.remark = remark;
        this.orderNo = orderNo;
        this.source = source;
        this.operatorUserId = operatorUserId;
        this.data = data;
        this.extra = extra;
        NLog.d(TAG, "RedBagMessageback1");
    }

    public static RedBagMessageback obtain(int amount, String operatorUserId, int feeType, String finishTime, String remark, String orderNo, int source, DataBean data, ArrayList<ExtraDataBean> extra) {
        NLog.d(TAG, "RedBagMessageback2");
        return new RedBagMessageback(amount, operatorUserId, feeType, finishTime, remark, orderNo, source, data, extra);
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            NLog.d(TAG, "encode");
            jsonObj.put("amount", this.getAmount());
            jsonObj.put("feeType", this.getFeeType());
            // A null finishTime, orderNo or operatorUserId removes its key instead of writing JSON
            // null, so the decoder leaves that field at its default.
            jsonObj.put("finishTime", this.getFinishTime());
            // remark goes through getEmotion before the later puts. A null remark leaves the key
            // out, and a bad escape is kept as written.
            jsonObj.put("remark", getEmotion(this.getRemark()));
            jsonObj.put("orderNo", this.getOrderNo());
            jsonObj.put("source", this.getSource());
            jsonObj.put("operatorUserId", this.getOperatorUserId());
            // getDataInfo returns null only when data is null, and in that case no "data" key is
            // written.
            if (this.getDataInfo() != null) {
                jsonObj.putOpt("data", this.getDataInfo());
            }

            // The burn-after-read state goes only into the JSON form; the parcel form does not
            // carry it.
            jsonObj.put("isBurnAfterRead", this.isDestruct());
            jsonObj.put("burnDuration", this.getDestructTime());

            // extraToJson returns null for a null or empty list, and putting null drops the key.
            // The decoder then keeps the empty list the field starts with.
            jsonObj.put("extra", extraToJson());  // 平台扩充数据
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        try {
            // UTF-8 is a charset every Java platform must support, so this does not throw in
            // practice.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Writes the same keys that parseJsonToDataInfo reads except title and opTime. After an encode
     * and decode those two come back as empty strings from optString.
     */
    public JSONObject getDataInfo() {
        if (getData() != null) {
            JSONObject dataInfoJson = new JSONObject();
            try {
                dataInfoJson.put("amount", getData().getAmount());
                dataInfoJson.put("feeType", getData().getFeeType());
                dataInfoJson.put("finishTime", getData().getFinishTime());
                // An empty or null remark is left out, and parseJsonToDataInfo then reads it as an
                // empty string.
                if (!TextUtils.isEmpty(getData().getRemark())) {
                    dataInfoJson.put("remark", getData().getRemark());
                }
                dataInfoJson.put("orderNo", getData().getOrderNo());
                dataInfoJson.put("source", getData().getSource());
            } catch (JSONException e) {
                RLog.e("MessageContent", "JSONException " + e.getMessage());
            }
            return dataInfoJson;
        }
        return null;
    }

    /**
     * Missing keys become 0 for numbers and an empty string for text, so this never returns null
     * for an object with absent fields.
     */
    public DataBean parseJsonToDataInfo(JSONObject jsonObject) {
        int amount = jsonObject.optInt("amount");
        int feeType = jsonObject.optInt("feeType");
        String finishTime = jsonObject.optString("finishTime");
        String remark = jsonObject.optString("remark");
        String orderNo = jsonObject.optString("orderNo");
        int source = jsonObject.optInt("source");
        String title = jsonObject.optString("title");
        String opTime = jsonObject.optString("opTime");
        return new DataBean(amount, feeType, finishTime, remark, orderNo, source, title, opTime);
    }

    /**
     * 解析extra
     *
     * @param extraJsonStr JSON 数组形式的字符串
     */
    public ArrayList<ExtraDataBean> parseJsonToExtraData(String extraJsonStr) {
        // Returns null, not an empty list, when the text is null or empty, is not a JSON array, or
        // is an array with no entries. For example, [{"orderNum":2},{"orderNum":1},5] gives two
        // rows ordered 1 then 2, and the 5 is skipped.
        if (TextUtils.isEmpty(extraJsonStr))
            return null;
        JSONArray extraArray = null;
        try {
            extraArray = new JSONArray(extraJsonStr);
        } catch (JSONException e) {
            // A parse failure is only printed. extraArray stays null, and the check below returns
            // null.
            e.printStackTrace();
        }
        ArrayList<ExtraDataBean> extraDatas = null;
        if (extraArray != null && extraArray.length() > 0) {
            int length = extraArray.length();
            extraDatas = new ArrayList<>(length);
        } else {
            return null;
        }
        for (int i = 0; i < extraArray.length(); i++) {
            // optJSONObject returns null for an entry that is not an object, and the JSONObject
            // overload maps null to null, so such entries are dropped.
            JSONObject orderJson = extraArray.optJSONObject(i);
            ExtraDataBean extraDataBean = parseJsonToExtraData(orderJson);
            if (extraDataBean != null)
                extraDatas.add(extraDataBean);
        }
        // After sorting, the list follows orderNum, not the position in the JSON array.
        Collections.sort(extraDatas, comparatorByOrderNum);
        return extraDatas;
    }

    /**
     * 解析JSONObject
     */
    public ExtraDataBean parseJsonToExtraData(JSONObject extraJsonObj) {
        // Missing keys give empty strings and an orderNum of 0.
        ExtraDataBean extraDataBean = null;
        if (extraJsonObj != null) {
            String key = extraJsonObj.optString("key");
            String title = extraJsonObj.optString("title");
            String value = extraJsonObj.optString("value");
            int orderNum = extraJsonObj.optInt("orderNum");
            extraDataBean = new ExtraDataBean(key, orderNum, title, value);
        }
        return extraDataBean;
    }

    /**
     * extra转换为Json 数组
     */
    public JSONArray extraToJson() {
        // Null entries are skipped, so a list holding only nulls gives an empty array. encode then
        // sends "extra":[], and the decoder turns that into a null extra.
        ArrayList<ExtraDataBean> extraDatas = getExtra();
        if (extraDatas == null || extraDatas.isEmpty())
            return null;
        JSONArray extraArray = new JSONArray();
        try {
            for (ExtraDataBean extraData : extraDatas) {
                if (extraData == null)
                    continue;
                JSONObject extraJson = new JSONObject();
                // Writes the four keys that parseJsonToExtraData reads, in list order; the decoder
                // sorts them again by orderNum.
                extraJson.put("key", extraData.getKey());
                extraJson.put("orderNum", extraData.getOrderNum());
                extraJson.put("title", extraData.getTitle());
                extraJson.put("value", extraData.getValue());
                extraArray.put(extraJson);
            }
        } catch (JSONException e) {
            RLog.e("MessageContent", "JSONException " + e.getMessage());
        }

        return extraArray;
    }

    /**
     * Starts from the field defaults, which are amount 1, source 4, an empty DataBean and an empty
     * extra list, and overwrites only the keys the JSON contains.
     */
    public RedBagMessageback(byte[] data) {
        String jsonStr = null;
        try {
            NLog.d(TAG, "RedBagMessageback byte");
            jsonStr = new String(data, "UTF-8");
            NLog.i(" XHX", "退款数据：" + jsonStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            // A JSONException ends the parse and keeps the fields already set. A "data" value that
            // is not an object makes getJSONObject throw, so isBurnAfterRead, burnDuration and
            // extra are never read.
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("amount"))
                this.setAmount(jsonObj.optInt("amount"));
            if (jsonObj.has("feeType"))
                this.setFeeType(jsonObj.optInt("feeType"));
            if (jsonObj.has("operatorUserId"))
                setOperatorUserId(jsonObj.optString("operatorUserId"));
            if (jsonObj.has("finishTime"))
                setFinishTime(jsonObj.optString("finishTime"));
            if (jsonObj.has("remark"))
                setRemark(jsonObj.optString("remark"));
            if (jsonObj.has("orderNo"))
                setOrderNo(jsonObj.optString("orderNo"));
            if (jsonObj.has("source"))
                setSource(jsonObj.optInt("source"));
            if (jsonObj.has("data")) {
                setData(parseJsonToDataInfo(jsonObj.getJSONObject("data")));
            }
            if (jsonObj.has("isBurnAfterRead")) {
                setDestruct(jsonObj.getBoolean("isBurnAfterRead"));
            }
            if (jsonObj.has("burnDuration")) {
                setDestructTime(jsonObj.getLong("burnDuration"));
            }
            if (jsonObj.has("extra")) {
                NLog.d(TAG, "has extra:" + (jsonObj.opt("extra").getClass().getName()));
                // optString returns the array's JSON text, which parseJsonToExtraData parses
                // again. A string value holding JSON array text is accepted the same way.
                setExtra(parseJsonToExtraData(jsonObj.optString("extra")));   //获取 extra 部分
            }
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }


    /**
     * Same mapping as a user object with userNo, nickname, avatar or icon, and extra; it returns
     * null unless both id and name are non-empty. This class's byte[] constructor reads no "user"
     * key.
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
     * Reads in exactly the order writeToParcel writes. Neither the burn-after-read settings nor
     * the base class's user info are read here.
     */
    public RedBagMessageback(Parcel in) {
        NLog.d(TAG, "RedBagMessageback Parcel in");
        operatorUserId = ParcelUtils.readFromParcel(in);
        amount = ParcelUtils.readIntFromParcel(in);
        feeType = ParcelUtils.readIntFromParcel(in);
        finishTime = ParcelUtils.readFromParcel(in);
        remark = ParcelUtils.readFromParcel(in);
        orderNo = ParcelUtils.readFromParcel(in);
        source = ParcelUtils.readIntFromParcel(in);
        setData(ParcelUtils.<DataBean>readFromParcel(in,DataBean.class));
        setExtra(ParcelUtils.<ExtraDataBean>readListFromParcel(in,ExtraDataBean.class));
    }


    /**
     * Adding or moving a write here needs the same change in the Parcel constructor, or every
     * later read shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        NLog.d(TAG, "RedBagMessageback writeToParcel dest");
        ParcelUtils.writeToParcel(dest, operatorUserId);
        ParcelUtils.writeToParcel(dest, amount);
        ParcelUtils.writeToParcel(dest, feeType);
        ParcelUtils.writeToParcel(dest, finishTime);
        ParcelUtils.writeToParcel(dest, remark);
        ParcelUtils.writeToParcel(dest, orderNo);
        ParcelUtils.writeToParcel(dest, source);
        ParcelUtils.writeToParcel(dest, getData());
        ParcelUtils.writeListToParcel(dest,extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private String getEmotion(String text) {
        // Turns each "[/uHEX]" escape into its character, so "[/u41]" becomes "A". Hex too long
        // for an int, or a code point past 0x10FFFF, is kept as written. A null string stays null.
        if (text == null) {
            return null;
        }
        // At least one hex digit is required, so "[/u]" is not matched and is left as written.
        String regex = "\\[/u([0-9A-Fa-f]+)\\]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String emotion = matcher.group();
            try {
                // Group 1 holds only the digits. "4F60" parses to 20320 and becomes one char,
                // while values above 0xFFFF become two.
                emotion = String.valueOf(Character.toChars(Integer.parseInt(matcher.group(1), 16)));
            } catch (IllegalArgumentException e) {
                // a code too long or past U+10FFFF: the escape stays as written
            }
            // quoteReplacement keeps a produced "$" or backslash, such as from "[/u24]", from
            // being read as a group reference or an escape.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(emotion));
        }
        // Copies the text after the last match. With no match, the input is returned unchanged.
        matcher.appendTail(sb);
        return sb.toString();
    }
}
