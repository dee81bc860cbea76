/*
 * A settings screen whose rows open fixed web pages, trigger an update check, clear a folder on
 * external storage, open the font screen, or wipe chat history. onCreate inflates the layout,
 * binds every row to onClick and subscribes to EventBus. A VersionBean arriving through
 * onEventMainThread, or fetched by getUpdate and passed by isNewerVersion, is kept in versionBean
 * and turned into an upgrade dialog by toUpdate. History wiping fetches private, group and system
 * conversations, then clears each one locally, removes it from the list and cleans its remote
 * history.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.bean.VersionBean;
import cn.rongcloud.guoliao.server.ApiService;
import cn.rongcloud.guoliao.server.response_new.GetVersionReponse;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.server.widget.DialogWithYesOrNoUtils;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;

import com.king.app.dialog.AppDialog;
import com.king.app.dialog.AppDialogConfig;
import com.king.app.updater.AppUpdater;
import com.king.app.updater.http.OkHttpManager;
import com.zl.library.RxHttpUtils;
import com.zl.library.interceptor.Transformer;
import com.zl.library.observer.CommonObserver;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.PromptPopupDialog;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.List;

/**
 * The activity is the one click listener for all rows and also an EventBus subscriber; versionBean
 * is the only state shared between the event handler, getUpdate and the upgrade dialog.
 */
