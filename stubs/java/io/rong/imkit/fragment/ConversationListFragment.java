// Stand-in for io.rong.imkit.fragment.ConversationListFragment of the IM UI kit: the private, group and
// system conversations, top ones first, then the newest; a tap opens the conversation.
package io.rong.imkit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.MessageProviders;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/**
 * Views (ids in stubs/res): rc_conversation_list (ListView; adapter items are Conversations). Each row
 * (rc_conversation_item, tagged with its Conversation; a click opens it) shows rc_portrait,
 * rc_conversation_title, rc_conversation_time, rc_conversation_content (the latest message's summary,
 * after the sender's name in groups) and rc_unread_count (the unread count, gone at 0).
 */
public class ConversationListFragment extends Fragment {
    private final ConversationAdapter mAdapter = new ConversationAdapter();
    private final RongIMClient.ConversationListObserver mObserver = new RongIMClient.ConversationListObserver() {
        @Override
        public void onChanged() {
            load();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        ListView list = new ListView(context);
        list.setId(RongUtils.resId(context, "id", "rc_conversation_list"));
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(mAdapter.getItem(position));
            }
        });
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.getInstance().addConversationListObserver(mObserver);
        load();
    }

    @Override
    public void onPause() {
        RongIMClient.getInstance().removeConversationListObserver(mObserver);
        super.onPause();
    }

    private void load() {
        // This stub always lists private, group and system conversations; the kit's fragment
        // instead shows the conversation types named in the conversation-list URI it is given.
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                mAdapter.set(conversations == null ? new ArrayList<Conversation>() : conversations);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP, Conversation.ConversationType.SYSTEM);
    }

    private void open(Conversation conversation) {
        RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
                conversation.getTargetId(), title(conversation));
    }

    /** The group's or user's cached name, else the target id. */
    private static String title(Conversation conversation) {
        String name = null;
        if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(conversation.getTargetId());
            name = group == null ? null : group.getName();
        } else {
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
            name = user == null ? null : user.getName();
        }
        return name != null ? name : conversation.getTargetId();
    }

    private static String portrait(Conversation conversation) {
        android.net.Uri uri = null;
        if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(conversation.getTargetId());
            uri = group == null ? null : group.getPortraitUri();
        } else {
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
            uri = user == null ? null : user.getPortraitUri();
        }
        return uri == null ? null : uri.toString();
    }

    /** The provider's summary of the latest message; in groups after the sender's name when its ProviderTag asks. */
    private static CharSequence summary(Context context, Conversation conversation) {
        Message latest = conversation.getLatestMessage();
        IContainerItemProvider.MessageProvider provider = latest == null ? null : MessageProviders.get(latest.getContent());
        if (provider == null) {
            return "";
        }
        @SuppressWarnings("unchecked")
        CharSequence text = provider.getContentSummary(context, latest.getContent());
        SpannableStringBuilder summary = new SpannableStringBuilder();
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (conversation.getConversationType() == Conversation.ConversationType.GROUP && tag.showSummaryWithName()) {
            UserInfo sender = UIMessage.obtain(latest).getUserInfo();
            String name = sender != null && sender.getName() != null ? sender.getName() : latest.getSenderUserId();
            if (name != null) {
                summary.append(name).append(": ");
            }
        }
        return text == null ? summary : summary.append(text);
    }

    private static String time(long time) {
        if (time <= 0) {
            return "";
        }
        return new SimpleDateFormat(DateUtils.isToday(time) ? "HH:mm" : "MM-dd", Locale.getDefault()).format(new Date(time));
    }

    private class ConversationAdapter extends BaseAdapter {
        private List<Conversation> mItems = new ArrayList<Conversation>();

        void set(List<Conversation> items) {
            mItems = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Conversation getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            View row = convertView != null ? convertView : newRow(context);
            final Conversation conversation = mItems.get(position);
            row.setTag(conversation);
            row.setBackgroundColor(conversation.isTop() ? Color.rgb(0xF0, 0xF0, 0xF3) : Color.WHITE);
            ((AsyncImageView) row.findViewById(RongUtils.resId(context, "id", "rc_portrait")))
                    .setAvatar(portrait(conversation), RongUtils.resId(context, "drawable", "rc_default_portrait"));
            ((TextView) row.findViewById(RongUtils.resId(context, "id", "rc_conversation_title"))).setText(title(conversation));
            ((TextView) row.findViewById(RongUtils.resId(context, "id", "rc_conversation_time"))).setText(time(conversation.getSentTime()));
            ((TextView) row.findViewById(RongUtils.resId(context, "id", "rc_conversation_content"))).setText(summary(context, conversation));
            TextView unread = (TextView) row.findViewById(RongUtils.resId(context, "id", "rc_unread_count"));
            int count = conversation.getUnreadMessageCount();
            unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            unread.setText(count > 99 ? "99+" : String.valueOf(count));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(conversation);
                }
            });
            return row;
        }

        private View newRow(Context context) {
            int pad = RongUtils.dip2px(context, 10);
            LinearLayout row = new LinearLayout(context);
            row.setId(RongUtils.resId(context, "id", "rc_conversation_item"));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);

            FrameLayout portraitFrame = new FrameLayout(context);
            int size = RongUtils.dip2px(context, 48);
            AsyncImageView portrait = new AsyncImageView(context);
            portrait.setId(RongUtils.resId(context, "id", "rc_portrait"));
            portraitFrame.addView(portrait, new FrameLayout.LayoutParams(size, size));
            TextView unread = new TextView(context);
            unread.setId(RongUtils.resId(context, "id", "rc_unread_count"));
            unread.setTextColor(Color.WHITE);
            unread.setTextSize(11);
            unread.setGravity(Gravity.CENTER);
            unread.setMinWidth(RongUtils.dip2px(context, 18));
            unread.setPadding(pad / 3, 0, pad / 3, 0);
            GradientDrawable badge = new GradientDrawable();
            badge.setColor(Color.RED);
            badge.setCornerRadius(RongUtils.dip2px(context, 9));
            unread.setBackground(badge);
            portraitFrame.addView(unread, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    RongUtils.dip2px(context, 18), Gravity.TOP | Gravity.END));
            row.addView(portraitFrame, new LinearLayout.LayoutParams(size + pad / 2, size + pad / 2));

            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setPadding(pad, 0, 0, 0);
            LinearLayout top = new LinearLayout(context);
            TextView title = new TextView(context);
            title.setId(RongUtils.resId(context, "id", "rc_conversation_title"));
            title.setTextColor(Color.BLACK);
            title.setTextSize(16);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setSingleLine(true);
            top.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView time = new TextView(context);
            time.setId(RongUtils.resId(context, "id", "rc_conversation_time"));
            time.setTextColor(Color.GRAY);
            time.setTextSize(12);
            top.addView(time);
            column.addView(top);
            TextView content = new TextView(context);
            content.setId(RongUtils.resId(context, "id", "rc_conversation_content"));
            content.setTextColor(Color.DKGRAY);
            content.setTextSize(14);
            content.setSingleLine(true);
            column.addView(content);
            row.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            return row;
        }
    }
}
