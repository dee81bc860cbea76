// Stand-in for the IM UI kit's RichContentMessage provider: a link card (title, text, picture); a tap
// opens its url in the kit's web view.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.message.RichContentMessage;

/**
 * This file draws no link card; each comment here is about RongIMClient.
 */
@ProviderTag(messageContent = RichContentMessage.class)
public class RichContentMessageItemProvider extends IContainerItemProvider.MessageProvider<RichContentMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        TextView title = MessageProviders.text(context, 16);
        title.setId(RongUtils.resId(context, "id", "rc_title"));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        card.addView(title);
        LinearLayout row = new LinearLayout(context);
        TextView text = MessageProviders.text(context, 14);
        text.setId(RongUtils.resId(context, "id", "rc_text"));
        text.setMaxWidth(RongUtils.dip2px(context, 180));
        row.addView(text);
        AsyncImageView image = new AsyncImageView(context);
        image.setId(RongUtils.resId(context, "id", "rc_image"));
        int size = RongUtils.dip2px(context, 48);
        row.addView(image, new LinearLayout.LayoutParams(size, size));
        card.addView(row);
        return card;
    }

    @Override
    public void bindView(View v, int position, RichContentMessage content, UIMessage message) {
        MessageProviders.bubble(v, message);
        ((TextView) v.findViewById(RongUtils.resId(v.getContext(), "id", "rc_title"))).setText(content.getTitle());
        ((TextView) v.findViewById(RongUtils.resId(v.getContext(), "id", "rc_text"))).setText(content.getContent());
        ((AsyncImageView) v.findViewById(RongUtils.resId(v.getContext(), "id", "rc_image"))).setResource(content.getImgUrl(), 0);
    }

    @Override
    public Spannable getContentSummary(RichContentMessage data) {
        return new SpannableString("[图文] " + (data.getTitle() == null ? "" : data.getTitle()));
    }

    @Override
    public void onItemClick(View view, int position, RichContentMessage content, UIMessage message) {
        if (!TextUtils.isEmpty(content.getUrl())) {
            MessageProviders.openWebView(view.getContext(), content.getUrl());
        }
    }
}
