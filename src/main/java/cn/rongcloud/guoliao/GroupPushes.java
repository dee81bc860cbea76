/*
 * Routes each received IM message by content type and notice operation, either to an event or to a
 * server re-read of the chat's settings. Nothing is returned and network failures are ignored, so
 * a missed or failed sync leaves the local settings as they were until the next notice. The class
 * has only static members and cannot be instantiated.
 */
package cn.rongcloud.guoliao;

import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import cn.rongcloud.guoliao.eventbeans.FrozenGroupEvent;
import cn.rongcloud.guoliao.eventbeans.GroupNewApplyEvent;
import cn.rongcloud.guoliao.eventbeans.RedBagPriceSettingEvent;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response.GetUserInfoByIdResponse;
import cn.rongcloud.guoliao.server.response_new.GetGroupMemberReponse;
import cn.rongcloud.guoliao.utils.HistoryMessagesClearUtils;
import cn.rongcloud.redbag.message.GroupApplyNotificationMessage;
import cn.rongcloud.redbag.message.GroupNotificationMessage1;
import io.rong.eventbus.EventBus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * What the app does with the notices the server pushes about groups and chat settings (called for
 * each received message): a join request posts GroupNewApplyEvent; a group notice "Frozen" posts
 * FrozenGroupEvent; "Setting" reads the chat's settings back from the server into
 * HistoryMessagesClearUtils (whose events mirror them on open screens) and, for a group, posts
 * RedBagPriceSettingEvent; any group notice refreshes the saved group list (names).
 */
public final class GroupPushes {
    private GroupPushes() {
    }

    public static void onReceived(Message message) {
        String targetId = message.getTargetId();
        // Decided once; it picks which sync runs for "Setting" and whether the group list is
        // refreshed.
        boolean group = message.getConversationType() == Conversation.ConversationType.GROUP;
        if (message.getContent() instanceof GroupApplyNotificationMessage) {
            // Only the chat id goes into the event; the request's content is not read here.
            EventBus.getDefault().post(new GroupNewApplyEvent(targetId));
        } else if (message.getContent() instanceof GroupNotificationMessage1) {
            String operation = ((GroupNotificationMessage1) message.getContent()).getOperation();
            if ("Frozen".equals(operation)) {
                EventBus.getDefault().post(new FrozenGroupEvent(targetId));
            } else if ("Setting".equals(operation)) {
                if (group) {
                    syncGroup(targetId);
                } else {
                    syncPrivate(targetId);
                }
            }
            // Runs after any GroupNotificationMessage1 in a group chat, whatever its operation,
            // including "Frozen" and unknown ones. A join request alone does not refresh.
            if (group) {
                App.getGroup();
            }
        }
    }

    private static void syncGroup(final String groupNo) {
        // The member response carries the group's clear, screenshot and red packet settings, which
        // is why it is read for a settings notice.
        RxHttpUtils.createApi(ApiService.class).groupMembers(groupNo)
                .compose(Transformer.<GetGroupMemberReponse>switchSchedulers())
                .subscribe(new CommonObserver<GetGroupMemberReponse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                    }

                    @Override
                    protected void onSuccess(GetGroupMemberReponse response) {
                        GetGroupMemberReponse.DataBean data = response.getData();
                        // Only a "000000" code with data is applied; otherwise the locally held
                        // settings stay unchanged.
                        if (!"000000".equals(response.getCode()) || data == null) return;
                        HistoryMessagesClearUtils.checkSettings(groupNo, data.getClearTime(), data.getPrintScreenNotify(),
                                data.getClearTimePoint());
                        // A RedPackAmountStatus of 1 is sent as true, and any other value as
                        // false.
                        EventBus.getDefault().post(new RedBagPriceSettingEvent(groupNo, data.getRedPackAmountStatus() == 1));
                    }
                });
    }

    private static void syncPrivate(final String friendNo) {
        // A private chat's target id is the friend's number, so the friend's details carry that
        // chat's clear and screenshot settings. No red packet event follows.
        RxHttpUtils.createApi(ApiService.class).friendDetails(friendNo)
                .compose(Transformer.<GetUserInfoByIdResponse>switchSchedulers())
                .subscribe(new CommonObserver<GetUserInfoByIdResponse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                    }

                    @Override
                    protected void onSuccess(GetUserInfoByIdResponse response) {
                        GetUserInfoByIdResponse.DataBean data = response.getData();
                        if (!"000000".equals(response.getCode()) || data == null) return;
                        HistoryMessagesClearUtils.checkSettings(friendNo, data.getClearTime(), data.getPrintScreenNotify(),
                                data.getClearTimePoint());
                    }
                });
    }
}
