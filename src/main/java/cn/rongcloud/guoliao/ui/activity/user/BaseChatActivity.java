/*
 * Base activity for chat-style screens that wraps each subclass layout in a shared frame: a header
 * bar with a title, left and right buttons and right text, above a ViewFlipper content area.
 * onCreate must run before any setContentView, title or header call, because those use the views
 * it looks up from layout_base_chat. onCreate also creates the async request manager and two
 * action helpers. The request methods go through that manager with this activity as listener, and
 * default listener callbacks are supplied for subclasses to override. Lifecycle hooks report to
 * analytics and check the IM connection on resume, and helpers hide the soft keyboard and start
 * other activities.
 */
package cn.rongcloud.guoliao.ui.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.SealAppContext;
import cn.rongcloud.guoliao.server.GuoLiaoAction;
import cn.rongcloud.guoliao.server.SealAction;
import cn.rongcloud.guoliao.server.network.async.AsyncTaskManager;
import cn.rongcloud.guoliao.server.network.async.OnDataListener;
import cn.rongcloud.guoliao.server.network.http.HttpException;
import cn.rongcloud.guoliao.server.utils.NToast;

import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongConfigurationManager;
import io.rong.imlib.RongIMClient;

public abstract class BaseChatActivity extends FragmentActivity implements OnDataListener {
    /**
     * Shared instance obtained in onCreate; it is null before that, which is why each request
     * method checks it first.
     */
    public AsyncTaskManager mAsyncTaskManager;

    private Drawable mBtnBackDrawable;
    protected ImageView mBtnLeft, mBtnRight;
    protected TextView mTitle, mHeadRightText;
    protected RelativeLayout mHeadLayout;
    private LinearLayout base_layout;
    protected Context mContext;
    private ViewFlipper mContentView;

    protected SealAction action;
    protected GuoLiaoAction guoLiaoAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls super directly so the base frame becomes the window content; this class's own
        // setContentView would instead add into mContentView, which is still null at this point.
        super.setContentView(R.layout.layout_base_chat);
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mContext = this;

        base_layout = super.findViewById(R.id.base_layout);
        mContentView = super.findViewById(R.id.layout_container);
        mHeadLayout = super.findViewById(R.id.layout_head);
        mHeadRightText = findViewById(R.id.text_right);
        mBtnLeft = super.findViewById(R.id.btn_left);
        mBtnRight = super.findViewById(R.id.btn_right);
        mTitle = super.findViewById(R.id.tv_title);
        mBtnBackDrawable = getResources().getDrawable(R.drawable.ac_back_icon);

        // Sets the drawable's bounds to its minimum width and height; this class only hands it out
        // through getHeadBackButtonDrawable.
        mBtnBackDrawable.setBounds(0, 0, mBtnBackDrawable.getMinimumWidth(), mBtnBackDrawable.getMinimumHeight());