public class CurrSettingActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mXieyiLy, mYinsiLy, mShangwuLy, mGuanyuLy, mQingliLy, mZitiLy, mQingkongLy;
    private TextView mVersionTv;
    private ImageView mivRedPoint;

    /**
     * Last version info received; toUpdate reads its versions, description and url, so it must be
     * non-null before toUpdate runs.
     */
    private VersionBean versionBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_curr);
        setTitle("通用");
        initView();
        // This registration pairs with the unregister in onDestroy, so a destroyed screen stops
        // receiving VersionBean events; the guard skips registering a second time.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering happens before super.onDestroy so no event is delivered while the activity
        // is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initView() {
        mXieyiLy = findViewById(R.id.xieyi_ly);
        mYinsiLy = findViewById(R.id.yinsi_ly);
        mShangwuLy = findViewById(R.id.shangwu_ly);
        mGuanyuLy = findViewById(R.id.guanyu_ly);
        mVersionTv = findViewById(R.id.version_tv);
        mQingliLy = findViewById(R.id.qingli_ly);
        mZitiLy = findViewById(R.id.ziti_ly);
        mQingkongLy = findViewById(R.id.qingkong_ly);
        mivRedPoint = findViewById(R.id.ivRedPoint);

        // The installed version name gets a "v" prefix, so "1.2.3" is shown as "v1.2.3".
        mVersionTv.setText("v" + getVersionName());
        mXieyiLy.setOnClickListener(this);
        mYinsiLy.setOnClickListener(this);
        mShangwuLy.setOnClickListener(this);
        mGuanyuLy.setOnClickListener(this);
        mQingliLy.setOnClickListener(this);
        mQingkongLy.setOnClickListener(this);
        mZitiLy.setOnClickListener(this);

        // The red dot is only ever made visible here, when the application object reports a
        // pending update; nothing on this screen hides it again.
        if (((App)getApplication()).isNeedUpdate()){
            mivRedPoint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Delivered on the main thread, which toUpdate needs because it shows a dialog; a null event
     * is ignored and leaves the stored versionBean unchanged.
     */
    public void onEventMainThread(VersionBean versionBean){
        if (versionBean == null){
            return;
        }

        this.versionBean = versionBean;
        toUpdate();
    }

    @Override
    public void onClick(View v) {
        // Each case is picked by the id of the tapped row; ids not listed fall to the empty
        // default.
        switch (v.getId()) {
            //协议
            case R.id.xieyi_ly:
                // Each of the three page rows passes a fixed page address to toBrowserloc.
                toBrowserloc("https://host.example/chat/static/agree.html");
                break;
            //隐私
            case R.id.yinsi_ly:
                toBrowserloc("https://host.example/chat/static/policy.html");
                break;
            //商务
            case R.id.shangwu_ly:
                toBrowserloc("https://host.example/chat/static/business.html");
                break;
            //关于
            case R.id.guanyu_ly:
                ((App)getApplication()).checkApkVersion(true,this);
                break;
            //清理
            case R.id.qingli_ly:
                // Cache clearing is guarded by a warning prompt; only the positive button deletes
                // anything.
                PromptPopupDialog promptPopupDialog = PromptPopupDialog.newInstance(mContext, mContext.getString(R.string.clear_cache_prompt));
                promptPopupDialog.setLayoutRes(R.layout.rc_dialog_popup_prompt_warning).setPromptButtonClickedListener(new PromptPopupDialog.OnPromptButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        // The target is a folder named after the package at the external storage
                        // root, removed recursively by deleteFile; the success toast appears
                        // whatever the outcome, because deleteFile reports nothing back.
                        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName());
                        deleteFile(file);
                        NToast.shortToast(mContext, mContext.getString(R.string.clear_success));
                    }
                }).show();
                break;
            //字体
            case R.id.ziti_ly:
                skipIntent(this, SetTextFontActivity.class);
                break;
            case R.id.qingkong_ly:

                // Only these three conversation types are requested, so conversations of any other
                // type are never listed and stay untouched.
                final Conversation.ConversationType[] mConversationsTypes = {Conversation.ConversationType.PRIVATE,
                        Conversation.ConversationType.GROUP, Conversation.ConversationType.SYSTEM};
                // Only executeEvent does work; the edit and password callbacks are left empty
                // because this dialog uses neither.
                DialogWithYesOrNoUtils.getInstance().showDialog(mContext, "将删除消息列表个人\n和群的聊天记录。", new DialogWithYesOrNoUtils.DialogCallBack() {
                    @Override
                    public void executeEvent() {
                        //单个清空
                        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                            @Override
                            public void onSuccess(List<Conversation> conversations) {
                                // A null or empty list does nothing at all, and no toast is shown
                                // in that case.
                                if (conversations != null && conversations.size() > 0) {
                                    for (Conversation c : conversations) {
                                        // Each type branch runs the same three calls with its own
                                        // type: clear local messages, remove the conversation from
                                        // the list, and clean server history. None waits for the
                                        // one before it.
                                        if (c.getConversationType().equals(Conversation.ConversationType.GROUP)) {
                                            RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP, c.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
                                                @Override
                                                public void onSuccess(Boolean aBoolean) {
                                                }

                                                @Override
                                                public void onError(RongIMClient.ErrorCode e) {
                                                    NToast.shortToast(mContext, "清空聊天记录失败！");
                                                }
                                            });
                                            // Failures while removing the conversation are silent;
                                            // only the local clear reports an error toast.
                                            RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, c.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
                                                @Override
                                                public void onSuccess(Boolean aBoolean) {
                                                }

                                                @Override
                                                public void onError(RongIMClient.ErrorCode e) {
                                                }
                                            });
                                            // The current time is the cutoff, so all remote
                                            // history up to this moment is targeted; the null
                                            // callback means its result is never reported.
                                            RongIMClient.getInstance().cleanRemoteHistoryMessages(Conversation.ConversationType.GROUP, c.getTargetId(), System.currentTimeMillis(), null);
                                        } else if (c.getConversationType().equals(Conversation.ConversationType.PRIVATE)) {
                                            RongIM.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, c.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
                                                @Override
                                                public void onSuccess(Boolean aBoolean) {
                                                }

                                                @Override
                                                public void onError(RongIMClient.ErrorCode e) {
                                                    NToast.shortToast(mContext, "清空聊天记录失败！");
                                                }
                                            });
                                            RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, c.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
                                                @Override
                                                public void onSuccess(Boolean aBoolean) {
                                                }

                                                @Override
                                                public void onError(RongIMClient.ErrorCode e) {
                                                }
                                            });
                                            RongIMClient.getInstance().cleanRemoteHistoryMessages(Conversation.ConversationType.PRIVATE, c.getTargetId(), System.currentTimeMillis(), null);
                                        } else if (c.getConversationType().equals(Conversation.ConversationType.SYSTEM)) {
                                            RongIM.getInstance().clearMessages(Conversation.ConversationType.SYSTEM, c.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
                                                @Override
                                                public void onSuccess(Boolean aBoolean) {
                                                }

                                                @Override
                                                public void onError(RongIMClient.ErrorCode e) {
                                                    NToast.shortToast(mContext, "清空聊天记录失败！");
                                                }
                                            });
                                            RongIM.getInstance().removeConversation(Conversation.ConversationType.SYSTEM, c.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
                                                @Override
                                                public void onSuccess(Boolean aBoolean) {
                                                }

                                                @Override
                                                public void onError(RongIMClient.ErrorCode e) {
                                                }
                                            });
                                            RongIMClient.getInstance().cleanRemoteHistoryMessages(Conversation.ConversationType.SYSTEM, c.getTargetId(), System.currentTimeMillis(), null);
                                        }
                                        // The success toast fires when the loop reaches the last
                                        // conversation, that is after every request was started
                                        // rather than finished, so a failure toast from an async
                                        // callback can still appear after it.
                                        if (c.equals(conversations.get(conversations.size() - 1))) {
                                            NToast.shortToast(mContext, "清空聊天记录成功！");
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode e) {
                                // Reached when the conversation list itself cannot be loaded;
                                // nothing is cleared then.
                                NToast.shortToast(mContext, "清空聊天记录失败！");
                            }
                        }, mConversationsTypes);
                    }
                    @Override
                    public void executeEditEvent(String edit) {
                    }
                    @Override
                    public void updatePassword(String old, String newPass) {
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Requests the latest version from the server through ApiService, with scheduling switched by
     * Transformer, and offers an upgrade only when isNewerVersion says the server's version is
     * higher.
     */
    private void getUpdate() {
        RxHttpUtils.createApi(ApiService.class).getVersion()
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<GetVersionReponse>() {
                    @Override
                    protected void onSuccess(GetVersionReponse getVersionReponse) {
                        LoadDialog.dismiss(mContext);
                        // Only the code "000000" counts as success; any other code shows the same
                        // up-to-date toast as a current install does.
                        if (getVersionReponse.getCode().equals("000000")) {
                            versionBean = getVersionReponse.getData();
                            if (isNewerVersion()) {
                                toUpdate();
                            } else {
                                NToast.shortToast(CurrSettingActivity.this, "当前已是最新版本！");
                            }
                        }else {
                            NToast.shortToast(CurrSettingActivity.this, "当前已是最新版本！");
                        }
                    }

                    // A failed request does nothing here, so the user sees no message for it.
                    @Override
                    protected void onError(int errorCode, String errorMsg) {

                    }
                });
    }

    /**
     * Builds the upgrade dialog from versionBean: the title carries the version number and the
     * body carries the description.
     */
    private void toUpdate() {
        AppDialogConfig config = new AppDialogConfig();
        config.setTitle("版本更新V" + versionBean.getVersions())
                .setOk("立即升级")
                .setCancel("以后再说")
                .setContent(versionBean.getDescription())
                .setOnClickOk(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming downloads the package from versionBean's url as GuoLiao.apk,
                        // shows download percentage, and uses the OkHttp manager for the transfer.
                        new AppUpdater.Builder().serUrl(versionBean.getUrl())
                                .setFilename("GuoLiao.apk")
                                .setShowPercentage(true)
                                .build(CurrSettingActivity.this)
                                .setHttpManager(OkHttpManager.getInstance())
                                .start();
                        // The dialog is closed right after the download starts, so progress is
                        // shown only by the updater itself.
                        AppDialog.INSTANCE.dismissDialog();
                    }
                });
        AppDialog.INSTANCE.showDialog(CurrSettingActivity.this, config);
    }

    /**
     * Deletes depth-first: a plain file is removed at once, while a directory first has each child
     * removed recursively and is deleted last, because File.delete cannot remove a directory that
     * still has entries. A path that is neither a file nor a directory, such as one that does not
     * exist, is skipped. The boolean results of delete are ignored, so partial failures pass
     * unnoticed.
     */
    public void deleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // listFiles returns null on an I/O error; that case and an empty directory both lead
            // to deleting the directory directly.
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }

            for (File childFile : childFiles) {
                deleteFile(childFile);
            }
            file.delete();
        }
    }

    // Compares the server's "major.minor.patch" version with the installed one
    private boolean isNewerVersion() {
        String[] newVersion = versionBean.getVersions().split("\\.");
        String[] oldVersion = getVersionName().split("\\.");
        // Major numbers decide first; the minor number is checked only when they are equal. For
        // example, server "1.3.0" against installed "1.2.9" has equal majors, then 3 > 2 gives
        // true.
        if (Integer.parseInt(newVersion[0]) < Integer.parseInt(oldVersion[0])) {
            return false;
        } else if (Integer.parseInt(newVersion[0]) > Integer.parseInt(oldVersion[0])) {
            return true;
        } else{
            if (Integer.parseInt(newVersion[1]) < Integer.parseInt(oldVersion[1])) {
                return false;
            } else if (Integer.parseInt(newVersion[1]) > Integer.parseInt(oldVersion[1])) {
                return true;
            }else {
                // The patch number breaks the last tie, and equal versions return false: "1.2.3"
                // against "1.2.3" gives false, and "1.2.4" against "1.2.3" gives true.
                if (Integer.parseInt(newVersion[2]) > Integer.parseInt(oldVersion[2])) {
                    return true;
                }else {
                    return false;
                }
            }
        }
    }

}
