/*
 * Holds one labelled line of a wallet notice and moves it through a Parcel. writeToParcel writes
 * key, orderNum, title and value. CREATOR rebuilds the bean by passing reads in that same order to
 * the only constructor. All four fields are set once there and only read afterwards.
 */
package cn.rongcloud.guoliao.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of a wallet notice told as lines: "title：value", ordered by orderNum.
 */
public class ExtraDataBean implements Parcelable {
    private String key;
    private int orderNum;
    private String title;
    private String value;

    public ExtraDataBean(String key, int orderNum, String title, String value) {
        this.key = key;
        this.orderNum = orderNum;
        this.title = title;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeInt(orderNum);
        dest.writeString(title);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExtraDataBean> CREATOR = new Creator<ExtraDataBean>() {
        @Override
        public ExtraDataBean createFromParcel(Parcel in) {
            // Java evaluates these arguments left to right, which keeps the string, int, string,
            // string reads aligned with writeToParcel.
            return new ExtraDataBean(in.readString(), in.readInt(), in.readString(), in.readString());
        }

        @Override
        public ExtraDataBean[] newArray(int size) {
            return new ExtraDataBean[size];
        }
    };
}
