/*
 * Draws AssistantMessage as a centred system-notice row without a portrait. newView inflates the
 * layout once and stores its three TextViews in a ViewHolder set as the view's tag. bindView pulls
 * that holder back out and copies the title, time and content into it. The conversation-list
 * summary is the message title.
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
 * 显示消息对应的Item
 */
@ProviderTag(messageContent = AssistantMessage.class
        , showSummaryWithName = false
        , showProgress = false
        , showReadState = true
        , showPortrait = false
        , centerInHorizontal = true)
public class AssistantMessageItemProvider extends IContainerItemProvider.MessageProvider<AssistantMessage> {
    private static final String TAG = AssistantMessageItemProvider.class.getSimpleName();

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated with no parent; the holder attached below is what later lets bindView reuse
        // this view without further lookups.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_message_system_notice, null);
        ViewHolder holder = new ViewHolder();
        holder.showTitle = view.findViewById(R.id.tvTitle);
        holder.showTime = view.findViewById(R.id.tvTime);
        holder.showContent = view.findViewById(R.id.tvContent);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, final AssistantMessage content, UIMessage message) {
        // Relies on v having been created by newView, because the cast needs the ViewHolder tag
        // set there.
        final ViewHolder holder = (ViewHolder) v.getTag();

        holder.showTitle.setText(content.getTitle());

        holder.showTime.setText(content.getTime());

        holder.showContent.setText(content.getContent());
    }

    @Override
    public Spannable getContentSummary(Context context, AssistantMessage data) {
        // A null title becomes an empty summary instead of passing null to SpannableString.
        return new SpannableString(data.getTitle() == null ? "" : data.getTitle());
    }


    @Override
    public Spannable getContentSummary(AssistantMessage data) {
        // Gives no summary; only the Context overload above produces text.
        return null;
    }

    @Override
    public void onItemClick(View view, int position, AssistantMessage data, UIMessage message) {
    }

    /**
     * Caches the three TextViews so each bind avoids findViewById.
     */
    private static class ViewHolder {
        TextView showTitle;
        TextView showTime;
        TextView showContent;
    }
}
