/*
 * Shows a centred dialog for a received red-packet message, with the sender's avatar and name, the
 * message text, an open button and a link to the packet's detail screen. initView takes the sender
 * from the App's local user cache or, if that fails, from a getUserInfo request. It then asks
 * redpackSel for the packet's state, and getRedBagInfoSuccess uses that state to choose which of
 * the open button and detail link to show and what text replaces the memo. Opening calls
 * redpackAcquire and, on the two codes that count as received, moves to RedBagInfoActivity. All
 * three requests go through RxHttpUtils and change shared views from their callbacks, so their
 * results can land in any order.
 */
package cn.rongcloud.guoliao.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.getRedBean;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response.UserInfoResponse;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.response_new.GetRedReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.ui.widget.CustomClickListener;
import cn.rongcloud.guoliao.utils.Config;
import cn.rongcloud.guoliao.utils.SavePicUtils;
import cn.rongcloud.redbag.activities.RedBagInfoActivity;
import cn.rongcloud.redbag.message.RedBagMessage;

import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.List;

public class RedBagDialog extends Dialog implements View.OnClickListener{
    private static final String TAG = RedBagDialog.class.getSimpleName();
    private Context mContext;
    private RedBagMessage mRedBagMessage;
    private String mSenderUserId;
    private String mTargetId;
    private CircleImageView mUserAvaterIv;
    private TextView mUserTv;
    private TextView mUserMemoTv;
    private ImageView mOpenRedbagIv;
    private ImageView mColoseIv;
    private TextView mRedbagInfoTv;
    private LinearLayout mTopLy;
    /**
     * Sender's avatar string, forwarded to RedBagInfoActivity as "avater". It keeps its initial
     * value until the local cache or the getUserInfo response fills it, and
     * forwardRedBagInfoActivity reads it at call time.
     */
    private String redAvater = "";



    public RedBagDialog(@NonNull Context context, RedBagMessage redBagMessage, String senderUserId, String targetId) {
        super(context, R.style.AlertDialogStyle);
        // Window features must be requested before any content is set, so this call stays in the
        // constructor ahead of setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;
        this.mRedBagMessage = redBagMessage;
        this.mSenderUserId = senderUserId;
        this.mTargetId = targetId;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated without a parent, and initView searches this tree directly
        // because the dialog has no content view until the next lines run.
        @SuppressLint("InflateParams") ViewGroup view = (ViewGroup) View.inflate(mContext, R.layout.layout_redbag_dialog,null);
        initView(view);
        setContentView(view);
        setLayout();
    }

