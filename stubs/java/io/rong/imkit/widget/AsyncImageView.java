// Stand-in for io.rong.imkit.widget.AsyncImageView of the IM UI kit: an ImageView that loads its picture
// through the image loader.
package io.rong.imkit.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;

public class AsyncImageView extends ImageView {

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAvatar(Uri uri) {
        setAvatar(uri == null ? null : uri.toString(), 0);
    }

    /** Shows the picture at uri (file, content or web address); null clears it. */
    public void setResource(Uri uri) {
        setAvatar(uri);
    }

    public void setResource(String url, int defaultRes) {
        setAvatar(url, defaultRes);
    }

    /** Shows defaultRes (when not 0) until the picture at url has loaded, or instead of it when url is empty or fails. */
    public void setAvatar(String url, int defaultRes) {
        if (defaultRes != 0) {
            setImageResource(defaultRes);
        }
        if (TextUtils.isEmpty(url)) {
            if (defaultRes == 0) {
                setImageDrawable(null);
            }
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, this, options);
    }
}
