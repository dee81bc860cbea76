/*
 * Searches the messages of one conversation. The list starts with the messages passed in by the
 * caller, and each later edit of the search box runs a fresh search of that conversation through
 * RongIMClient. search and show share the messages list that backs the adapter, so show replaces
 * its contents in place and notifies the adapter rather than building a new one. Tapping any row
 * opens the conversation itself, not the tapped message.
 */
package cn.rongcloud.guoliao.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.model.SealSearchConversationResult;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

/**
 * Searches the messages of one conversation ("searchConversationResult"), starting from the
 * "filterString" text and the "filterMessages" found so far; a found message opens the chat.
 */
public class SealSearchChattingDetailActivity extends BaseActivity {
    /**
     * Backing store of the adapter; onCreate fills it before the adapter exists, and show changes
     * it only just before notifying.
     */
    private final List<Message> messages = new ArrayList<Message>();
    private SealSearchConversationResult result;
    private ArrayAdapter<Message> adapter;
    private TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chatting_detail);
        // The result must be present, because its title and conversation are used without a null
        // check here, in every search and on every tap.
        result = getIntent().getParcelableExtra("searchConversationResult");
        setTitle(result.getTitle());
        List<Message> filtered = getIntent().getParcelableArrayListExtra("filterMessages");
        if (filtered != null) {
            messages.addAll(filtered);
        }
        empty = findViewById(R.id.search_empty);
        ListView list = findViewById(R.id.search_list);
        // Built on simple_list_item_2 with text1 as the text field, after which getView overwrites
        // both lines with the sender's name and the message text.
        adapter = new ArrayAdapter<Message>(this, android.R.layout.simple_list_item_2, android.R.id.text1, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Message message = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(senderName(message));
                ((TextView) row.findViewById(android.R.id.text2)).setText(text(message));
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation conversation = result.getConversation();
                RongIM.getInstance().startConversation(SealSearchChattingDetailActivity.this,
                        conversation.getConversationType(), conversation.getTargetId(), result.getTitle());
            }
        });
        EditText search = findViewById(R.id.search_edit);
        // The initial text is set before the watcher is added, so it starts no search; the passed
        // messages stay shown until the first edit.
        search.setText(getIntent().getStringExtra("filterString"));
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
    }

    /**
     * An empty or blank keyword clears the list and keeps the empty view hidden; otherwise the IM
     * library is asked for matches in this conversation, and the callback shows them.
     */
    private void search(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            show(new ArrayList<Message>(), false);
            return;
        }
        Conversation conversation = result.getConversation();
        RongIMClient.getInstance().searchMessages(conversation.getConversationType(), conversation.getTargetId(),
                keyword, 100, 0, new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> found) {
                        show(found, true);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        show(new ArrayList<Message>(), true);
                    }
                });
    }

    /**
     * The empty view appears only after a real search found nothing; a cleared keyword (searched
     * false) hides it even though the list is empty.
     */
    private void show(List<Message> found, boolean searched) {
        messages.clear();
        messages.addAll(found);
        adapter.notifyDataSetChanged();
        empty.setVisibility(searched && found.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The sender's name: the IM's cached name, else the user's own name or the chat's title. */
    private String senderName(Message message) {
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
        if (user != null) {
            return user.getName();
        }
        // Outgoing messages fall back to the "loginnickname" saved in "config"; incoming ones fall
        // back to the conversation's title.
        return message.getMessageDirection() == Message.MessageDirection.SEND
                ? getSharedPreferences("config", Context.MODE_PRIVATE).getString("loginnickname", "")
                : result.getTitle();
    }

    /**
     * Gives the second line: a TextMessage's body or a RichContentMessage's title, and an empty
     * line for any other content type.
     */
    private static String text(Message message) {
        if (message.getContent() instanceof TextMessage) {
            return ((TextMessage) message.getContent()).getContent();
        }
        if (message.getContent() instanceof RichContentMessage) {
            return ((RichContentMessage) message.getContent()).getTitle();
        }
        return "";
    }
}
