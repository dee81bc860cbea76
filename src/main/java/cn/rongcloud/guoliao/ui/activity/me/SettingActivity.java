/*
 * Settings hub that routes taps on its rows to the notification, security and privacy, general,
 * FAQ, feedback and complaint screens, and handles logout. Logout asks for confirmation, then
 * calls the logout API. On success it blanks the stored IM token, auth token and user number and
 * sends the EXIT broadcast. It then wipes the cache directories and cached list preferences on a
 * background thread. The cache helpers are static and need only a Context.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.SealAppContext;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.broadcast.BroadcastManager;
import cn.rongcloud.guoliao.server.response_new.CurreryReponse;
import cn.rongcloud.guoliao.server.utils.NLog;
import cn.rongcloud.guoliao.server.widget.DialogWithYesOrNoUtils;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.utils.Config;

import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener  {

    private static final String TAG = "AccountSettingActivity";
    private LinearLayout mNewMessage;
    private LinearLayout ac_set_anquan;
    private LinearLayout mAcSetTongyong;
    private LinearLayout mAcSetQuser;
    private LinearLayout mAcSetFeedback;
    private LinearLayout mAcSetJubao;
    private RelativeLayout mExit;
    private boolean isDebug;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        isDebug = sp.getBoolean("isDebug", false);
        setTitle(R.string.account_setting);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, not just once at creation, so the notification
        // status is checked again each time.
        SealAppContext.getInstance().checkNotificationStatus();
    }

    private void initViews() {
        ac_set_anquan = findViewById(R.id.ac_set_anquan);
        mAcSetTongyong = findViewById(R.id.ac_set_tongyong);
        mNewMessage = findViewById(R.id.ac_set_new_message);
        mAcSetQuser = findViewById(R.id.ac_set_quser);
        mAcSetFeedback = findViewById(R.id.ac_set_feedback);
        mAcSetJubao = findViewById(R.id.ac_set_jubao);
        mExit = findViewById(R.id.ac_set_exit);
        mNewMessage.setOnClickListener(this);
        mExit.setOnClickListener(this);
        mAcSetTongyong.setOnClickListener(this);
        mAcSetQuser.setOnClickListener(this);
        mAcSetFeedback.setOnClickListener(this);
        mAcSetJubao.setOnClickListener(this);
        ac_set_anquan.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        // Every row registered in initViews has a case here; an id that is not listed does
        // nothing.
        switch(v.getId()) {
            case R.id.ac_set_exit: {
                // Only the confirm callback acts; the edit and password callbacks of the shared
                // dialog interface are left empty here.
                DialogWithYesOrNoUtils.getInstance().showDialog(mContext, mContext.getString(R.string.logout_prompt), new DialogWithYesOrNoUtils.DialogCallBack() {
                    @Override
                    public void executeEvent() {
                        logout();
                    }

                    @Override
                    public void executeEditEvent(String editText) {

                    }

                    @Override
                    public void updatePassword(String oldPassword, String newPassword) {

                    }
                });
            }
            break;
            case R.id.ac_set_new_message: {
                Intent intent = new Intent(this, NewMessageRemindActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.ac_set_anquan:
                skipIntent(this, AnQuanYinSiActivity.class);
                break;
            case R.id.ac_set_tongyong:
                skipIntent(this, CurrSettingActivity.class);
                break;
            case R.id.ac_set_quser:
                skipIntent(this, CommonProblemActivity.class);
                break;
            case R.id.ac_set_feedback:
                skipIntent(this, FeedBackActivity.class);
                break;
            case R.id.ac_set_jubao:
                skipIntent(this, ReportingAndComplaintsActivity.class);
                break;
        }
    }

    /**
     * 退出登录
     */
    private void logout() {
        // The dialog shown here is the one handed to the observer below.
        LoadDialog.show(this);
        RxHttpUtils.createApi(ApiService.class).logOut()
                .compose(Transformer.<CurreryReponse>switchSchedulers())
                .subscribe(new CommonObserver<CurreryReponse>(LoadDialog.getLoadDialog()) {
                    @Override
                    protected void onSuccess(CurreryReponse response) {
                        NLog.i("XHX", "XHX数据LOGIN：" + response.toString());
                        // Local credentials are cleared only after the server answers 000000; any
                        // other code, or an error, keeps them stored.
                        if (response.getCode().equals("000000")) {
                            App.saveString(Config.imToken, "");
                            App.saveString(Config.token, "");
                            App.saveString(Config.userNo, "");
                            // Components listening for EXIT react to the logout. The cache wipe is
                            // started after the broadcast and runs off the main thread, so it does
                            // not hold the broadcast back.
                            BroadcastManager.getInstance(mContext).sendBroadcast("EXIT");//退出
                            // An application context is passed because the background wipe can
                            // still be running after this screen has gone.
                            clearAllCacheOnThread(SealAppContext.getInstance().getContext().getApplicationContext());
                        }
                    }

                    @Override
                    protected void onError(int code, String errorMsg) {

                    }

                });
    }

    /**
     * File deletion and preference resets run on an IO thread; the empty consumer on the main
     * thread only completes the subscription. The source never emits or completes, so callers get
     * no signal when the wipe finishes.
     */
    public static void clearAllCacheOnThread( final Context context) {
        Observable
                .create(new ObservableOnSubscribe<Void>() {
                    @Override
                    public void subscribe( ObservableEmitter<Void> emitter) throws Exception {
                      clearAllCache(context);
                        App.saveString("wallet_cache", "");
                        App.saveString("favorite_cache", "");
                        // Page counters go back to 1 rather than being blanked, so the paged lists
                        // restart from their first page.
                        App.saveInt("favorite_page_cache", 1);


                        App.saveString("card_list_cache", "");
                        App.saveString("card_list_agreement_cache", "");
                        App.saveString("transaction_record_cache", "");
                        App.saveInt("transaction_record_page_cache", 1);
                    };
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Void>() {
                    @Override
                    public void accept(Void avoid) {

                    }
                });
    }

    /**
     * 清除手机中上的APP缓存
     * @param context
     */
    public static void clearAllCache(Context context) {
        // The cache directory itself is removed along with its contents, not just emptied.
        deleteDir(context.getCacheDir());
        // External cache is touched only when external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }

    }

    /**
     * Works depth-first, deleting children before their parent because File.delete fails on a
     * non-empty directory. It returns false at the first child that cannot be deleted and leaves
     * the remaining entries in place; a plain file is simply deleted. Example: for cache/a/b.txt
     * it deletes b.txt, then a, then cache.
     */
    private static boolean deleteDir( File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

}
