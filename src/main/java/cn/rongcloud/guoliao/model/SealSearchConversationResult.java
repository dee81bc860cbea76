/*
 * Carries one conversation between screens as a Parcelable, together with the id, title and
 * picture shown for it. writeToParcel and the Parcel constructor must keep the same field order:
 * conversation type as an int, target id, id, picture, title. CREATOR rebuilds an instance through
 * that constructor.
 */
package cn.rongcloud.guoliao.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.Conversation;

/**
 * The conversation whose messages SealSearchChattingDetailActivity searches, with the title and
 * picture it shows for it.
 */
public class SealSearchConversationResult implements Parcelable {
    /**
     * Parceling keeps only this conversation's type and target id, so any other Conversation
     * fields come back empty on the receiving side.
     */
    private Conversation conversation;
    private String id;
    private String portraitUri;
    private String title;

    public SealSearchConversationResult() {
    }

    protected SealSearchConversationResult(Parcel in) {
        // A fresh Conversation is built from the first two values written; setValue turns the
        // stored int back into the type whose getValue produced it.
        conversation = new Conversation();
        conversation.setConversationType(Conversation.ConversationType.setValue(in.readInt()));
        conversation.setTargetId(in.readString());
        id = in.readString();
        portraitUri = in.readString();
        title = in.readString();
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The conversation must be set before parceling, since its type and target id are read
        // here; the Parcel constructor reads these writes back in this same order.
        dest.writeInt(conversation.getConversationType().getValue());
        dest.writeString(conversation.getTargetId());
        dest.writeString(id);
        dest.writeString(portraitUri);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SealSearchConversationResult> CREATOR = new Creator<SealSearchConversationResult>() {
        @Override
        public SealSearchConversationResult createFromParcel(Parcel in) {
            return new SealSearchConversationResult(in);
        }

        @Override
        public SealSearchConversationResult[] newArray(int size) {
            return new SealSearchConversationResult[size];
        }
    };
}
