/*
 * Holds one wallet order and moves it through a Parcel. writeToParcel and the Parcel constructor,
 * reached from CREATOR, share one layout: three strings, the long amount, three ints, three
 * strings, and a byte for selected. selected is the only field with a setter, so a list can toggle
 * rows while the order data stays as received.
 */
package cn.rongcloud.guoliao.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One wallet order. Amounts are in fen; feeType 1 is an expense; orderStatus 1 done, 0 pending,
 * -1 rejected; orderSource 0 recharge, 1 withdrawal, 2/3/4 red packet sent/received/refunded, 5
 * phone top-up. Times are "yyyy-MM-ddTHH:mm:ss". selected is the list's own multi-select flag.
 */
public class WalletRecordBean implements Parcelable {
    private String id;
    private String orderNo;
    private String orderRemark;
    /**
     * A long in fen, so 12345 is 123.45 yuan. It is written with writeLong, so the read must be
     * readLong, not readInt.
     */
    private long orderAmount;
    private int feeType;
    private int orderStatus;
    private int orderSource;
    private String bankInfoString;
    private String createTime;
    private String opTime;
    /**
     * This is list state, not an order attribute. It still goes into the parcel, so a row keeps
     * its checked state after unparceling.
     */
    private boolean selected;

    protected WalletRecordBean(Parcel in) {
        id = in.readString();
        orderNo = in.readString();
        orderRemark = in.readString();
        orderAmount = in.readLong();
        feeType = in.readInt();
        orderStatus = in.readInt();
        orderSource = in.readInt();
        bankInfoString = in.readString();
        createTime = in.readString();
        opTime = in.readString();
        // The flag travels as a byte. true is written as 1, and any nonzero byte reads back as
        // true.
        selected = in.readByte() != 0;
    }

    public static final Creator<WalletRecordBean> CREATOR = new Creator<WalletRecordBean>() {
        @Override
        public WalletRecordBean createFromParcel(Parcel in) {
            return new WalletRecordBean(in);
        }

        @Override
        public WalletRecordBean[] newArray(int size) {
            return new WalletRecordBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(orderNo);
        dest.writeString(orderRemark);
        dest.writeLong(orderAmount);
        dest.writeInt(feeType);
        dest.writeInt(orderStatus);
        dest.writeInt(orderSource);
        dest.writeString(bankInfoString);
        dest.writeString(createTime);
        dest.writeString(opTime);
        // Last in the layout, matching the readByte at the end of the Parcel constructor.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderRemark() {
        return orderRemark;
    }

    public long getOrderAmount() {
        return orderAmount;
    }

    public int getFeeType() {
        return feeType;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getOrderSource() {
        return orderSource;
    }

    public String getBankInfoString() {
        return bankInfoString;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getOpTime() {
        return opTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
