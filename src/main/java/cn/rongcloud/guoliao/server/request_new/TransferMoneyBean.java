package cn.rongcloud.guoliao.server.request_new;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request body for paying a scanned transfer code: amount in fen, the code, a remark, the payee,
 * and the MD5 pay password set just before sending. Parcelable so it can travel in an Intent.
 */
public class TransferMoneyBean implements Parcelable {

    private int amount;
    private String code;
    private String remark;
    private String userNo;
    private String password;

    public TransferMoneyBean(int amount, String code, String remark, String userNo) {
        this.amount = amount;
        this.code = code;
        this.remark = remark;
        this.userNo = userNo;
    }

    protected TransferMoneyBean(Parcel in) {
        amount = in.readInt();
        code = in.readString();
        remark = in.readString();
        userNo = in.readString();
        password = in.readString();
    }

    public int getAmount() {
        return amount;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(amount);
        dest.writeString(code);
        dest.writeString(remark);
        dest.writeString(userNo);
        dest.writeString(password);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TransferMoneyBean> CREATOR = new Creator<TransferMoneyBean>() {
        @Override
        public TransferMoneyBean createFromParcel(Parcel in) {
            return new TransferMoneyBean(in);
        }

        @Override
        public TransferMoneyBean[] newArray(int size) {
            return new TransferMoneyBean[size];
        }
    };
}
