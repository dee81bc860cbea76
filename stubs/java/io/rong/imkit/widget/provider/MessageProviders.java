// Stand-in for the IM UI kit's lookup of message providers: the provider the app registered for a content
// class (RongIM.registerMessageTemplate), else the kit's own for its built-in messages; and the pieces
// those built-in providers share (bubble look, opening links).
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import io.rong.contactcard.message.ContactMessage;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public final class MessageProviders {
    private static final Map<Class<?>, IContainerItemProvider.MessageProvider> sBuiltIn =
            new HashMap<Class<?>, IContainerItemProvider.MessageProvider>();

    static {
        sBuiltIn.put(TextMessage.class, new TextMessageItemProvider());
        sBuiltIn.put(ImageMessage.class, new ImageMessageItemProvider());
        sBuiltIn.put(GIFMessage.class, new GIFMessageItemProvider());
        sBuiltIn.put(VoiceMessage.class, new VoiceMessageItemProvider());
        sBuiltIn.put(RichContentMessage.class, new RichContentMessageItemProvider());
        sBuiltIn.put(ContactMessage.class, new ContactCardItemProvider());
    }

    private MessageProviders() {
    }

    /** The provider for this content, or null when there is none. */
    public static IContainerItemProvider.MessageProvider get(MessageContent content) {
        if (content == null) {
            return null;
        }
        IContainerItemProvider.MessageProvider provider = RongIM.getMessageProvider(content.getClass());
        return provider != null ? provider : sBuiltIn.get(content.getClass());
    }

    /** A message text view: dark text on the bubble. */
    static TextView text(Context context, float sizeSp) {
        TextView text = new TextView(context);
        text.setTextColor(Color.BLACK);
        text.setTextSize(sizeSp);
        text.setMaxWidth(RongUtils.dip2px(context, 240));
        return text;
    }

    /** A rounded bubble: light green for one's own messages, light grey for others'. */
    static void bubble(View view, UIMessage message) {
        GradientDrawable bubble = new GradientDrawable();
        bubble.setCornerRadius(RongUtils.dip2px(view.getContext(), 6));
        bubble.setColor(message.getMessageDirection() == Message.MessageDirection.SEND
                ? Color.rgb(0xB8, 0xE8, 0x8E) : Color.rgb(0xEE, 0xEE, 0xEE));
        view.setBackground(bubble);
        int pad = RongUtils.dip2px(view.getContext(), 10);
        view.setPadding(pad, pad, pad, pad);
    }

    /** A tapped link in a message: the app's listeners first, else the kit's web view. */
    static void onLinkClick(Context context, String link, Message message) {
        RongContext kit = RongContext.getInstance();
        RongIM.ConversationClickListener click = kit == null ? null : kit.getConversationClickListener();
        if (click != null && click.onMessageLinkClick(context, link, message)) {
            return;
        }
        RongIM.ConversationBehaviorListener behavior = kit == null ? null : kit.getConversationBehaviorListener();
        if (behavior != null && behavior.onMessageLinkClick(context, link)) {
            return;
        }
        openWebView(context, link);
    }

    /** Opens url in the app's web view screen (action io.rong.imkit.intent.action.webview, extra "url"). */
    static void openWebView(Context context, String url) {
        Intent intent = new Intent("io.rong.imkit.intent.action.webview");
        intent.setPackage(context.getPackageName());
        intent.putExtra("url", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
