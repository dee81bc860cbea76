// Stand-in for io.rong.imkit.activity.PicturePagerActivity of the IM UI kit: shows the picture of the
// image message in the extra "message" (the kit opens it by action
// io.rong.imkit.intent.action.picturepagerview); a long press calls onPictureLongClick.
package io.rong.imkit.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import io.rong.imkit.RongBaseNoActionbarActivity;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

public class PicturePagerActivity extends RongBaseNoActionbarActivity {
    private ImageMessage mCurrentImageMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Message message = getIntent().getParcelableExtra("message");
        if (message != null && message.getContent() instanceof ImageMessage) {
            mCurrentImageMessage = (ImageMessage) message.getContent();
        }
        AsyncImageView picture = new AsyncImageView(this);
        picture.setId(RongUtils.resId(this, "id", "rc_photo_view"));
        picture.setBackgroundColor(Color.BLACK);
        picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(picture);
        if (mCurrentImageMessage == null) {
            return;
        }
        final Uri thumb = mCurrentImageMessage.getThumUri();
        final Uri large = largeUri(mCurrentImageMessage);
        picture.setResource(large != null ? large : thumb);
        picture.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onPictureLongClick(v, thumb, large);
            }
        });
    }

    /** The local file when it is on this device, else the remote address. */
    private static Uri largeUri(ImageMessage message) {
        Uri local = message.getLocalUri();
        if (local != null && local.getScheme() != null && !"file".equals(local.getScheme())) {
            return local;
        }
        if (local != null && local.getPath() != null && new File(local.getPath()).exists()) {
            return Uri.fromFile(new File(local.getPath()));
        }
        return message.getRemoteUri();
    }

    /** A long press on the picture; true when handled. */
    public boolean onPictureLongClick(View view, Uri thumbUri, Uri largeImageUri) {
        return false;
    }
}
