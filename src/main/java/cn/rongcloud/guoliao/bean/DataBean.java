/*
 * Carries a wallet notice body across a Parcel. Unparceling goes through the public eight-argument
 * constructor: CREATOR passes reads from the parcel straight in as arguments. These line up with
 * writeToParcel's order of int, int, three strings, int and two strings. The no-argument
 * constructor leaves the ints at 0 and the strings null, and there are no setters.
 */
package cn.rongcloud.guoliao.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The body of a wallet notice (RedBagMessageback): amount in fen, fee type (1 = expense), times,
 * remark, order number, source (1 withdrawal, 2 red packet sent, 3 received, 4 refunded, 5 phone
 * top-up) and, for notices told as lines, a title and the operation time.
 */
public class DataBean implements Parcelable {
    private int amount;
    private int feeType;
    private String finishTime;
    private String remark;
    private String orderNo;
    private int source;
    private String title;
    private String opTime;

    public DataBean() {
    }

    /**
     * The parameter order is also the parcel order. Adding a parameter means updating
     * writeToParcel and the CREATOR call together.
     */
    public DataBean(int amount, int feeType, String finishTime, String remark, String orderNo, int source, String title, String opTime) {
        this.amount = amount;
        this.feeType = feeType;
        this.finishTime = finishTime;
        this.remark = remark;
        this.orderNo = orderNo;
        this.source = source;
        this.title = title;
        this.opTime = opTime;
    }

    /**
     * In fen, so 150 means 1.50 yuan. The int holds at most 2147483647 fen.
     */
    public int getAmount() {
        return amount;
    }

    public int getFeeType() {
        return feeType;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public String getRemark() {
        return remark;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public String getOpTime() {
        return opTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(amount);
        dest.writeInt(feeType);
        dest.writeString(finishTime);
        dest.writeString(remark);
        dest.writeString(orderNo);
        dest.writeInt(source);
        dest.writeString(title);
        dest.writeString(opTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
        @Override
        public DataBean createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so each read takes the next value in turn:
            // amount, feeType, finishTime, remark, orderNo, source, title, opTime.
            return new DataBean(in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString(),
                    in.readInt(), in.readString(), in.readString());
        }

        @Override
        public DataBean[] newArray(int size) {
            return new DataBean[size];
        }
    };
}
