/*
 * Shows a GroupApplyNotificationMessage as a centered text tip without a portrait. bindView styles
 * the message text in up to three spans around two keywords, and a click opens the group
 * application list. The conversation-list summary is the raw message text.
 */
package cn.rongcloud.redbag.message;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.ui.activity.friend.GroupApplyMembersActivity;
import cn.rongcloud.redbag.IRedBagInfoProvider;
import cn.rongcloud.redbag.R;
import cn.rongcloud.redbag.RedBagContext;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * 群申请通知消息展示Provider
 */
@ProviderTag(messageContent = GroupApplyNotificationMessage.class, showProgress = false, showReadState = true, showPortrait = false, showSummaryWithName = false, centerInHorizontal = true)
public class GroupApplyNotificationMessageItemProvider extends IContainerItemProvider.MessageProvider<GroupApplyNotificationMessage> {

    private final static String TAG = "GroupApplyNotificationMessageItemProvider";

    /**
     * Keywords searched in the message text to split it into styled ranges: the first occurrence
     * of KEY1 and the last occurrence of KEY2 are used.
     */
    private static final String KEY1 = "申请扫码";
    private static final String KEY2 = "去确认";

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_message_redbag_card1, null);
        ViewHolder holder = new ViewHolder();
        holder.show_tips = view.findViewById(R.id.show_tips);
        view.setTag(holder);
        return view;
    }


    @Override
    public void bindView(View v, int position, GroupApplyNotificationMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();


        // A null msg is treated as empty, which goes to the plain-text branch because neither
        // keyword is found.
        String msg = content.getMsg() == null ? "" : content.getMsg();
        int key1Index = msg.indexOf(KEY1);
        int key2Index = msg.lastIndexOf(KEY2);
        SpannableString builder;
        // If either key is missing, or KEY2 does not come after KEY1, the message is shown as
        // plain text.
        if (key1Index == -1 || key2Index < key1Index) {
            builder = new SpannableString(msg);

            holder.show_tips.setText(msg);
        } else {

            // Three spans: highlight style from the start up to KEY1, common style from KEY1 up to
            // the last KEY2, and highlight again over KEY2 itself. For "AB申请扫码入群，去确认", KEY1 is at
            // 2 and KEY2 at 9, giving the ranges [0,2), [2,9) and [9,12). When KEY1 opens the
            // text, the first range is empty.
            builder = new SpannableString(content.getMsg());

            builder.setSpan(new TextAppearanceSpan(v.getContext(), R.style.text_style_nighlight), 0, key1Index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.setSpan(new TextAppearanceSpan(v.getContext(), R.style.text_style_common), key1Index, key2Index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.setSpan(new TextAppearanceSpan(v.getContext(), R.style.text_style_nighlight), key2Index, key2Index + KEY2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.show_tips.setText(builder);
        }

        IRedBagInfoProvider provider = RedBagContext.getInstance().getContactCardInfoProvider();
        if (provider != null) {

            provider.getContactAppointedInfoProvider(new IRedBagInfoProvider.IRedBagInfoCallback() {
                @Override
                public void getRedBagInfoCallback() {

                }
            });
        }
    }

    /**
     * Null text becomes an empty summary rather than a null span.
     */
    @Override
    public Spannable getContentSummary(Context context, GroupApplyNotificationMessage data) {
        return new SpannableString(data.getMsg() == null ? "" : data.getMsg());
    }

    @Override
    public Spannable getContentSummary(GroupApplyNotificationMessage data) {
        return null;
    }

    /**
     * Opens the application list for the group stored in App.mTargetId, not for a target taken
     * from this message or its UIMessage.
     */
    @Override
    public void onItemClick(View view, int position, GroupApplyNotificationMessage content, UIMessage message) {
        Intent intent = new Intent(view.getContext(), GroupApplyMembersActivity.class);
        intent.putExtra("targetId", App.mTargetId);
        view.getContext().startActivity(intent);

    }

    @Override
    public void onItemLongClick(View view, int position, GroupApplyNotificationMessage content, UIMessage message) {
    }

    /**
     * Holds the single text view found in newView, so bindView avoids repeated lookups.
     */
    private static class ViewHolder {
        TextView show_tips;
    }

}