    private void initView(View view) {
        // The isDebug guard means the Gson serialisation of the message only happens in debug
        // builds.
        if(NLog.isDebug())NLog.i(TAG,"红包详情："+new Gson().toJson(mRedBagMessage));
        mTopLy = view.findViewById(R.id.top_ly);
        mUserAvaterIv = view.findViewById(R.id.user_avater_iv);
        mUserTv = view.findViewById(R.id.user_tv);
        mUserMemoTv = view.findViewById(R.id.user_memo_tv);
        mOpenRedbagIv = view.findViewById(R.id.open_redbag_iv);
        mRedbagInfoTv = view.findViewById(R.id.redbag_info_tv);
        mColoseIv = view.findViewById(R.id.colose_iv);


        mColoseIv.setOnClickListener(this);
        // The open button uses CustomClickListener's onSingleClick instead of this dialog's
        // onClick, which is why it has no case in the switch below.
        mOpenRedbagIv.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                openRedBag();
            }
        });
        mRedbagInfoTv.setOnClickListener(this);

        // The cast requires the application context to be App. The cached entry is used only when
        // it has both a portrait and a non-empty name; otherwise the sender is fetched from the
        // server.
        UserInfo userInfo =  ((App) mContext.getApplicationContext()).getLocalUserInfo(mSenderUserId);
        if (userInfo != null && userInfo.getPortraitUri() != null && !TextUtils.isEmpty(userInfo.getName())) {
            redAvater = userInfo.getPortraitUri().toString();
            ImageLoader.getInstance().displayImage(redAvater, mUserAvaterIv, App.getOptions());
            mUserTv.setText(userInfo.getName());
        } else {
            getUserInfos(mSenderUserId);
        }
        // This is only the first text in the memo; the getRedBagInfo callbacks overwrite it with
        // status or error text.
        mUserMemoTv.setText(mRedBagMessage.getMsg());



        // Started last, after the listeners are attached, so the open button and detail link keep
        // the layout's visibility until getRedBagInfoSuccess sets them.
        getRedBagInfo();
    }

    private void getUserInfos(String userNo){
        RxHttpUtils.createApi(ApiService.class)
                .getUserInfo(userNo)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<UserInfoResponse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NToast.shortToast(mContext,errorMsg);
                    }

                    @Override
                    protected void onSuccess(UserInfoResponse response) {
                        if(response!= null){
                            if(response.getData() != null){
                                if(NLog.isDebug()) NLog.i("获取到的用户信息：" + new Gson().toJson(response));
                                // redAvater is stored raw and updated whatever the code is, but
                                // the name and the image, shown through SavePicUtils.getImageUrl,
                                // change only when the code is "000000".
                                redAvater = response.getData().getAvatar();
                                if ("000000".equals(response.getCode())) {
                                    mUserTv.setText(response.getData().getNickName());
                                    ImageLoader.getInstance().displayImage(SavePicUtils.getImageUrl(redAvater), mUserAvaterIv, App.getOptions());
                                }
                            }else{
                                NLog.e(TAG, "getUserInfos onSuccess no UserInfoResponse Data");
                                // Missing data is reported to Bugly as a caught exception rather
                                // than thrown, so the dialog stays open with whatever the layout
                                // shows.
                                CrashReport.postCatchedException(new NullPointerException("getUserInfos onSuccess no UserInfoResponse Data"));
                            }
                        }else{
                            NLog.e(TAG, "getUserInfos onSuccess no UserInfoResponse");
                            CrashReport.postCatchedException(new NullPointerException("getUserInfos onSuccess no UserInfoResponse"));

                        }
                    }

                });
    }


    private void setLayout() {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.getWindowManager().getDefaultDisplay();
        // Applied after setContentView, so the size set here takes the place of the one the
        // AlertDialogStyle theme and layout produce.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度设置为屏幕
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应内容
        getWindow().setAttributes(lp);
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.colose_iv:
                dismiss();
                break;
            case R.id.redbag_info_tv:
                forwardRedBagInfoActivity();
                break;
            default:
                break;
        }
    }


    /**
     * The nickname is read from mUserTv when this runs, so it carries whatever text is on screen
     * at that moment. The dialog dismisses itself only after the activity has been started.
     */
    private void forwardRedBagInfoActivity() {
        Intent intent = new Intent(mContext, RedBagInfoActivity.class);
        intent.putExtra("redId",mRedBagMessage.getRedPackId());
        intent.putExtra("bean",mRedBagMessage);
        intent.putExtra("avater",redAvater);
        intent.putExtra("nikeName",mUserTv.getText().toString());
        mContext.startActivity(intent);
        dismiss();
    }



    private void openRedBag() {
        RxHttpUtils.createApi(ApiService.class)
                .redpackAcquire(mRedBagMessage.getRedPackId())
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        NToast.shortToast(mContext,"无法打开红包，错误详情："+errorMsg);
                    }

                    @Override
                    protected void onSuccess(CurreryReponse reponse) {

                        if(reponse != null){
                            if(NLog.isDebug()) NLog.i("XHX","openRedBag："+reponse.toString());
                            switch (reponse.getCode()) {
                                // No break here, so "000000" falls through to the "000006" branch
                                // and both codes open the detail screen.
                                case "000000":
                                    // 有资格领取并已领取  跳转到详情
                                case "000006":
                                    // 之前已经领取过
                                    forwardRedBagInfoActivity();
                                    break;
                                case "000008":
                                    // 红包领取失败,定向红包但是不能领取
                                    mUserMemoTv.setText("这是定向红包哟，您不是指定的领取对象。");
                                    mRedbagInfoTv.setVisibility(View.VISIBLE);
                                    // GONE, unlike the INVISIBLE used in getRedBagInfoSuccess, so
                                    // the open button also gives up its space in the layout.
                                    mOpenRedbagIv.setVisibility(View.GONE);
                                    break;
                                default:
                                    // Any other code shows the server's own message and leaves the
                                    // dialog unchanged, so the user can tap open again.
                                    NToast.shortToast(mContext,reponse.getMsg());
                                    break;
                            }
                        }else{
                            // A null body counts as a failure: the user gets a fixed toast and the
                            // case is reported to Bugly.
                            NToast.shortToast(mContext,"打开红包错误(-1)");
                            NLog.e(TAG, "openRedBag onSuccess no GetRedReponse");
                            CrashReport.postCatchedException(new NullPointerException("openRedBag onSuccess no CurreryReponse"));
                                }
                    }

                });
    }


    private void getRedBagInfo() {

        RxHttpUtils.createApi(ApiService.class)
                .redpackSel(mRedBagMessage.getRedPackId())
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<GetRedReponse>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        // Network or server errors go into the memo text instead of a toast, so
                        // they stay visible in the dialog.
                        mUserMemoTv.setText("无法获取红包信息，错误详情："+errorMsg);
                    }

                    @Override
                    protected void onSuccess(GetRedReponse reponse) {
                        if(reponse != null){
                            if(NLog.isDebug()) NLog.i("XHX","RedBagDialog getRedBagInfo"+new Gson().toJson(reponse));
                            switch (reponse.getCode()) {
                                case "000000":
                                    // 成功获取红包详情
                                    if(reponse.getData() != null){
                                        getRedBagInfoSuccess(reponse);
                                    }else{
                                        mUserMemoTv.setText("获取红包消息错误（-2）");
                                        NLog.e(TAG, "getRedBagInfo onSuccess no GetRedReponse Data");
                                        CrashReport.postCatchedException(new NullPointerException("getRedBagInfo onSuccess no GetRedReponse Data"));
                                    }

                                    break;
                                default:
                                    // Any code other than "000000" puts the server's message in
                                    // the memo and leaves both buttons as the layout set them.
                                    mUserMemoTv.setText(reponse.getMsg());
                                    break;
                            }
                        }else{
                            mUserMemoTv.setText("获取红包消息错误（-1）");
                            NLog.e(TAG, "getRedBagInfo onSuccess no GetRedReponse");
                            CrashReport.postCatchedException(new NullPointerException("getRedBagInfo onSuccess no GetRedReponse"));
                        }
                    }

                });
    }

    private void getRedBagInfoSuccess(GetRedReponse reponse) {
        // A canReceive of 0 closes off opening at once; of the states below, only redType 3 gets
        // its own wording.
        if (reponse.getData().getCanReceive() == 0) {//不能领
            mOpenRedbagIv.setVisibility(View.INVISIBLE);
            mRedbagInfoTv.setVisibility(View.VISIBLE);
            if(reponse.getData().getRedType() != 3){
                mUserMemoTv.setText("您不能领取此红包~");
            }else{
                mUserMemoTv.setText("这是定向红包哟，您不是指定的领取对象~");
            }


        } else {//能领
            boolean hasReceived = false;
            // Scans the list of receivers without breaking, so hasReceived ends up true if any
            // entry matches the stored userNo; duplicate matches only set the same text again.
            if(reponse.getData() != null && reponse.getData().getUser().size()>0){
                //判断当前用户是否领过、
                List<getRedBean> list = reponse.getData().getUser();
                for(int i = 0 ; i < list.size() ; i++ ){
                    // Matches against the userNo saved in App under Config.userNo, defaulting to
                    // "" when none is stored.
                    if(list.get(i).getUserNo().equals(App.getString(Config.userNo,""))){
                        mUserMemoTv.setText("红包已领取~");
                        hasReceived = true;
                    }
                }
            }

            if (hasReceived){
                // 该用户已领取
                mOpenRedbagIv.setVisibility(View.INVISIBLE);
                mRedbagInfoTv.setVisibility(View.VISIBLE);
            }else {
                // 该用户没领取
                if (mRedBagMessage.getType() == 2 && mRedBagMessage.getOperatorUserId().equals(App.getString(Config.userNo,""))){
                    // 该条消息为自己发送
                    mOpenRedbagIv.setVisibility(View.INVISIBLE);
                    mRedbagInfoTv.setVisibility(View.VISIBLE);
                }else {
                    // 红包还能领
                    if(reponse.getData().getExpired() == 1){
                        //已过期
                        mOpenRedbagIv.setVisibility(View.INVISIBLE);
                        mRedbagInfoTv.setVisibility(View.VISIBLE);
                        mUserMemoTv.setText("红包已过期~");

                    }else{
                        //未过期
                        if(reponse.getData().getAmount() == reponse.getData().getReceiveAmount()){
                            //领完了
                            mOpenRedbagIv.setVisibility(View.INVISIBLE);
                            mRedbagInfoTv.setVisibility(View.VISIBLE);
                            mUserMemoTv.setText("红包已领完~");

                        }else {
                            // 还有的领
                            mOpenRedbagIv.setVisibility(View.VISIBLE);
                            NLog.d(TAG,"getCurrentUserId>"+RongIM.getInstance().getCurrentUserId());
                            // This check uses RongIM's current user id, not the stored userNo used
                            // above. The detail link stays visible only for the sender's own
                            // packets, and others just see the open button.
                            if (mRedBagMessage.getOperatorUserId().equals(RongIM.getInstance().getCurrentUserId())) {
                                // 发送者是自己，显示领取记录
                                mRedbagInfoTv.setVisibility(View.VISIBLE);
                            }else {
                                // 别人发送的
                                mRedbagInfoTv.setVisibility(View.INVISIBLE);

                            }
                        }
                    }

                }
            }



        }
    }

}
