/*
 * Holds one bank card row and moves it through a Parcel. writeToParcel writes seven fields, and
 * the Parcel constructor that CREATOR calls reads them back in the same order. cardTypeLoc is the
 * only field with a setter, so a bean made with the empty constructor can carry the -1 marker
 * while its other fields stay unset.
 */
package cn.rongcloud.guoliao.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bound bank card as the card list gives it. cardTypeLoc -1 marks the list's "add a card" row.
 */
public class BankCardBean implements Parcelable {
    private String id;
    private String cardNo;
    private String bankName;
    private String bankIcon;
    private String bankCover;
    private String cardMobile;
    private int cardTypeLoc;

    /**
     * Leaves every string null and cardTypeLoc at 0. A placeholder row needs setCardTypeLoc(-1)
     * afterwards, since 0 is not the marker.
     */
    public BankCardBean() {
    }

    /**
     * Field order must mirror writeToParcel: six strings, then the int.
     */
    protected BankCardBean(Parcel in) {
        id = in.readString();
        cardNo = in.readString();
        bankName = in.readString();
        bankIcon = in.readString();
        bankCover = in.readString();
        cardMobile = in.readString();
        cardTypeLoc = in.readInt();
    }

    public static final Creator<BankCardBean> CREATOR = new Creator<BankCardBean>() {
        @Override
        public BankCardBean createFromParcel(Parcel in) {
            return new BankCardBean(in);
        }

        @Override
        public BankCardBean[] newArray(int size) {
            return new BankCardBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(cardNo);
        dest.writeString(bankName);
        dest.writeString(bankIcon);
        dest.writeString(bankCover);
        dest.writeString(cardMobile);
        // Written last so it matches the final readInt in the Parcel constructor.
        dest.writeInt(cardTypeLoc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getCardNo() {
        return cardNo;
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

    public String getCardMobile() {
        return cardMobile;
    }

    public int getCardTypeLoc() {
        return cardTypeLoc;
    }

    public void setCardTypeLoc(int cardTypeLoc) {
        this.cardTypeLoc = cardTypeLoc;
    }
}
