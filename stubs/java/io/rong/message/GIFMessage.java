// Stand-in for io.rong.message.GIFMessage of the IM SDK: an animated picture (local file, remote URL).
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.UserInfo;

@MessageTag(value = "RC:GIFMsg", flag = MessageTag.ISCOUNTED)
public class GIFMessage extends MediaMessageContent {

    private GIFMessage() {
    }

    public GIFMessage(byte[] data) {
        JSONObject json = decodeJson(data);
        setMediaUrl(ImageMessage.uri(json.optString("remoteUrl")));
        setLocalPath(ImageMessage.uri(json.optString("localPath")));
    }

    public static GIFMessage obtain(Uri localUri) {
        GIFMessage message = new GIFMessage();
        message.setLocalPath(localUri);
        return message;
    }

    public Uri getLocalUri() {
        return getLocalPath();
    }

    public Uri getRemoteUri() {
        return getMediaUrl();
    }

    @Override
    public byte[] encode() {
        // The SDK's GIFMessage also encodes the GIF's byte size, width and height; this stub has
        // no such fields and writes only the two URIs.
        JSONObject json = new JSONObject();
        try {
            json.put("remoteUrl", getMediaUrl() == null ? null : getMediaUrl().toString());
            json.put("localPath", getLocalPath() == null ? null : getLocalPath().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return encodeJson(json);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getLocalPath());
        ParcelUtils.writeToParcel(dest, getMediaUrl());
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public static final Creator<GIFMessage> CREATOR = new Creator<GIFMessage>() {
        @Override
        public GIFMessage createFromParcel(Parcel in) {
            GIFMessage message = new GIFMessage();
            message.setLocalPath(ParcelUtils.readFromParcel(in, Uri.class));
            message.setMediaUrl(ParcelUtils.readFromParcel(in, Uri.class));
            message.setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
            return message;
        }

        @Override
        public GIFMessage[] newArray(int size) {
            return new GIFMessage[size];
        }
    };
}
