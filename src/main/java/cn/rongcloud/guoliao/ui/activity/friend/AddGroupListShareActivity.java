/*
 * Receives text shared in from another app and lets the user pick a private or group conversation
 * to send it to, either as a plain text message or as a rich link card. onCreate reads the intent:
 * clip data may supply a title, and EXTRA_TEXT either starts a link preview whose callback fills
 * the card fields, or is kept as plain text. initView builds the list and its click handler before
 * initData loads conversations asynchronously and drops group conversations missing from the app's
 * group list. Tapping a row builds the message from the shared fields, and sendShareMessage sends
 * it and then offers to open that chat.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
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
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.ui.dialog.PromptPopupDialog;
import cn.rongcloud.guoliao.ui.widget.linkpreview.LinkPreviewCallback;
import cn.rongcloud.guoliao.ui.widget.linkpreview.SourceContent;
import cn.rongcloud.guoliao.ui.widget.linkpreview.TextCrawler;
import cn.rongcloud.guoliao.utils.GsonUtils;
import cn.rongcloud.guoliao.utils.SavePicUtils;

import com.fingerth.commonadapter.baseadapter.CommonAdapter;
import com.fingerth.commonadapter.baseadapter.ViewHolder;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class AddGroupListShareActivity extends BaseActivity {

    private ListView mRcList;
    private CommonAdapter commonAdapter;
    private List<Conversation> conversationsList = new ArrayList<>();

    /**
     * Title taken from the clip data text; at click time a non-empty EXTRA_TITLE replaces it, and
     * when it is empty the crawled titleString is used instead.
     */
    private String mTitle;
    private boolean mIsPlainNormalText;
    /**
     * For plain text this holds the shared text itself; for links, this and the four fields below
     * are filled only once the preview callback's onPos runs, and stay null until then.
     */
    private String description;
    private String imageString;
    private String fromString;
    private String titleString;
    private String finalUri;

    /**
     * Link preview hooks: onPre shows the loading dialog, and onPos copies the crawled page data
     * into the card fields and dismisses the dialog, even when no content came back.
     */
    private LinkPreviewCallback callback = new LinkPreviewCallback() {
        @Override
        public void onPre() {
            NLog.e("share", "onPre");
            LoadDialog.show(mContext);
        }

        @Override
        public void onPos(SourceContent sourceContent, boolean b) {
            if (sourceContent != null) {
                NLog.e("share", sourceContent.getImages().size());
                NLog.e("share", sourceContent.getCannonicalUrl());
                NLog.e("share", sourceContent.getDescription());
                NLog.e("share", sourceContent.getFinalUrl());
                NLog.e("share", sourceContent.getTitle());
                // Only the first crawled image is used; with no images imageString keeps its
                // previous value, null on first use.
                if (sourceContent.getImages().size() > 0) {
                    imageString = sourceContent.getImages().get(0);
                }
                fromString = sourceContent.getCannonicalUrl();
                description = sourceContent.getDescription();
                titleString = sourceContent.getTitle();
                finalUri = sourceContent.getFinalUrl();
            }
            LoadDialog.dismiss(mContext);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_add_members_share);
        if (getIntent() != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    String data = getIntent().getClipData() != null ? getIntent().getClipData().toString() : null;
                    if (data != null) {
                        if (data.contains("file://")) {
                            NToast.shortToast(mContext, mContext.getString(R.string.not_support_now));
                            finish();
                            return;
                        }
                        String text = null;
                        // The title is the text between the first "T:" and the first "http",
                        // trimmed; it is only taken when "http" comes after "T:", otherwise mTitle
                        // stays null.
                        int i = data.indexOf("T:");
                        int j = data.indexOf("http");
                        if (j > i) {
                            text = data.substring(i, j).trim();
                        }
                        // substring(3) drops the first three characters, for example "T: Page"
                        // becomes "Page"; the length check keeps at least one character.
                        if (text != null && text.length() > 3) {
                            mTitle = text.substring(3, text.length());
                        }
                    }
                }

                // EXTRA_TEXT is required when extras exist; without it the activity shows a toast
                // and closes.
                if (getIntent().getExtras() != null) {
                    String text = (String) getIntent().getExtras().get(Intent.EXTRA_TEXT);
                    if (text == null) {
                        NToast.shortToast(mContext, mContext.getString(R.string.not_support_now));
                        finish();
                        return;
                    }
                    // The lower-cased scheme check picks the path: a link goes to the crawler, and
                    // anything else is sent as plain text.
                    if (text.toLowerCase().contains("http://") || text.toLowerCase().contains("https://")) {
                        TextCrawler textCrawler = new TextCrawler();
                        textCrawler.makePreview(callback, text);
                    } else {
                        mIsPlainNormalText = true;
                        description = text;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                return;
            }
        }

        setTitle("选择会话");
        NLog.i("XHX", "接收到的参数：" + getIntent().getClipData());
        // initView must run before initData, because the conversation callback calls
        // commonAdapter.setRefresh and would fail on a null adapter.
        initView();
        initData();
    }


    /**
     * Fetches PRIVATE and GROUP conversations, so the adapter's else branch and the send path only
     * ever see these two types.
     */
    private void initData() {
        Conversation.ConversationType[] conversationType = {Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP};
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                // A null result becomes an empty list, so the adapter is still refreshed and shows
                // nothing.
                if (conversations == null) {
                    conversations = new ArrayList<>();
                } else {
                    // When the app's group list is null, no filtering happens and every group
                    // conversation is kept.
                    List<GroupMemberBean> list = App.getAllGroupList();
                    if (list != null) {
                        // Group conversations whose target id matches no GroupMemberBean groupNo
                        // are removed in place.
                        for (int i = 0; i < conversations.size(); i++) {
                            Conversation conversation = conversations.get(i);
                            if (conversation != null) {
                                if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
                                    NLog.d("A", "GroupId:" + conversation.getTargetId());
                                    boolean isFind = false;
                                    for (int k = 0; k < list.size(); k++) {
                                        GroupMemberBean groupMemberBean = list.get(k);
                                        if (groupMemberBean != null) {
                                            if (groupMemberBean.getGroupNo() != null) {
                                                if (groupMemberBean.getGroupNo().equals(conversation.getTargetId())) {
                                                    isFind = true;
                                                    break;
                                                }
                                            }
                                        }

                                    }
                                    if (!isFind) {
                                        NLog.d("A", "No Found GroupId:" + conversation.getTargetId());
                                        // After a removal the next item shifts down into index i,
                                        // so i-- makes the loop's i++ visit it. For example,
                                        // removing index 2 moves the old index 3 to 2, and i goes
                                        // 2 → 1 → 2.
                                        conversations.remove(i);
                                        i--;
                                    }
                                }
                            }

                        }
                    }
                }
                // The field is replaced with the filtered list, which the click handler indexes,
                // so row positions line up with what the adapter shows.
                conversationsList = conversations;
                commonAdapter.setRefresh(conversationsList);
            }

            // On error nothing is updated and the list stays as it was, normally empty.
            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }
        }, conversationType);
    }

    private void initView() {

        mRcList = findViewById(R.id.rc_list);
        // Each row shows a name and avatar from the app's friend or group cache; when the cache
        // has no entry, the target id is shown as the name and an empty image URI is passed.
        commonAdapter = new CommonAdapter<Conversation>(this, conversationsList, R.layout.contacts_item) {
            @Override
            public void convert(ViewHolder helper, final Conversation item) {
                CircleImageView mContactIcon = (CircleImageView) helper.getView(R.id.iv_avatar);
                if (item.getConversationType() == Conversation.ConversationType.PRIVATE) {
                    Friend friend = App.getFriendList(item.getTargetId());
                    if (friend != null) {
                        helper.setText(R.id.friendname, friend.getFriendNickName());
                        ImageLoader.getInstance().displayImage(SavePicUtils.getImageUrl(friend.getFriendAvatar()), mContactIcon, App.getOptions());
                    } else {
                        helper.setText(R.id.friendname, item.getTargetId());
                        ImageLoader.getInstance().displayImage("", mContactIcon, App.getOptions());
                    }
                } else {
                    // Any non-private row is treated as a group, which matches the two types
                    // requested in initData.
                    GroupMemberBean groupMemberBean = App.getGroupList(item.getTargetId());
                    if (groupMemberBean != null) {
                        helper.setText(R.id.friendname, groupMemberBean.getGroupName());
                        ImageLoader.getInstance().displayImage(SavePicUtils.getImageUrl(groupMemberBean.getGroupAvatar()), mContactIcon, App.getOptionsGroup());
                    } else {
                        helper.setText(R.id.friendname, item.getTargetId());
                        ImageLoader.getInstance().displayImage("", mContactIcon, App.getOptionsGroup());
                    }
                }
            }
        };
        mRcList.setAdapter(commonAdapter);
        mRcList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes conversationsList, the same list last handed to the
                // adapter.
                Conversation.ConversationType conversationType = conversationsList.get(position).getConversationType();
                String targetId = conversationsList.get(position).getTargetId();
                if (mIsPlainNormalText) {
                    sendShareMessage(conversationType, targetId, TextMessage.obtain(description));
                } else {
                    String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
                    if (!TextUtils.isEmpty(title)) {
                        mTitle = title;
                    }
                    RichContentMessage message;
                    if (TextUtils.isEmpty(mTitle)) {
                        // Card fields: the title comes from the crawl when no explicit title
                        // exists, the body falls back to the final URL when the description is
                        // empty, and the image and link come from the crawl.
                        message = RichContentMessage.obtain(titleString, TextUtils.isEmpty(description) ? finalUri : description, imageString, finalUri);
                    } else {
                        message = RichContentMessage.obtain(mTitle, TextUtils.isEmpty(description) ? finalUri : description, imageString, finalUri);
                    }
                    sendShareMessage(conversationType, targetId, message);
                }
            }
        });
    }


    /**
     * Sends the content with no push content or push data. On failure it dismisses the loading
     * dialog and shows a toast. On success it shows a prompt whose positive button opens the
     * target chat and whose negative button closes the activity.
     */
    private void sendShareMessage(final Conversation.ConversationType conversationType, final String targetId, MessageContent content) {
        // 开始发送分享信息.
        RongIM.getInstance().sendMessage(conversationType, targetId, content, null, null,
                new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                        NLog.e("share", errorCode.getValue());
                        LoadDialog.dismiss(mContext);
                        NToast.shortToast(mContext, mContext.getString(R.string.share_error));
                    }

                    @Override
                    public void onSuccess(Integer integer) {
                        LoadDialog.dismiss(mContext);
                        PromptPopupDialog.newInstance(mContext, "图文信息分享成功").setLayoutRes(R.layout.rc_dialog_popup_prompt_warning1)
                                .setPromptButtonClickedListener(new PromptPopupDialog.OnPromptButtonClickedListener() {
                                    @Override
                                    public void onPositiveButtonClicked() {
                                        // The chat is opened with a display name resolved by
                                        // getFriendInfo or getGroupInfo, falling back to the raw
                                        // target id when they return null.
                                        if (RongIM.getInstance() != null) {
                                            if (conversationType == Conversation.ConversationType.PRIVATE) {
                                                UserInfo userInfo = getFriendInfo(targetId);
                                                RongIM.getInstance().startPrivateChat(AddGroupListShareActivity.this, targetId, userInfo == null ? targetId : userInfo.getName());
                                            } else {
                                                Group group = getGroupInfo(targetId);
                                                RongIM.getInstance().startGroupChat(AddGroupListShareActivity.this, targetId, group == null ? targetId : group.getName());
                                            }
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onNegativeButtonClicked() {
                                        finish();
                                    }
                                }).show();
                    }
                });
    }

    /**
     * Resolves a display identity in order: the special id "10001" from stored app strings, then
     * the in-memory friend cache, then a Friend JSON stored under "friend_" + id, and finally the
     * id itself as the name with no portrait.
     */
    private UserInfo getFriendInfo(String id) {

        if (id.equals("10001")) {
            return new UserInfo(id, App.getString("10001", "尤信小助手"), TextUtils.isEmpty(App.getString("10001_pic", "")) ? null : Uri.parse(SavePicUtils.getImageUrl(App.getString("10001_pic", ""))));
        }
        Friend friend = App.getFriendList(id);
        if (friend != null) {
            return new UserInfo(id, friend.getFriendNickName(), TextUtils.isEmpty(friend.getFriendAvatar()) ? null : Uri.parse(SavePicUtils.getImageUrl(friend.getFriendAvatar())));
        } else {
            if (TextUtils.isEmpty(App.getString("friend_" + id, ""))) {
                NLog.i("XHX", "XHX本地不存在记录");
                return new UserInfo(id, id, null);
            } else {
                // When the stored JSON does not parse into a Friend, the id-only UserInfo below is
                // returned.
                Friend storedFriend = GsonUtils.getObjFromJSON(App.getString("friend_" + id, ""), Friend.class);
                NLog.i("XHX", "XHX本地不存在记录zzzzz:" + new Gson().toJson(storedFriend));
                if (storedFriend == null) {
                    NLog.i("XHX", "XHX本地不存在记录11");
                    return new UserInfo(id, id, null);
                } else {
                    // Unlike the branches above, an empty stored avatar yields Uri.parse("")
                    // rather than null; the caller only reads getName.
                    UserInfo userInfo = new UserInfo(id, storedFriend.getFriendNickName(), TextUtils.isEmpty(storedFriend.getFriendAvatar()) ? Uri.parse("") : Uri.parse(SavePicUtils.getImageUrl(storedFriend.getFriendAvatar())));
                    NLog.i("XHX", "XHX本地不存在记录222:" + new Gson().toJson(userInfo));
                    return userInfo;
                }
            }
        }
    }

    /**
     * Builds a Group from the cached GroupMemberBean, with an empty avatar parsed as an empty Uri;
     * without a cache entry, the name comes from the qunliao_txt string resource and the portrait
     * is null.
     */
    private Group getGroupInfo(String id) {
        GroupMemberBean groupMemberBean = App.getGroupList(id);
        if (groupMemberBean != null) {
            return new Group(id, groupMemberBean.getGroupName(), Uri.parse(TextUtils.isEmpty(groupMemberBean.getGroupAvatar()) ? "" : groupMemberBean.getGroupAvatar()));
        } else {
            return new Group(id, getString(R.string.qunliao_txt), null);
        }
    }
}
