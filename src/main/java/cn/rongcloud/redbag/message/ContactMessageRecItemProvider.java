/*
 * Renders the notice shown when a red packet has been claimed, as a horizontally centred line
 * without a portrait. bindView names the claimer from the message's user info when a name is
 * present and otherwise uses a generic text. The list summary is the same bracketed label the red
 * packet message itself uses.
 */
package cn.rongcloud.redbag.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rongcloud.redbag.IRedBagInfoProvider;
import cn.rongcloud.redbag.R;
import cn.rongcloud.redbag.RedBagContext;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * des:自定义消息回执实现(发送，接收)
 */

@ProviderTag(
        messageContent = RedBagMessageRec.class,
        showReadState = true,
        showProgress = false,
        showSummaryWithName = false, //会话页面和会话列表，该条消息摘要形如：“融云：红包”，设置不显示。
        showPortrait = false, //会话页面，是否在消息的左/右侧显示头像。false 设置不显示头像。
        centerInHorizontal = true //会话页面，是否水平居中显示。false 设置不居中显示。
)

public class ContactMessageRecItemProvider extends IContainerItemProvider.MessageProvider<RedBagMessageRec> {
    private static final String TAG = "ContactMessageItemProvider";


    /**
     * Holds the single notice text view found in newView.
     */
    private static class ViewHolder {
        TextView show_tips;
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_message_redbag_card1, null);

        ViewHolder holder = new ViewHolder();

        holder.show_tips = view.findViewById(R.id.show_tips);

        // bindView reads this tag back as its holder, so it expects views created here.
        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View v, int position, RedBagMessageRec content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();


        // Both the user info and its name must be non-null to show "<name>领取了红包"; otherwise
        // "红包已被领取" is shown.
        if (content.getUserInfo() != null && content.getUserInfo().getName() != null) {
            holder.show_tips.setText(content.getUserInfo().getName() + "领取了红包");
        } else {
            holder.show_tips.setText("红包已被领取");
        }

        // Calls the registered info provider, if any, with an empty callback; the notice text does
        // not depend on it.
        IRedBagInfoProvider contactCardInfoProvider = RedBagContext.getInstance().getContactCardInfoProvider();
        if (contactCardInfoProvider != null) {
            contactCardInfoProvider.getContactAppointedInfoProvider(new IRedBagInfoProvider.IRedBagInfoCallback() {
                @Override
                public void getRedBagInfoCallback() {
                }
            });
        }
    }


    @Override
    public Spannable getContentSummary(Context context, RedBagMessageRec data) {
        return new SpannableString("[" + context.getResources().getString(R.string.rc_plugins_redbag) + "]");
    }

    @Override
    public Spannable getContentSummary(RedBagMessageRec data) {
        // Returns null; the Context overload above supplies the summary text.
        return null;
    }

    /**
     * Clicks on the notice do nothing.
     */
    @Override
    public void onItemClick(View view, int position, RedBagMessageRec data, UIMessage message) {

    }
}
