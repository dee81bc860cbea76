// Stand-in for com.zl.library.observer.CommonObserver of the RxHttpUtils library.
package com.zl.library.observer;

import android.app.Dialog;

import java.io.IOException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * Hands each parsed body to {@link #onSuccess}, maps failures to {@link #onError(int, String)} and
 * dismisses the given dialog when the call ends.
 */
public abstract class CommonObserver<T> implements Observer<T> {
    private final Dialog mDialog;

    public CommonObserver() {
        this(null);
    }

    public CommonObserver(Dialog dialog) {
        mDialog = dialog;
    }

    protected abstract void onError(int errorCode, String errorMsg);

    protected abstract void onSuccess(T t);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        dismissDialog();
        if (e instanceof HttpException) {
            onError(((HttpException) e).code(), e.getMessage());
        } else if (e instanceof IOException) {
            onError(-1, "网络连接失败，请检查网络");
        } else {
            onError(-2, e.getMessage());
        }
    }

    @Override
    public void onComplete() {
        dismissDialog();
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
