/*
 * Confirms the user's fingerprint and, on a match, flips the stored TOUCH_ID flag between on and
 * off before going back. Views are bound first, then the state listener and RxFingerPrinter are
 * set up. Each onResume builds a fresh observer and starts a scan, and onPause disposes it. The
 * observer drives the FingerPrinterView state: 2 on a match, and 1 on a failed attempt, which the
 * listener at once resets to 0.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.widget.LinearLayout;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;
import cn.rongcloud.guoliao.ui.activity.user.FingerPrinterView;

import io.reactivex.observers.DisposableObserver;

import zwh.com.lib.FPerException;
import zwh.com.lib.IdentificationInfo;
import zwh.com.lib.RxFingerPrinter;

public class TouchIDActivity extends BaseActivity {
    private FingerPrinterView mFingerPrinterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touch_id);
        setTitle("指纹验证");
        // initView must come first, because initViews attaches a listener to the view that
        // initView looks up.
        initView();
        initViews();
    }

    protected void initViews() {
        mFingerPrinterView.setOnStateChangedListener(new FingerPrinterView.OnStateChangedListener() {
            @Override
            public void onChange(int state) {
                if (state == 1) {
                    //出错后回到初始状态
                    mFingerPrinterView.setState(0);
                }
            }
        });

        mRxfingerPrinter = new RxFingerPrinter(this);
        mRxfingerPrinter.setLogging(false);

    }

    private void initCreateTouch() {
        // A new observer is built every time because the previous one was disposed in onPause, and
        // a disposed observer gets no further events.
        createObserver();
        mRxfingerPrinter
                .begin()
                .subscribe(observer)
        ;
    }

    @Override
    protected void onResume() {
        super.onResume();
        initCreateTouch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops this resume's scan; the next onResume starts a new one.
        observer.dispose();
    }

    private void createObserver() {
        observer = new DisposableObserver<IdentificationInfo>() {
            @Override
            protected void onStart() {
                // Runs when the subscription starts. State 3 is left as it is, states 1 and 2 are
                // reset to 0, and any other state is set to 3.
                if (mFingerPrinterView.getState() == 3) {
                    return;
                }
                if (mFingerPrinterView.getState() == 2
                        || mFingerPrinterView.getState() == 1) {
                    mFingerPrinterView.setState(0);
                } else {
                    mFingerPrinterView.setState(3);
                }

            }

            @Override
            public void onNext(IdentificationInfo identificationInfo) {
                if (identificationInfo.isSuccessful()) {//成功
                    mFingerPrinterView.setState(2);
                    NToast.shortToast(TouchIDActivity.this, "验证指纹成功");
                    // Each match toggles TOUCH_ID, so one success turns it off if it was on and on
                    // if it was off; an unset flag counts as off.
                    if (App.getBoolean("TOUCH_ID", false)) {
                        App.saveBoolean("TOUCH_ID", false);
                    } else {
                        App.saveBoolean("TOUCH_ID", true);
                    }
                    onBackPressed();

                } else {
                    FPerException exception = identificationInfo.getException();
                    if (exception != null) {
                        String errorMsg = exception.getDisplayMessage();
                        // This one message is not shown; every other exception message is toasted
                        // to the user.
                        if (!errorMsg.equals("没有开启锁屏密码")) {
                            NToast.shortToast(TouchIDActivity.this, errorMsg);
                        }
                    }
                    // Set even when no exception is attached; the state listener then returns the
                    // view to 0.
                    mFingerPrinterView.setState(1);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
    }

    private RxFingerPrinter mRxfingerPrinter;
    private DisposableObserver<IdentificationInfo> observer;
    private boolean isSettingPage = false;
    private LinearLayout mLlMain;
    private CardView mCv;

    private void initView() {
        mLlMain = findViewById(R.id.ll_main);
        mCv = findViewById(R.id.cv);
        mFingerPrinterView = findViewById(R.id.fpv);
    }

}
