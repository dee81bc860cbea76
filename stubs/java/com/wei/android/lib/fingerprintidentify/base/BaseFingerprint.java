/*
 * Stand-in for com.wei.android.lib.fingerprintidentify.base.BaseFingerprint (FingerprintIdentify
 * library): the callbacks of a fingerprint check.
 */
package com.wei.android.lib.fingerprintidentify.base;

public abstract class BaseFingerprint {
    public interface ExceptionListener {
        void onCatchException(Throwable exception);
    }

    public interface IdentifyListener {
        void onSucceed();

        void onNotMatch(int availableTimes);

        void onFailed(boolean isDeviceLocked);

        void onStartFailedByDeviceLocked();
    }
}
