/*
 * Appends labels and matching Runnables to the caller's two parallel lists, so the item index
 * picked in the caller's dialog finds its action. A group entry first fetches the group's basics.
 * The notice, QR card, name and nickname entries turn those basics into a screen Intent, while
 * adding, removing and renaming a member fetch the member list too. A server answer counts as
 * success only with code "000000" and data present; anything else, and any request error, ends in
 * a toast with the message.
 */
package cn.rongcloud.guoliao.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.guoliao.bean.GroupMemberBean;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.GetGroupMemberReponse;
import cn.rongcloud.guoliao.server.response_new.GroupBasicReponse;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.ui.activity.friend.AddGroupListActivity;
import cn.rongcloud.guoliao.ui.activity.friend.GroupManamageActivity;
import cn.rongcloud.guoliao.ui.activity.friend.GroupNoticeActivity;
import cn.rongcloud.guoliao.ui.activity.friend.PrivateMessageManageActivity;
import cn.rongcloud.guoliao.ui.activity.user.MyCodeActivity;
import cn.rongcloud.guoliao.ui.activity.user.SetMemoActivity;
import io.rong.imlib.model.Conversation;

/**
 * The chat's settings entries of ConversationActivity's options. A private chat: message
 * management. A group: management (the owner and admins with "isCreate"), notice, add and remove
 * members, the group's QR card, its name, my group nickname and a member's group nickname; each
 * reads the group (basics, or its members) from the server before opening its screen.
 */
final class ChatOptions {
    /**
     * The order matters, because each label's index is the which value used by open, screen and
     * members. Entries 2, 3 and 7 are the member entries, and entry 6 falls to screen's default
     * branch.
     */
    private static final String[] GROUP = {"群管理", "群公告", "添加成员", "删除成员", "群二维码", "群名称", "我的群昵称", "修改成员群昵称"};

    private ChatOptions() {
    }

    static void add(final Activity activity, Conversation.ConversationType type, final String targetId,
                    List<String> labels, List<Runnable> actions) {
        // Conversation types other than private and group add no entries.
        if (type == Conversation.ConversationType.PRIVATE) {
            labels.add("消息管理");
            actions.add(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(new Intent(activity, PrivateMessageManageActivity.class).putExtra("targetId", targetId));
                }
            });
        } else if (type == Conversation.ConversationType.GROUP) {
            for (int i = 0; i < GROUP.length; i++) {
                // A fresh final copy is taken on each pass, so each Runnable keeps its own index
                // rather than the loop counter.
                final int which = i;
                labels.add(GROUP[i]);
                actions.add(new Runnable() {
                    @Override
                    public void run() {
                        open(activity, targetId, which);
                    }
                });
            }
        }
    }

    private static void open(final Activity activity, final String groupNo, final int which) {
        // groupNo is the chat's target id. The request is made again on every tap, so each screen
        // gets the group as it is at that moment.
        RxHttpUtils.createApi(ApiService.class).groupBaisc(groupNo)
                .compose(Transformer.<GroupBasicReponse>switchSchedulers())
                .subscribe(new CommonObserver<GroupBasicReponse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NToast.shortToast(activity, errorMsg);
                    }

                    @Override
                    protected void onSuccess(GroupBasicReponse response) {
                        GroupBasicReponse.DataBean group = response.getData();
                        // A null data body is treated as a failure, like any non-success code, and
                        // is shown with the server's message.
                        if (!"000000".equals(response.getCode()) || group == null) {
                            NToast.shortToast(activity, response.getMsg());
                        } else if (which == 2 || which == 3 || which == 7) {
                            members(activity, group, which);
                        } else {
                            activity.startActivity(screen(activity, group, which));
                        }
                    }
                });
    }

    /**
     * Maps the entry index to its screen, passing the group number under the key each screen
     * reads. Only 0, 1, 4, 5 and 6 reach here, and 6 takes the default branch, which edits the
     * user's own nickname in this group.
     */
    private static Intent screen(Activity activity, GroupBasicReponse.DataBean group, int which) {
        switch (which) {
            case 0:
                // isCreate is true for every user type except 0.
                return new Intent(activity, GroupManamageActivity.class).putExtra("friendNo", group.getGroupNo())
                        .putExtra("isCreate", group.getUserType() != 0);
            case 1:
                return new Intent(activity, GroupNoticeActivity.class).putExtra("targetId", group.getGroupNo())
                        .putExtra("conversationType", Conversation.ConversationType.GROUP.getValue())
                        .putExtra("notice", group.getGroupNotice());
            case 4:
                return new Intent(activity, MyCodeActivity.class).putExtra("type", 1).putExtra("groupNo", group.getGroupNo())
                        .putExtra("groupName", group.getGroupName()).putExtra("groupCode", group.getGroupCode());
            case 5:
                return new Intent(activity, SetMemoActivity.class).putExtra("type", SetMemoActivity.TYPE_CHANGE_GROUP_NAME)
                        .putExtra("nickName", group.getGroupName()).putExtra("friendNo", group.getGroupNo());
            default:
                return new Intent(activity, SetMemoActivity.class).putExtra("type", SetMemoActivity.TYPE_CHANGE_GROUP_NICK_NAME)
                        .putExtra("nickName", group.getGroupNickName()).putExtra("friendNo", group.getGroupNo())
                        .putExtra("avter", group.getAvatar());
        }
    }

    /** Adding or removing members (AddGroupListActivity types 2 and 3), or picking a member to rename. */
    private static void members(final Activity activity, final GroupBasicReponse.DataBean group, final int which) {
        // This runs only after open's basics request has succeeded, so group is non-null here.
        RxHttpUtils.createApi(ApiService.class).groupMembers(group.getGroupNo())
                .compose(Transformer.<GetGroupMemberReponse>switchSchedulers())
                .subscribe(new CommonObserver<GetGroupMemberReponse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NToast.shortToast(activity, errorMsg);
                    }

                    @Override
                    protected void onSuccess(GetGroupMemberReponse response) {
                        if (!"000000".equals(response.getCode()) || response.getData() == null) {
                            NToast.shortToast(activity, response.getMsg());
                            return;
                        }
                        // The members are copied into an ArrayList because
                        // putParcelableArrayListExtra takes that type, and the list is kept final
                        // for the pick listener below.
                        final ArrayList<GroupMemberBean> list = new ArrayList<>(response.getData().getGroupMembers());
                        if (which != 7) {
                            // which is 2 or 3 here and goes on as AddGroupListActivity's type, so
                            // the same screen handles both adding and removing.
                            activity.startActivity(new Intent(activity, AddGroupListActivity.class).putExtra("type", which)
                                    .putParcelableArrayListExtra("list", list).putExtra("GroupId", group.getGroupNo()));
                            return;
                        }
                        // Names are listed in the server's member order, so the picked index i
                        // finds the same member in list.
                        String[] names = new String[list.size()];
                        for (int i = 0; i < names.length; i++) names[i] = list.get(i).getGroupNickName();
                        new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // The picked member's number and current group nickname go to
                                // SetMemoActivity together with the group number.
                                activity.startActivity(new Intent(activity, SetMemoActivity.class)
                                        .putExtra("type", SetMemoActivity.TYPE_CHANGE_GROUP_NICK_NAME_1)
                                        .putExtra("groupNickName", list.get(i).getGroupNickName())
                                        .putExtra("userNo", list.get(i).getGroupUser()).putExtra("groupNo", group.getGroupNo())
                                        .putExtra("avter", list.get(i).getAvatar()));
                            }
                        }).show();
                    }
                });
    }
}
