/*
 * Reads the chat type and target from the launch URI, works out a title and a background, and adds
 * the kit's conversation fragment once. It optionally registers a screenshot listener, which is
 * released in onDestroy. onResume records the shown chat in App's static fields and runs the
 * outdated-message clearing, while onPause runs burn after reading. The header button asks the IM
 * for the chat's top and do-not-disturb state in two chained calls before building the options
 * dialog, whose items come from this screen and from ChatOptions.
 */
package cn.rongcloud.guoliao.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.Friend;
import cn.rongcloud.guoliao.bean.GroupMemberBean;
import cn.rongcloud.guoliao.server.utils.OperationRong;
import cn.rongcloud.guoliao.ui.activity.chat.ScreenshotListenerUtil;
import cn.rongcloud.guoliao.ui.activity.friend.SelectPicBgActivity;
import cn.rongcloud.guoliao.utils.HistoryMessagesClearUtils;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

/**
 * The chat screen the IM kit opens (rong://cn.rongcloud.guoliao/conversation/<type>?targetId=&title=):
 * hosts the kit's ConversationFragment; its header button ("设置") opens the chat's options. It
 * sends the screenshot notice and runs the message-clearing rules when the chat's settings say so.
 */
public class ConversationActivity extends BaseActivity {
    /**
     * mType and mTargetId come from the launch URI in onCreate and key every IM call and clearing
     * call after it.
     */
    private Conversation.ConversationType mType;
    private String mTargetId;
    /**
     * This is non-null only when the chat's screenshot notice setting was 1 at creation.
     */
    private ScreenshotListenerUtil mScreenshotListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        Uri data = getIntent().getData();
        // The last path segment names the type, so ".../conversation/group" becomes GROUP. A
        // segment that matches no ConversationType makes valueOf throw.
        mType = Conversation.ConversationType.valueOf(data.getLastPathSegment().toUpperCase(Locale.US));
        mTargetId = data.getQueryParameter("targetId");
        String title = data.getQueryParameter("title");
        // A missing or empty title in the URI falls back to the locally cached names.
        if (TextUtils.isEmpty(title)) {
            title = localTitle();
        }
        // the chat background chosen in SelectPicBgActivity
        String background = App.getString(SelectPicBgActivity.backgroundKey(mTargetId), "");
        // An empty value means no background was chosen. If the file can't be decoded,
        // createFromPath gives null, which leaves the content without a background.
        if (!TextUtils.isEmpty(background)) {
            findViewById(R.id.conversation_content).setBackground(Drawable.createFromPath(background));
        }
        setTitle(title);
        mHeadRightText.setText(R.string.conversation_settings);
        mHeadRightText.setVisibility(View.VISIBLE);
        mHeadRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions();
            }
        });
        // After a recreation the fragment manager restores the fragment itself, and adding it
        // again would stack a second conversation fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.conversation_content, new ConversationFragment())
                    .commit();
        }
        if (HistoryMessagesClearUtils.getScreenshotNotifySettings(mTargetId) == 1) {
            mScreenshotListener = new ScreenshotListenerUtil();
            mScreenshotListener.init(this, getContentResolver());
            mScreenshotListener.setScreenshotCallBack(new ScreenshotListenerUtil.IScreenshotCallBack() {
                @Override
                public void onScreenshot(String path) {
                    // The screenshot path is not used; each capture notifies the chat's members.
                    mScreenshotListener.notifyAllMembers(mTargetId);
                }
            });
            mScreenshotListener.register();
        }
    }

    /** The cached friend or group name, else the IM's cached name, else the number. */
    private String localTitle() {
        // Lookup order is the local friend list, the local group list, the IM user cache and then
        // the IM group cache. A target known in none of them shows its raw id.
        Friend friend = App.getFriendList(mTargetId);
        if (friend != null) {
            return friend.getFriendNickName();
        }
        GroupMemberBean group = App.getGroupList(mTargetId);
        if (group != null) {
            return group.getGroupName();
        }
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(mTargetId);
        if (user != null) {
            return user.getName();
        }
        Group imGroup = RongUserInfoManager.getInstance().getGroupInfo(mTargetId);
        return imGroup != null ? imGroup.getName() : mTargetId;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the chat on screen, also when it comes back to the front after another chat
        App.mTargetId = mTargetId;
        App.mTargetTitle = mTitle.getText().toString();
        // This runs every time the chat comes back to the front, not only on creation, so the
        // clearing rules are applied again each time.
        HistoryMessagesClearUtils.clearingOutdatedData(mType, mTargetId, -1);
    }

    /**
     * Burn after reading runs when the chat is left: the kit marks every shown message read, so
     * burning while the chat is open would take each message away as soon as it is shown.
     */
    @Override
    protected void onPause() {
        super.onPause();
        HistoryMessagesClearUtils.burnAfterReading(mType, mTargetId);
    }

    @Override
    protected void onDestroy() {
        if (mScreenshotListener != null) {
            // Released here to match the registration in onCreate, so the listener stops observing
            // the content resolver when the screen goes.
            mScreenshotListener.unregister();
        }
        super.onDestroy();
    }

    /** The chat's options, labelled from the IM's present state of the chat (top, do not disturb). */
    private void showOptions() {
        RongIM.getInstance().getConversation(mType, mTargetId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                // A null conversation counts as not on top.
                final boolean top = conversation != null && conversation.isTop();
                RongIMClient.getInstance().getConversationNotificationStatus(mType, mTargetId,
                        new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                            @Override
                            public void onSuccess(Conversation.ConversationNotificationStatus status) {
                                showOptions(top, status == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
                            }

                            // If either IM lookup fails, the tap shows no dialog.
                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                            }
                        });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    private void showOptions(final boolean top, final boolean quiet) {
        List<String> labels = new ArrayList<String>();
        final List<Runnable> actions = new ArrayList<Runnable>();
        // labels and actions stay index-aligned, because the dialog's item index picks the
        // Runnable. Top is item 0, do-not-disturb is item 1, and ChatOptions' entries follow from
        // 2. For a group, tapping item 4 runs ChatOptions entry 2, which adds members.
        labels.add(top ? "取消置顶" : "置顶聊天");
        actions.add(new Runnable() {
            @Override
            public void run() {
                // Each toggle sends the opposite of the state that was read when the dialog was
                // built.
                OperationRong.setConversationTop(ConversationActivity.this, mType, mTargetId, !top);
            }
        });
        labels.add(quiet ? "取消免打扰" : "消息免打扰");
        actions.add(new Runnable() {
            @Override
            public void run() {
                OperationRong.setConverstionNotif(ConversationActivity.this, mType, mTargetId, !quiet);
            }
        });
        // the chat's settings screens (group management, members, message management)
        ChatOptions.add(this, mType, mTargetId, labels, actions);
        new AlertDialog.Builder(ConversationActivity.this)
                .setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        actions.get(which).run();
                    }
                })
                .show();
    }
}
