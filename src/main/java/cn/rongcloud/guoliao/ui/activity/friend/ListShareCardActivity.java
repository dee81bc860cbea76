/*
 * Lets the user pick a private or group conversation to send a contact card to, and then opens
 * that chat. The card's user id, name and avatar come from Intent extras. The sender's number
 * comes from App storage and the sender's nickname from the "config" preferences. initView builds
 * the list adapter before initData fetches conversations, because the fetch callback refreshes
 * that adapter. Rows and click targets get display names from getFriendInfo and getGroupInfo,
 * which fall back to the target id or a default group name when nothing is stored locally.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.Friend;
import cn.rongcloud.guoliao.bean.GroupMemberBean;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.utils.Config;
import cn.rongcloud.guoliao.utils.GsonUtils;
import cn.rongcloud.guoliao.utils.SavePicUtils;

import com.fingerth.commonadapter.baseadapter.CommonAdapter;
import com.fingerth.commonadapter.baseadapter.ViewHolder;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.contactcard.message.ContactMessage;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ListShareCardActivity extends BaseActivity {
    private List<Conversation> conversationsList = new ArrayList<>();
    private CommonAdapter commonAdapter;
    private ListView mRcList;
    /**
     * Extras describing the contact being shared; each is null if the launching Intent leaves it
     * out.
     */
    private String userId, username, avater;
    /**
     * Read for the sender's "loginnickname", both in the card and in the push title.
     */
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_add_members_share);
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        username = intent.getStringExtra("username");
        avater = intent.getStringExtra("avater");
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        setTitle("选择会话");
        // initView must run first: initData's callback calls setRefresh on the adapter that
        // initView creates.
        initView();
        initData();
    }

    private void initData() {
        // Only private and group conversations are requested, which is why the row and click code
        // treat every non-private entry as a group.
        Conversation.ConversationType[] types = {Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP};
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                // Item clicks index into this field, so it is replaced with the same list the
                // adapter is refreshed with. If the fetch fails, the list stays as the initial
                // empty ArrayList.
                conversationsList = conversations;
                commonAdapter.setRefresh(conversationsList);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        }, types);
    }

    private void initView() {
        mRcList = findViewById(R.id.rc_list);
        // The adapter starts with the empty initial list and is filled later by initData.
        commonAdapter = new CommonAdapter<Conversation>(this, conversationsList, R.layout.contacts_item) {
            @Override
            public void convert(ViewHolder holder, Conversation conversation) {
                CircleImageView avatar = holder.getView(R.id.iv_avatar);
                if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                    UserInfo friendInfo = getFriendInfo(conversation.getTargetId());
                    if (friendInfo != null) {
                        holder.setText(R.id.friendname, friendInfo.getName());
                        Uri portraitUri = friendInfo.getPortraitUri();
                        ImageLoader.getInstance().displayImage(SavePicUtils.getImageUrl(portraitUri != null && portraitUri.getPath() != null ? portraitUri.getPath() : ""), avatar, App.getOptions());
                    } else {
                        holder.setText(R.id.friendname, conversation.getTargetId());
                        ImageLoader.getInstance().displayImage("", avatar, App.getOptions());
                    }

                } else {
                    Group groupInfo = getGroupInfo(conversation.getTargetId());
                    if (groupInfo != null) {
                        holder.setText(R.id.friendname, groupInfo.getName());
                        // Groups take the same path-only route as private rows, but use the group
                        // image options.
                        if (groupInfo.getPortraitUri() != null && groupInfo.getPortraitUri().getPath() != null) {
                            ImageLoader.getInstance().displayImage(SavePicUtils.getImageUrl(groupInfo.getPortraitUri().getPath()), avatar, App.getOptionsGroup());
                        } else {
                            ImageLoader.getInstance().displayImage(SavePicUtils.getImageUrl(""), avatar, App.getOptionsGroup());
                        }
                    } else {
                        holder.setText(R.id.friendname, conversation.getTargetId());
                        ImageLoader.getInstance().displayImage("", avatar, App.getOptionsGroup());
                    }
                }
            }
        };
        mRcList.setAdapter(commonAdapter);

        mRcList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes conversationsList, which matches the adapter only after
                // initData has replaced it.
                Conversation.ConversationType conversationType = conversationsList.get(position).getConversationType();
                String targetId = conversationsList.get(position).getTargetId();
                // The card carries the shared contact's id, name and avatar, the sender's number
                // and nickname, and an empty final argument.
                ContactMessage contactMessage = ContactMessage.obtain(userId, username, avater, App.getString(Config.userNo, ""), sp.getString("loginnickname", ""), "");
                // The send is asynchronous and its result is ignored; the chat below opens without
                // waiting for it.
                sendShareMessage(conversationType, targetId, contactMessage);
                if (conversationType == Conversation.ConversationType.PRIVATE) {
                    UserInfo friendInfo = getFriendInfo(targetId);
                    if (friendInfo != null) {
                        // The chat title is the name from getFriendInfo, or the raw target id as a
                        // fallback.
                        RongIM.getInstance().startPrivateChat(ListShareCardActivity.this, targetId, friendInfo.getName());
                    } else {
                        RongIM.getInstance().startPrivateChat(ListShareCardActivity.this, targetId, targetId);
                    }

                } else {
                    Group groupInfo = getGroupInfo(targetId);
                    if (groupInfo != null) {
                        RongIM.getInstance().startGroupChat(ListShareCardActivity.this, targetId, groupInfo.getName());
                    } else {
                        RongIM.getInstance().startGroupChat(ListShareCardActivity.this, targetId, targetId);
                    }
                }
            }
        });
    }

    /**
     * 分享联系人卡片。
     */
    private void sendShareMessage(Conversation.ConversationType conversationType, String targetId, MessageContent messageContent) {
        // rc_recommend_clause_to_me is formatted with the sender's nickname and the shared
        // contact's name. The result is passed as the push content, with null push data.
        String title = String.format(getResources().getString(R.string.rc_recommend_clause_to_me),
                sp.getString("loginnickname", ""), username);
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, messageContent), title, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * Looks up a display name and portrait in a set order. The id "10001" has its own stored name
     * and picture. Otherwise the in-memory friend list is tried, then a JSON copy stored under
     * "friend_" plus the id. Failing both, the id itself becomes the name with no portrait. For
     * example, an id "abc" missing from the list with no "friend_abc" entry gives UserInfo("abc",
     * "abc", null).
     */
    private UserInfo getFriendInfo(String targetId) {
        if (targetId.equals("10001")) {

            // The name is read from the App string "10001", defaulting to "尤信小助手". The portrait is
            // null when "10001_pic" is empty and otherwise goes through getImageUrl.
            return new UserInfo(targetId, App.getString("10001", "尤信小助手"), TextUtils.isEmpty(App.getString("10001_pic", "")) ? null : Uri.parse(SavePicUtils.getImageUrl(App.getString("10001_pic", ""))));
        } else {
            Friend friendInfo = App.getFriendList(targetId);
            if (friendInfo == null) {
                if (TextUtils.isEmpty(App.getString("friend_" + targetId, ""))) {
                    NLog.i("XHX", "XHX本地不存在记录");
                    return new UserInfo(targetId, targetId, null);
                }
                // The stored JSON is parsed into a Friend; if parsing yields null, the id-only
                // fallback below is used.
                Friend storedFriend = GsonUtils.getObjFromJSON(App.getString("friend_" + targetId, ""), Friend.class);
                NLog.i("XHX", "XHX本地不存在记录zzzzz:" + new Gson().toJson(storedFriend));
                if (storedFriend == null) {
                    NLog.i("XHX", "XHX本地不存在记录11");
                    return new UserInfo(targetId, targetId, null);
                } else {
                    // Here an empty avatar gives Uri.parse("") instead of null, so callers get a
                    // non-null Uri with nothing to load.
                    UserInfo userInfo = new UserInfo(targetId, storedFriend.getFriendNickName(), TextUtils.isEmpty(storedFriend.getFriendAvatar()) ? Uri.parse("") : Uri.parse(SavePicUtils.getImageUrl(storedFriend.getFriendAvatar())));
                    NLog.i("XHX", "XHX本地不存在记录222:" + new Gson().toJson(userInfo));
                    return userInfo;
                }
            }
            // A friend-list hit uses the stored nickname, and its avatar goes through getImageUrl;
            // an empty avatar gives a null portrait.
            return new UserInfo(targetId, friendInfo.getFriendNickName(), TextUtils.isEmpty(friendInfo.getFriendAvatar()) ? null : Uri.parse(SavePicUtils.getImageUrl(friendInfo.getFriendAvatar())));
        }
    }

    /**
     * Always returns a Group. An unknown id gets the qunliao_txt string as its name and a null
     * portrait, while a known group gets its stored name and its avatar string as a Uri, with no
     * getImageUrl applied here.
     */
    private Group getGroupInfo(String targetId) {
        GroupMemberBean groupMemberBean = App.getGroupList(targetId);
        if (groupMemberBean == null) {
            return new Group(targetId, getString(R.string.qunliao_txt), null);
        } else {
            return new Group(targetId, groupMemberBean.getGroupName(), Uri.parse(TextUtils.isEmpty(groupMemberBean.getGroupAvatar()) ? "" : groupMemberBean.getGroupAvatar()));
        }
    }
}
