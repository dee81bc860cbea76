// Stand-in for io.rong.message.ImageMessage of the IM SDK: a picture (thumbnail, local file, remote URL).
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.UserInfo;

@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED)
public class ImageMessage extends MediaMessageContent {
    private Uri thumUri;
    private boolean full;

    private ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        JSONObject json = decodeJson(data);
        setMediaUrl(uri(json.optString("imageUri")));
        setLocalPath(uri(json.optString("localPath")));
        thumUri = uri(json.optString("thumUri"));
        full = json.optBoolean("full");
    }

    static Uri uri(String s) {
        return TextUtils.isEmpty(s) ? null : Uri.parse(s);
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri, boolean isFull) {
        ImageMessage message = new ImageMessage();
        message.thumUri = thumUri;
        message.setLocalPath(localUri);
        message.full = isFull;
        return message;
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public Uri getLocalUri() {
        return getLocalPath();
    }

    public Uri getRemoteUri() {
        return getMediaUrl();
    }

    public boolean isFull() {
        return full;
    }

    @Override
    public byte[] encode() {
        // The SDK's ImageMessage sends its thumbnail as Base64 image data under "content"; this
        // stub sends only the thumbnail's URI, under "thumUri".
        JSONObject json = new JSONObject();
        try {
            json.put("imageUri", getMediaUrl() == null ? null : getMediaUrl().toString());
            json.put("localPath", getLocalPath() == null ? null : getLocalPath().toString());
            json.put("thumUri", thumUri == null ? null : thumUri.toString());
            json.put("full", full);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return encodeJson(json);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, thumUri);
        ParcelUtils.writeToParcel(dest, getLocalPath());
        ParcelUtils.writeToParcel(dest, getMediaUrl());
        dest.writeInt(full ? 1 : 0);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel in) {
            ImageMessage message = new ImageMessage();
            message.thumUri = ParcelUtils.readFromParcel(in, Uri.class);
            message.setLocalPath(ParcelUtils.readFromParcel(in, Uri.class));
            message.setMediaUrl(ParcelUtils.readFromParcel(in, Uri.class));
            message.full = in.readInt() == 1;
            message.setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
            return message;
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
