/*
 * Routes the text of a scanned QR code, delivered as a zxing Result on the default EventBus, to
 * the screen it belongs to. register keeps one subscriber per process, bound to the application
 * context. onEventMainThread tests for a transfer path first, then a "group" query parameter, then
 * a "user" one, and drops text that matches none. A user code goes through openProfile, which
 * fetches the user from the server and opens ChatInfosActivity only when the response carries
 * data; being public and static, it can also be called directly with another screen type.
 */
package cn.rongcloud.guoliao.zxing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.zxing.Result;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.bean.FriendsBean;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response.UserInfoResponse;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.ui.activity.friend.ChatInfosActivity;
import cn.rongcloud.guoliao.ui.activity.friend.JoinGroupDetailedActivity;
import cn.rongcloud.guoliao.ui.activity.user.PaymentCodeActivity;
import cn.rongcloud.guoliao.ui.activity.user.QRTransferActivity;
import io.rong.eventbus.EventBus;

/**
 * Handles the scanned codes posted on the EventBus as a zxing Result (by AddFirendsActivity after
 * the scanner, and by ExPicturePagerActivity for a code in a picture): a user card
 * (".../download.html?user=<userNo>", as MyCodeActivity makes it) opens that user's details; a
 * transfer code (".../chat/transfer/scan/<code>", as PaymentCodeActivity shows it) opens the payment;
 * a group card (".../download.html?group=<code>", MyCodeActivity's group mode) opens the group to join.
 */
public class ScanResultHandler {
    /**
     * The one registered subscriber, kept so that a later register can unregister it before
     * subscribing a new one.
     */
    private static ScanResultHandler instance;
    /**
     * The application context outlives any screen; starting activities from a non-Activity context
     * needs FLAG_ACTIVITY_NEW_TASK, which is why every start below adds it.
     */
    private final Context context;

    private ScanResultHandler(Context context) {
        this.context = context;
    }

    /** Subscribes a handler for this application, replacing an earlier one. */
    public static void register(Context context) {
        // Without this, the old and the new instance would both receive each Result and open the
        // target screen twice.
        if (instance != null) {
            EventBus.getDefault().unregister(instance);
        }
        instance = new ScanResultHandler(context.getApplicationContext());
        EventBus.getDefault().register(instance);
    }

    /**
     * EventBus calls this on the main thread by its method name; a null text becomes "" and
     * matches no case.
     */
    public void onEventMainThread(Result result) {
        String text = result.getText() == null ? "" : result.getText();
        // The transfer marker may appear anywhere in the text, so whatever precedes it (scheme,
        // host, path) is ignored, and it is tested before any query parameter.
        int transferAt = text.indexOf(PaymentCodeActivity.TRANSFER_CODE + "/");
        if (transferAt >= 0) {
            context.startActivity(new Intent(context, QRTransferActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Intent.EXTRA_TEXT, text.substring(transferAt + PaymentCodeActivity.TRANSFER_CODE.length() + 1)));
            return;
        }
        // getQueryParameter throws on an opaque URI such as "mailto:x", hence the isHierarchical
        // checks; text without a scheme parses as a relative, hierarchical URI.
        Uri uri = Uri.parse(result.getText() == null ? "" : result.getText());
        String groupCode = uri.isHierarchical() ? uri.getQueryParameter("group") : null;
        // A missing or empty group falls through to the user check, so a group code wins when both
        // parameters are present.
        if (!TextUtils.isEmpty(groupCode)) {
            context.startActivity(new Intent(context, JoinGroupDetailedActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Intent.EXTRA_TEXT, groupCode));
            return;
        }
        String userNo = uri.isHierarchical() ? uri.getQueryParameter("user") : null;
        // Text with neither parameter ends here with nothing opened.
        if (!TextUtils.isEmpty(userNo)) {
            openProfile(context, userNo, ChatInfosActivity.TYPE_SEARCH_SCAN);
        }
    }

    /** Opens a user's profile (ChatInfosActivity of this type) as the server holds it. */
    public static void openProfile(final Context context, final String userNo, final int type) {
        // A failed request reaches onError, and the library's message is shown as a toast.
        RxHttpUtils.createApi(ApiService.class)
                .getUserInfo(userNo)
                .compose(Transformer.<UserInfoResponse>switchSchedulers())
                .subscribe(new CommonObserver<UserInfoResponse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NToast.shortToast(context, errorMsg);
                    }

                    @Override
                    protected void onSuccess(UserInfoResponse response) {
                        // Only code "000000" with non-null data opens the profile; any other
                        // answer shows the server's msg as a toast instead.
                        if (!"000000".equals(response.getCode()) || response.getData() == null) {
                            NToast.shortToast(context, response.getMsg());
                            return;
                        }
                        FriendsBean bean = new FriendsBean();
                        bean.setUserNo(response.getData().getUserNo());
                        bean.setNickName(response.getData().getNickName());
                        bean.setMobile(response.getData().getMobile());
                        bean.setAvatar(response.getData().getAvatar());
                        bean.setSex(response.getData().getSex());
                        bean.setArea(response.getData().getArea());
                        // Friendship comes from the local list App.getFriendList, not from the
                        // server: 1 when the user is found there, 0 otherwise.
                        bean.setIsFriend(App.getFriendList(userNo) == null ? 0 : 1);
                        Intent intent = new Intent(context, ChatInfosActivity.class);
                        intent.putExtra("bean", bean);
                        intent.putExtra("type", type);
                        // Required because the context may be the application context, as it is
                        // when the scan handler calls this.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
    }
}
