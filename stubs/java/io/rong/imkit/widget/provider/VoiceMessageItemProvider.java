// Stand-in for the IM UI kit's VoiceMessage provider: a voice bubble with its length in seconds.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.RongUtils;
import io.rong.message.VoiceMessage;

@ProviderTag(messageContent = VoiceMessage.class)
public class VoiceMessageItemProvider extends IContainerItemProvider.MessageProvider<VoiceMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView text = MessageProviders.text(context, 16);
        text.setId(RongUtils.resId(context, "id", "rc_text"));
        return text;
    }

    @Override
    public void bindView(View v, int position, VoiceMessage content, UIMessage message) {
        MessageProviders.bubble(v, message);
        ((TextView) v).setText("[语音] " + content.getDuration() + "\"");
    }

    @Override
    public Spannable getContentSummary(VoiceMessage data) {
        return new SpannableString("[语音]");
    }

    /**
     * A tap plays nothing here. In the kit, tapping a voice message plays its audio.
     */
    @Override
    public void onItemClick(View view, int position, VoiceMessage content, UIMessage message) {
    }
}
