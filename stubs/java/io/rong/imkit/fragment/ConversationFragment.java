// Stand-in for io.rong.imkit.fragment.ConversationFragment of the IM UI kit: one conversation's messages,
// each drawn by the provider for its content class, above the input area (RongExtension). The
// conversation comes from the host activity's intent data:
// rong://<package>/conversation/<private|group|system>?targetId=…&title=…
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.MessageProviders;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/**
 * Views (ids in stubs/res): rc_message_list (ListView; adapter items are UIMessages, oldest first). Each
 * row (rc_message_item, tagged with its UIMessage) holds the provider's view in rc_message_content (click
 * / long click: the app's listeners, then the provider) and, unless centred or showPortrait=false, the
 * sender's portrait rc_portrait (click: onUserPortraitClick) and, for others' group messages, the name
 * rc_sender_name. Below: the RongExtension (rc_extension).
 */
public class ConversationFragment extends Fragment {
    /**
     * This stub shows at most the latest LOAD_COUNT messages and reloads them all on every
     * conversation change. The kit's ConversationFragment instead loads older history in pages as
     * the user scrolls up.
     */
    private static final int LOAD_COUNT = 200;
    private Conversation.ConversationType mType;
    private String mTargetId;
    private RongExtension mExtension;
    private final MessageAdapter mAdapter = new MessageAdapter();
    private final RongIMClient.ConversationListObserver mObserver = new RongIMClient.ConversationListObserver() {
        @Override
        public void onChanged() {
            load();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Uri uri = getActivity().getIntent().getData();
        mType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        mTargetId = uri.getQueryParameter("targetId");

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        ListView list = new ListView(context);
        list.setId(RongUtils.resId(context, "id", "rc_message_list"));
        list.setDivider(null);
        list.setStackFromBottom(true);
        list.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        list.setAdapter(mAdapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        mExtension = new RongExtension(context, this, mType, mTargetId);
        root.addView(mExtension, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onAttachedToExtension(mExtension);
        }
        return root;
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

    @Override
    public void onDestroyView() {
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onDetachedFromExtension();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mExtension != null) {
            mExtension.onActivityResult(requestCode, resultCode, data);
        }
    }

    public RongExtension getRongExtension() {
        return mExtension;
    }

    /** Shows the latest messages and marks received ones read. */
    private void load() {
        RongIMClient.getInstance().getLatestMessages(mType, mTargetId, LOAD_COUNT, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                List<UIMessage> shown = new ArrayList<UIMessage>();
                boolean unread = false;
                for (Message m : messages) {
                    IContainerItemProvider.MessageProvider provider = MessageProviders.get(m.getContent());
                    // This stub leaves out a message whose content has no registered provider,
                    // while the kit draws such a message with its unknown-message provider.
                    if (provider != null && !tag(provider).hide()) {
                        shown.add(UIMessage.obtain(m));
                    }
                    unread |= m.getMessageDirection() == Message.MessageDirection.RECEIVE
                            && m.getReceivedStatus() != null && !m.getReceivedStatus().isRead();
                }
                Collections.sort(shown, (a, b) -> a.getMessageId() - b.getMessageId());
                mAdapter.set(shown);
                if (unread) {
                    RongIMClient.getInstance().clearMessagesUnreadStatus(mType, mTargetId, null);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    private static ProviderTag tag(IContainerItemProvider.MessageProvider provider) {
        return provider.getClass().getAnnotation(ProviderTag.class);
    }

    @SuppressWarnings("unchecked")
    private void onContentClick(View view, int position, UIMessage message, IContainerItemProvider.MessageProvider provider) {
        RongContext kit = RongContext.getInstance();
        RongIM.ConversationClickListener click = kit == null ? null : kit.getConversationClickListener();
        RongIM.ConversationBehaviorListener behavior = kit == null ? null : kit.getConversationBehaviorListener();
        if (click != null && click.onMessageClick(getActivity(), view, message.getMessage())) {
            return;
        }
        if (behavior != null && behavior.onMessageClick(getActivity(), view, message.getMessage())) {
            return;
        }
        provider.onItemClick(view, position, message.getContent(), message);
    }

    @SuppressWarnings("unchecked")
    private void onContentLongClick(View view, int position, UIMessage message, IContainerItemProvider.MessageProvider provider) {
        RongContext kit = RongContext.getInstance();
        RongIM.ConversationClickListener click = kit == null ? null : kit.getConversationClickListener();
        RongIM.ConversationBehaviorListener behavior = kit == null ? null : kit.getConversationBehaviorListener();
        if (click != null && click.onMessageLongClick(getActivity(), view, message.getMessage())) {
            return;
        }
        if (behavior != null && behavior.onMessageLongClick(getActivity(), view, message.getMessage())) {
            return;
        }
        provider.onItemLongClick(view, position, message.getContent(), message);
    }

    private void onPortraitClick(UIMessage message) {
        UserInfo user = message.getUserInfo();
        if (user == null) {
            user = new UserInfo(message.getSenderUserId(), message.getSenderUserId(), null);
        }
        RongContext kit = RongContext.getInstance();
        RongIM.ConversationClickListener click = kit == null ? null : kit.getConversationClickListener();
        RongIM.ConversationBehaviorListener behavior = kit == null ? null : kit.getConversationBehaviorListener();
        if (click != null && click.onUserPortraitClick(getActivity(), mType, user, mTargetId)) {
            return;
        }
        if (behavior != null) {
            behavior.onUserPortraitClick(getActivity(), mType, user);
        }
    }

    /** One row: the provider's view, with portrait and name when its ProviderTag asks for them. */
    private static final class Row {
        final IContainerItemProvider.MessageProvider provider;
        final int kind;
        final View root;
        final FrameLayout content;
        final View providerView;
        AsyncImageView portrait;
        TextView name;

        Row(Context c, IContainerItemProvider.MessageProvider provider, int kind) {
            this.provider = provider;
            this.kind = kind;
            LinearLayout row = new LinearLayout(c);
            row.setId(RongUtils.resId(c, "id", "rc_message_item"));
            int pad = RongUtils.dip2px(c, 8);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            content = new FrameLayout(c);
            content.setId(RongUtils.resId(c, "id", "rc_message_content"));
            providerView = provider.newView(c, content);
            if (providerView.getLayoutParams() == null) {
                content.addView(providerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
            } else {
                content.addView(providerView);
            }
            if (kind == CENTER) {
                row.setGravity(Gravity.CENTER_HORIZONTAL);
                row.addView(content);
                root = row;
                return;
            }
            LinearLayout column = new LinearLayout(c);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setPadding(pad, 0, pad, 0);
            if (kind == RECEIVE) {
                name = new TextView(c);
                name.setId(RongUtils.resId(c, "id", "rc_sender_name"));
                name.setTextColor(Color.GRAY);
                name.setTextSize(12);
                column.addView(name);
            }
            column.setGravity(kind == SEND ? Gravity.END : Gravity.START);
            column.addView(content);
            if (tag(provider).showPortrait()) {
                portrait = new AsyncImageView(c);
                portrait.setId(RongUtils.resId(c, "id", "rc_portrait"));
            }
            int size = RongUtils.dip2px(c, 40);
            row.setGravity(kind == SEND ? Gravity.END : Gravity.START);
            if (kind == RECEIVE && portrait != null) {
                row.addView(portrait, new LinearLayout.LayoutParams(size, size));
            }
            row.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            if (kind == SEND && portrait != null) {
                row.addView(portrait, new LinearLayout.LayoutParams(size, size));
            }
            root = row;
        }
    }

    private static final int CENTER = 0;
    private static final int SEND = 1;
    private static final int RECEIVE = 2;

    private class MessageAdapter extends BaseAdapter {
        private List<UIMessage> mItems = new ArrayList<UIMessage>();

        void set(List<UIMessage> items) {
            mItems = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public UIMessage getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final UIMessage message = mItems.get(position);
            final IContainerItemProvider.MessageProvider provider = MessageProviders.get(message.getContent());
            int kind = tag(provider).centerInHorizontal() ? CENTER
                    : message.getMessageDirection() == Message.MessageDirection.SEND ? SEND : RECEIVE;
            Row row = convertView == null ? null
                    : (Row) convertView.getTag(RongUtils.resId(parent.getContext(), "id", "rc_message_item"));
            if (row == null || row.provider != provider || row.kind != kind) {
                row = new Row(parent.getContext(), provider, kind);
                row.root.setTag(RongUtils.resId(parent.getContext(), "id", "rc_message_item"), row);
            }
            row.root.setTag(message);
            provider.bindView(row.providerView, position, message);
            final View providerView = row.providerView;
            row.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onContentClick(providerView, position, message, provider);
                }
            });
            row.content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onContentLongClick(providerView, position, message, provider);
                    return true;
                }
            });
            UserInfo user = message.getUserInfo();
            if (row.portrait != null) {
                row.portrait.setAvatar(user == null || user.getPortraitUri() == null ? null : user.getPortraitUri().toString(),
                        RongUtils.resId(parent.getContext(), "drawable", "rc_default_portrait"));
                row.portrait.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPortraitClick(message);
                    }
                });
            }
            if (row.name != null) {
                row.name.setVisibility(mType == Conversation.ConversationType.GROUP ? View.VISIBLE : View.GONE);
                row.name.setText(user != null && user.getName() != null ? user.getName() : message.getSenderUserId());
            }
            return row.root;
        }
    }
}
