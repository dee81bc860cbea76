// Stand-in for io.rong.message.MediaMessageContent of the IM SDK: the base of messages carrying a file.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

/** A file message: the local file it was made from and, once uploaded, its remote URL. */
public abstract class MediaMessageContent extends MessageContent {
    private Uri localPath;
    private Uri mediaUrl;

    public Uri getLocalPath() {
        return localPath;
    }

    public void setLocalPath(Uri localPath) {
        this.localPath = localPath;
    }

    public Uri getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(Uri mediaUrl) {
        this.mediaUrl = mediaUrl;
    }
}
