/*
 * JSON reply holding one page of favourites. Only the item type DataBean is Parcelable, so single
 * items can be passed between screens, while the wrapper with its code and msg is not.
 */
package cn.rongcloud.guoliao.server.response_new;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Response wrapper: a status code ("000000" = success), a message and one page of favourites.
 */
public class FavoriteListReponse {

    private String code;
    private String msg;
    private ArrayList<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<DataBean> getData() {
        return data;
    }

    /**
     * A favourite: contentType 1 text, 2 picture, 3 rich content (its JSON), 4 voice; contentUrl
     * the picture's or voice's address; contentFrom the chat it came from.
     */
    public static class DataBean implements Parcelable {
        /**
         * The only constructor reads a Parcel and there are no setters, so these fields are filled
         * either from a parcel or by parsing the reply.
         */
        private int id;
        private int contentType;
        private String content;
        private String contentUrl;
        private String contentFrom;
        private String createTime;

        /**
         * Fields are read in exactly the order writeToParcel writes them: id and contentType as
         * ints, then content, contentUrl, contentFrom and createTime. Changing one side alone
         * shifts every later field.
         */
        protected DataBean(Parcel in) {
            id = in.readInt();
            contentType = in.readInt();
            content = in.readString();
            contentUrl = in.readString();
            contentFrom = in.readString();
            createTime = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeInt(contentType);
            dest.writeString(content);
            dest.writeString(contentUrl);
            dest.writeString(contentFrom);
            dest.writeString(createTime);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcelable needs this static field; it rebuilds each item through the Parcel
         * constructor.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        public int getId() {
            return id;
        }

        public int getContentType() {
            return contentType;
        }

        public String getContent() {
            return content;
        }

        public String getContentUrl() {
            return contentUrl;
        }

        public String getContentFrom() {
            return contentFrom;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
