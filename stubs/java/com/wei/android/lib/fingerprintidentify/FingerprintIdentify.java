/*
 * Stand-in for com.wei.android.lib.fingerprintidentify.FingerprintIdentify (FingerprintIdentify
 * library): hands on to the platform's FingerprintManager (API 23+). Fingerprints are usable when
 * the sensor is there and a finger is enrolled; startIdentify allows maxTimes wrong fingers.
 */
package com.wei.android.lib.fingerprintidentify;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

public class FingerprintIdentify {
    private final Context context;
    private BaseFingerprint.ExceptionListener exceptionListener;
    private FingerprintManager manager;

    public FingerprintIdentify(Context context) {
        this.context = context;
    }

    /** Pre-23 vendor APIs are not handed on to; only the platform's manager is. */
    public void setSupportAndroidL(boolean support) {
    }

    public void setExceptionListener(BaseFingerprint.ExceptionListener listener) {
        exceptionListener = listener;
    }

    public void init() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            }
        } catch (RuntimeException e) {
            if (exceptionListener != null) exceptionListener.onCatchException(e);
        }
    }

    public boolean isFingerprintEnable() {
        try {
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (RuntimeException e) {
            if (exceptionListener != null) exceptionListener.onCatchException(e);
            return false;
        }
    }

    public void startIdentify(final int maxTimes, final BaseFingerprint.IdentifyListener listener) {
        if (!isFingerprintEnable()) return;
        // The signal stays local to this call, so unlike the library, which offers
        // cancelIdentify(), nothing outside can stop a running check here; it ends only on
        // success, on the maxTimes-th mismatch or on an error.
        final CancellationSignal signal = new CancellationSignal();
        manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            private int failed;

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                listener.onSucceed();
            }

            @Override
            public void onAuthenticationFailed() {
                failed++;
                if (failed < maxTimes) {
                    listener.onNotMatch(maxTimes - failed);
                } else {
                    signal.cancel();
                    listener.onFailed(false);
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) return;
                boolean locked = errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT;
                if (locked && failed == 0) {
                    listener.onStartFailedByDeviceLocked();
                } else {
                    listener.onFailed(locked);
                }
            }
        }, null);
    }
}
