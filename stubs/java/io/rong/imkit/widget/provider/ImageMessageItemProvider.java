// Stand-in for the IM UI kit's ImageMessage provider: the picture; a tap opens the app's picture screen
// (action io.rong.imkit.intent.action.picturepagerview, extra "message").
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.message.ImageMessage;

@ProviderTag(messageContent = ImageMessage.class)
public class ImageMessageItemProvider extends IContainerItemProvider.MessageProvider<ImageMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        AsyncImageView image = new AsyncImageView(context);
        image.setId(RongUtils.resId(context, "id", "rc_image"));
        int size = RongUtils.dip2px(context, 120);
        image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return image;
    }

    /**
     * Unlike the kit's own image provider, which shows the message's thumbnail in the list, this
     * stub shows the full picture, from the local file or else the remote address, and uses the
     * thumbnail only when it has neither.
     */
    @Override
    public void bindView(View v, int position, ImageMessage content, UIMessage message) {
        ((AsyncImageView) v).setResource(picture(content.getLocalUri(), content.getRemoteUri(), content.getThumUri()));
    }

    /** The local file when it is on this device, else the remote address, else the fallback. */
    static Uri picture(Uri local, Uri remote, Uri fallback) {
        if (local != null && local.getPath() != null && new File(local.getPath()).exists()) {
            return Uri.fromFile(new File(local.getPath()));
        }
        return remote != null ? remote : fallback;
    }

    @Override
    public Spannable getContentSummary(ImageMessage data) {
        return new SpannableString("[图片]");
    }

    @Override
    public void onItemClick(View view, int position, ImageMessage content, UIMessage message) {
        Context context = view.getContext();
        Intent intent = new Intent("io.rong.imkit.intent.action.picturepagerview");
        intent.setPackage(context.getPackageName());
        intent.putExtra("message", message.getMessage());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
