// Stand-in for the IM UI kit's GIFMessage provider: the picture (its first frame).
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.message.GIFMessage;

@ProviderTag(messageContent = GIFMessage.class)
public class GIFMessageItemProvider extends IContainerItemProvider.MessageProvider<GIFMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        AsyncImageView image = new AsyncImageView(context);
        image.setId(RongUtils.resId(context, "id", "rc_image"));
        int size = RongUtils.dip2px(context, 120);
        image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return image;
    }

    /**
     * Unlike the kit's own GIF provider, which plays the animation, this stub sets one still
     * picture from the local file or remote address, with no thumbnail fallback, so a GIF message
     * with neither shows nothing.
     */
    @Override
    public void bindView(View v, int position, GIFMessage content, UIMessage message) {
        ((AsyncImageView) v).setResource(ImageMessageItemProvider.picture(content.getLocalUri(), content.getRemoteUri(), null));
    }

    @Override
    public Spannable getContentSummary(GIFMessage data) {
        return new SpannableString("[动图]");
    }

    @Override
    public void onItemClick(View view, int position, GIFMessage content, UIMessage message) {
    }
}
