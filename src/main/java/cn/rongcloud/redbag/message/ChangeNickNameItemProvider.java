/*
 * Registers a hidden row provider for ChangeNickNameMessageback messages. newView still inflates a
 * layout holding a single tip TextView. bindView writes no text into it and only asks the shared
 * red-bag info provider for data, through an empty callback. The conversation list receives a
 * fixed summary saying a group member updated their group nickname, whatever the message holds.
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

@ProviderTag(messageContent = ChangeNickNameMessageback.class,
        showReadState = true,
        showPortrait = false,
        showProgress = false,
        showSummaryWithName = false,//会话列表是否显示名称，比如：xxx : [语音]，设置为false的时候没有xxx，设置为true的时候有xxx。
        centerInHorizontal = true,//消息展示时，是否居中展示
        //这里因为我们的目的是要隐藏该消息，所以要设置为hide = true
        hide = true)

public class ChangeNickNameItemProvider extends IContainerItemProvider.MessageProvider<ChangeNickNameMessageback> {
    private static final String TAG = ContactMessageBackItemProvider.class.getSimpleName();
    @Override
    public View newView(Context context, ViewGroup group) {
        // Only show_tips is looked up; bindView never fills it.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_message_redbag_card1, null);
        ViewHolder holder = new ViewHolder();
        holder.show_tips = view.findViewById(R.id.show_tips);
        view.setTag(holder);
        return view;
    }



    //这边注意一下，该方法中的v就是你刚刚new出来的View，已经被传入进来。
    @Override
    public void bindView(final View v, int position, final ChangeNickNameMessageback content, UIMessage message) {
        final ViewHolder holder = (ViewHolder) v.getTag();
        // The provider is fetched from the singleton on every bind. When none is registered it is
        // null and the bind does nothing.
        IRedBagInfoProvider provider = RedBagContext.getInstance().getContactCardInfoProvider();
        if (provider != null) {
            provider.getContactAppointedInfoProvider(new IRedBagInfoProvider.IRedBagInfoCallback() {
                @Override
                public void getRedBagInfoCallback() {

                }
            });
        }


    }


    @Override
    public Spannable getContentSummary(Context context, ChangeNickNameMessageback data) {
        // Fixed text, because the message carries no nickname fields that could be shown instead.
        return new SpannableString("[群成员更新了群昵称]");
    }

    @Override
    public Spannable getContentSummary(ChangeNickNameMessageback data) {
        // Gives no summary; only the Context overload supplies text.
        return null;
    }


    @Override
    public void onItemClick(View view, int position, ChangeNickNameMessageback data, UIMessage message) {
    }

    private static class ViewHolder {
        TextView show_tips;
    }
}