        mAsyncTaskManager = AsyncTaskManager.getInstance(getApplicationContext());
        action = new SealAction(mContext);
        guoLiaoAction = new GuoLiaoAction(mContext);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Replaces the base context with the configuration context from the Rong IM kit before the
        // activity attaches, so resources and configuration resolve through it.
        super.attachBaseContext(RongConfigurationManager.getInstance()
                .getConfigurationContext(base));
    }

    @Override
    public void setContentView(View view) {
        // Subclass content is added as a child of the ViewFlipper below the header rather than
        // replacing the whole window.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        mContentView.addView(view, layoutParams);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with no parent, so any layout params on the root are dropped and replaced by
        // the match_parent params in setContentView(View).
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        setContentView(view);
    }

    public void setHeadVisibility(int visibility) {
        mHeadLayout.setVisibility(visibility);
    }

    public void setHeadLeftButtonVisibility(int visibility) {
        mBtnLeft.setVisibility(visibility);
    }

    public void setHeadRightButtonVisibility(int visibility) {
        mBtnRight.setVisibility(visibility);
    }

    @Override
    public void setTitle(int titleId) {
        // The integer and string overloads all end in setTitle(String, boolean); the one-argument
        // forms pass false.
        setTitle(getString(titleId), false);
    }

    public void setTitle(int titleId, boolean showBackBtn) {
        setTitle(getString(titleId), showBackBtn);
    }

    public void setTitle(String titleStr) {
        setTitle(titleStr, false);
    }

    public void setTitle(String titleStr, boolean showBackBtn) {
        mTitle.setText(titleStr);
        if (showBackBtn) {
            mBtnLeft.setVisibility(View.GONE);
        } else {
            mBtnLeft.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads versionName of this app's own package; any exception falls back to "1.0.0" after
     * printing the stack trace.
     */
    public String getVersionName() {
        String version;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {
            version = "1.0.0";
            e.printStackTrace();
        }
        return version;
    }

    /**
     * The default action closes this screen.
     */
    public void onHeadLeftButtonClick(View v) {
        finish();
    }

    /**
     * Empty by default, so only subclasses that use the right button need to override it.
     */
    public void onHeadRightButtonClick(View v) {

    }

    public ImageView getHeadLeftButton() {
        return mBtnLeft;
    }

    public void setHeadLeftButton(ImageView mBtnLeft) {
        this.mBtnLeft = mBtnLeft;
    }

    public ImageView getHeadRightButton() {
        return mBtnRight;
    }

    public void setHeadRightButton(ImageView mBtnRight) {
        this.mBtnRight = mBtnRight;
    }

    public Drawable getHeadBackButtonDrawable() {
        return mBtnBackDrawable;
    }

    public void setBackButtonDrawable(Drawable mBackButtonDrawable) {
        this.mBtnBackDrawable = mBackButtonDrawable;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause for Umeng session tracking.
        MobclickAgent.onResume(this);
        // Tells the IM client the app is in the foreground, then asks SealAppContext to check the
        // connection with this activity.
        RongIMClient.getInstance().appOnStart();
        SealAppContext.getInstance().checkConnectionStatus(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Every request overload passes this activity as the OnDataListener, so work and results come
     * back through doInBackground, onSuccess and onFailure below; nothing happens if the manager
     * is null.
     */
    public void request(int requestCode) {
        if (mAsyncTaskManager != null) {
            mAsyncTaskManager.request(requestCode, this);
        }
    }

    public void request(String token, int requestCode) {
        if (mAsyncTaskManager != null) {
            mAsyncTaskManager.request(token, requestCode, this);
        }
    }

    public void request(int requestCode, boolean isFrontDesk) {
        if (mAsyncTaskManager != null) {
            mAsyncTaskManager.request(requestCode, isFrontDesk, this);
        }
    }

    public void cancelRequest() {
        if (mAsyncTaskManager != null) {
            mAsyncTaskManager.cancelRequest();
        }
    }

    /**
     * Returns null by default; subclasses that issue requests override this to do the work for
     * each requestCode.
     */
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {

    }

    /**
     * Only state -200 and state -400 show a toast, each with its own string resource; other states
     * and the requestCode are ignored unless a subclass overrides this.
     */
    @Override
    public void onFailure(int requestCode, int state, Object result) {
        switch (state) {
            case -200:
                NToast.shortToast(mContext, mContext.getString(R.string.network_error_and_retry_after));
                break;
            case -400:
                NToast.shortToast(mContext, mContext.getString(R.string.network_unavailable));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Activity.onTouchEvent only receives touches no view consumed, so a release on empty space
     * while some view has focus hides the keyboard and returns the hide call's result instead of
     * passing the event to super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //点击空白处关闭软键盘
        if (getCurrentFocus() != null && event.getAction() == MotionEvent.ACTION_UP) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Same hiding as in onTouchEvent but callable directly; nothing happens when no view has
     * focus.
     */
    public void hideInputKeyboard() {
        //点击空白处关闭软键盘
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // 页面跳转
    protected void skipIntent(Activity mContext, Bundle bundle, Class<?> cls) {
        // The bundle is optional; null skips adding extras.
        Intent intent = new Intent(mContext, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        mContext.startActivity(intent);
    }

    protected void skipIntent(Activity mContext, Class<?> cls) {
        skipIntent(mContext, null, cls);
    }

    protected void skipIntentForResult(Activity mContext, Bundle bundle, Class<? extends Activity> cls, int requestCode) {
        Intent intent = new Intent(mContext, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // startActivityForResult is called on this activity, so onActivityResult fires here with
        // the given requestCode.
        startActivityForResult(intent, requestCode);
    }

    protected void skipIntentForResult(Activity mContext, Class<? extends Activity> cls, int requestCode) {
        skipIntentForResult(mContext, null, cls, requestCode);
    }
}
