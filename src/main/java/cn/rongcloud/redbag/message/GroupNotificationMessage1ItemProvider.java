/*
 * Renders GroupNotificationMessage1 in a chat as a centred line without portrait or progress, by
 * inflating a layout and putting the message text into its show_tips view. The same text serves as
 * the summary in the conversation list, and tapping the line does nothing.
 */
package cn.rongcloud.redbag.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rongcloud.redbag.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Shows a group notice as a centred tip, and as its text in the conversation list.
 */
@ProviderTag(messageContent = GroupNotificationMessage1.class, showProgress = false, showPortrait = false,
        showSummaryWithName = false, centerInHorizontal = true)
public class GroupNotificationMessage1ItemProvider extends IContainerItemProvider.MessageProvider<GroupNotificationMessage1> {

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated with no parent, so attributes that the layout's root sets for a parent are not
        // applied here.
        return LayoutInflater.from(context).inflate(R.layout.rc_message_redbag_card1, null);
    }

    @Override
    public void bindView(View v, int position, GroupNotificationMessage1 content, UIMessage message) {
        ((TextView) v.findViewById(R.id.show_tips)).setText(content.getMessage());
    }

    @Override
    public Spannable getContentSummary(GroupNotificationMessage1 data) {
        // A null message becomes "", since SpannableString cannot wrap null.
        return new SpannableString(data.getMessage() == null ? "" : data.getMessage());
    }

    /**
     * Left empty on purpose: a tap on a notice has no action.
     */
    @Override
    public void onItemClick(View view, int position, GroupNotificationMessage1 content, UIMessage message) {
    }
}
