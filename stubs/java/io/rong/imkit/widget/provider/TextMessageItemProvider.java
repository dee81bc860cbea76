// Stand-in for the IM UI kit's TextMessage provider: the text in a bubble, web addresses as links (a tap
// goes to the app's listeners, else to the kit's web view).
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.LinkTextViewMovementMethod;
import io.rong.message.TextMessage;

@ProviderTag(messageContent = TextMessage.class)
public class TextMessageItemProvider extends IContainerItemProvider.MessageProvider<TextMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView text = MessageProviders.text(context, 16);
        text.setId(RongUtils.resId(context, "id", "rc_text"));
        return text;
    }

    @Override
    public void bindView(View v, int position, TextMessage content, final UIMessage message) {
        TextView text = (TextView) v;
        MessageProviders.bubble(v, message);
        SpannableString s = new SpannableString(content.getContent() == null ? "" : content.getContent());
        Linkify.addLinks(s, Linkify.WEB_URLS);
        for (URLSpan span : s.getSpans(0, s.length(), URLSpan.class)) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            s.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void onClick(View widget) {
                    MessageProviders.onLinkClick(widget.getContext(), getURL(), message.getMessage());
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        text.setText(s);
        // links take their own taps; any other tap goes on to the row
        text.setMovementMethod(new LinkTextViewMovementMethod(null));
        text.setClickable(false);
        text.setLongClickable(false);
        text.setFocusable(false);
    }

    @Override
    public Spannable getContentSummary(TextMessage data) {
        return new SpannableString(data.getContent() == null ? "" : data.getContent());
    }

    @Override
    public void onItemClick(View view, int position, TextMessage content, UIMessage message) {
    }
}
