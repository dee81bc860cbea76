/*
 * Draws RedBagMessageback notifications as a centred row. The inflated layout has two alternative
 * blocks: a titled key-value block, used when the message's extra list is non-empty, and a single
 * tip line chosen by the data's source code. getContentSummary maps the same source codes to fixed
 * labels for the conversation list, falling back to the data title. Neither method inspects the
 * message beyond getData() and getExtra(), and bindView also pings the registered red-bag info
 * provider with an empty callback.
 */
package cn.rongcloud.redbag.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.guoliao.bean.ExtraDataBean;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.redbag.IRedBagInfoProvider;
import cn.rongcloud.redbag.R;
import cn.rongcloud.redbag.RedBagContext;

import com.google.gson.Gson;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.util.ArrayList;

@ProviderTag(messageContent = RedBagMessageback.class
        , showSummaryWithName = false
        , showProgress = false
        , showReadState = true
        , showPortrait = false
        , centerInHorizontal = true
)
public class ContactMessageBackItemProvider extends IContainerItemProvider.MessageProvider<RedBagMessageback> {
    private static final String TAG = ContactMessageBackItemProvider.class.getSimpleName();

    @Override
    public View newView(Context context, ViewGroup group) {
        // Both blocks live in one layout; bindView picks which one to show.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_message_system_key_value, null);
        ViewHolder holder = new ViewHolder();
        holder.llOldMessage = view.findViewById(R.id.llOldMessage);
        holder.show_tips = view.findViewById(R.id.show_tips);
        holder.llNewMessage = view.findViewById(R.id.llNewMessage);
        holder.showTitle = view.findViewById(R.id.tvTitle);
        holder.showTime = view.findViewById(R.id.tvTime);
        holder.showContent = view.findViewById(R.id.tvContent);
        view.setTag(holder);
        return view;
    }



    //这边注意一下，该方法中的v就是你刚刚new出来的View，已经被传入进来。
    @Override
    public void bindView(final View v, int position, final RedBagMessageback content, UIMessage message) {
        // Relies on v coming from newView, where the ViewHolder tag is set.
        final ViewHolder holder = (ViewHolder) v.getTag();
        NLog.i("XHX","XHX数据1111："+new Gson().toJson(content));
        // Both blocks start hidden because a reused row may still show the previous message's
        // block; each branch below re-shows only the block it fills.
        holder.llOldMessage.setVisibility(View.GONE);
        holder.llNewMessage.setVisibility(View.GONE);
        if (content.getData() != null) {
            // A non-empty extra list selects the key-value block. An empty or null list falls back
            // to the source-code tip.
            ArrayList<ExtraDataBean> data = content.getExtra();
            if (data != null && !data.isEmpty()) {
                //根据data数据显示
                holder.llNewMessage.setVisibility(View.VISIBLE);

                holder.showTitle.setText(content.getData().getTitle());
                holder.showTime.setText(content.getData().getOpTime());
                // Builds one "title：value" line per non-null entry, each ending in a newline.
                // Entries (A,1) and (B,2) give "A：1\nB：2\n". If every entry is null, the builder
                // stays empty and showContent is left untouched.
                StringBuilder sb = new StringBuilder();
                for (ExtraDataBean bean : data) {
                    if (bean != null) {
                        sb.append(bean.getTitle());
                        sb.append('：');
                        sb.append(bean.getValue());
                        sb.append('\n');
                    }
                }
                if (sb.length() > 0) {
                    holder.showContent.setVisibility(View.VISIBLE);
                    holder.showContent.setText(sb.toString());
                }

            } else {
                //使用自定义方案
                if (content.getData().getSource() == 4) {//4 是退款，1，2，3显示的不一样
                    holder.llOldMessage.setVisibility(View.VISIBLE);
                    // The amount is divided by 100 and shown with two decimals, so 1234 becomes
                    // "12.34元". String.format uses the default locale, so the decimal separator
                    // can differ by device.
                    holder.show_tips.setText("您的红包在" + content.getData().getFinishTime() + " 过期，退款" + String.format("%.2f元", (((double)content.getData().getAmount()/100))));
                }
                if (content.getData().getSource() == 1) {// 1提现
                    holder.llOldMessage.setVisibility(View.VISIBLE);
                    holder.show_tips.setText("提现成功，金额" + String.format("%.2f元", (((double)content.getData().getAmount()/100))));
                } else if (content.getData().getSource() == 2) {// 2红包发送
                    holder.llOldMessage.setVisibility(View.VISIBLE);
                    holder.show_tips.setText("红包发送成功，金额" + String.format("%.2f元", (((double)content.getData().getAmount()/100))));
                } else if (content.getData().getSource() == 3) {
                    holder.llOldMessage.setVisibility(View.VISIBLE);
                    holder.show_tips.setText("红包接收成功，金额" + String.format("%.2f元", (((double)content.getData().getAmount()/100))));
                }else if (content.getData().getSource() == 5) {
                    holder.llOldMessage.setVisibility(View.VISIBLE);
                    holder.show_tips.setText("手机充值成功，金额" + String.format("%.2f元", (((double)content.getData().getAmount()/100))));
                }
            }
        } else {
            // Without data, the tip block shows a fixed "undefined data" text.
            holder.llOldMessage.setVisibility(View.VISIBLE);
            holder.show_tips.setText("未定义数据！");
        }

        // Looked up again on each bind. When no provider is registered nothing is requested, and
        // the callback ignores any reply.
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
    public Spannable getContentSummary(Context context, RedBagMessageback data) {
        // Source codes 1–5 take precedence over the title. The title is used only for other codes,
        // and the default text covers null data or an empty title.
        String showContent = "未定义数据";
        if (data.getData() != null) {
            if (data.getData().getSource() == 1) {// 1提现
                showContent = "提现通知";
            } else if (data.getData().getSource() == 2) {// 2红包发送
                showContent = "红包发送通知";
            } else if (data.getData().getSource() == 3) {// 3红包接收
                showContent = "红包接收通知";
            } else if (data.getData().getSource() == 4) {// 4红包退款
                showContent = "红包退款通知";
            }else if (data.getData().getSource() == 5) {// 5手机充值
                showContent = "手机充值通知";
            } else if (!TextUtils.isEmpty(data.getData().getTitle())) {
                showContent = data.getData().getTitle();
            } else {
                showContent = "未定义数据";
            }
        } else {
            showContent = "未定义数据";
        }
        return new SpannableString("" + showContent);
    }


    @Override
    public Spannable getContentSummary(RedBagMessageback data) {
        // Gives no summary; only the Context overload produces text.
        return null;
    }


    @Override
    public void onItemClick(View view, int position, RedBagMessageback data, UIMessage message) {
    }

    /**
     * Holds both blocks' containers and text views so bindView can toggle and fill them without
     * lookups.
     */
    private static class ViewHolder {
        LinearLayout llOldMessage;
        TextView show_tips;
        LinearLayout llNewMessage;
        TextView showTitle;
        TextView showTime;
        TextView showContent;
    }
}
