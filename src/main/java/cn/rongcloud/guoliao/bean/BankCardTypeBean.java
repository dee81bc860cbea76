/*
 * Describes one supported bank and lets it travel through a Parcel. writeToParcel writes id,
 * bankName, bankIcon and bankCover as four strings, and the Parcel constructor, reached through
 * CREATOR, reads them back in that order. With no public constructor and no setters, an instance
 * comes either from a Parcel or from tooling that sets fields directly.
 */
package cn.rongcloud.guoliao.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bank the server supports: its id, name, icon id and cover picture URL.
 */
public class BankCardTypeBean implements Parcelable {
    private String id;
    private String bankName;
    private String bankIcon;
    private String bankCover;

    /**
     * All four reads are strings, so a swapped order raises no error. It would silently put the
     * bank name in id, for example. Keep this in step with writeToParcel.
     */
    protected BankCardTypeBean(Parcel in) {
        id = in.readString();
        bankName = in.readString();
        bankIcon = in.readString();
        bankCover = in.readString();
    }

    public static final Creator<BankCardTypeBean> CREATOR = new Creator<BankCardTypeBean>() {
        @Override
        public BankCardTypeBean createFromParcel(Parcel in) {
            return new BankCardTypeBean(in);
        }

        @Override
        public BankCardTypeBean[] newArray(int size) {
            return new BankCardTypeBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(bankName);
        dest.writeString(bankIcon);
        dest.writeString(bankCover);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankIcon() {
        return bankIcon;
    }

    public String getBankCover() {
        return bankCover;
    }
}
