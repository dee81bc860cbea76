// Stand-in for the IM kit's contact-card provider (ContactMessage): the shared contact's portrait and
// name on a card.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.contactcard.message.ContactMessage;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.AsyncImageView;

@ProviderTag(messageContent = ContactMessage.class)
public class ContactCardItemProvider extends IContainerItemProvider.MessageProvider<ContactMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        LinearLayout card = new LinearLayout(context);
        card.setGravity(Gravity.CENTER_VERTICAL);
        AsyncImageView portrait = new AsyncImageView(context);
        portrait.setId(RongUtils.resId(context, "id", "rc_image"));
        int size = RongUtils.dip2px(context, 40);
        card.addView(portrait, new LinearLayout.LayoutParams(size, size));
        TextView name = MessageProviders.text(context, 16);
        name.setId(RongUtils.resId(context, "id", "rc_text"));
        name.setPadding(RongUtils.dip2px(context, 8), 0, 0, 0);
        card.addView(name);
        return card;
    }

    @Override
    public void bindView(View v, int position, ContactMessage content, UIMessage message) {
        MessageProviders.bubble(v, message);
        Context context = v.getContext();
        ((AsyncImageView) v.findViewById(RongUtils.resId(context, "id", "rc_image")))
                .setAvatar(content.getImgUrl(), RongUtils.resId(context, "drawable", "rc_default_portrait"));
        ((TextView) v.findViewById(RongUtils.resId(context, "id", "rc_text"))).setText(content.getName() + "\n个人名片");
    }

    @Override
    public Spannable getContentSummary(ContactMessage data) {
        return new SpannableString("[个人名片] " + (data.getName() == null ? "" : data.getName()));
    }

    @Override
    public void onItemClick(View view, int position, ContactMessage content, UIMessage message) {
    }
}
