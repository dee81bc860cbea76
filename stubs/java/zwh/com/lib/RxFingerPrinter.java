/*
 * Stand-in for zwh.com.lib.RxFingerPrinter (RxFingerPrinter library): begin() checks the sensor,
 * the screen lock and the enrolled fingers, then listens to the platform's FingerprintManager and
 * emits an IdentificationInfo for each finger laid on (a failed one carries its message); the
 * check stops when the subscriber disposes.
 */
package zwh.com.lib;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

public class RxFingerPrinter {
    private final Activity activity;
    private boolean logging;

    public RxFingerPrinter(Activity activity) {
        this.activity = activity;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    public Observable<IdentificationInfo> begin() {
        return Observable.create(new ObservableOnSubscribe<IdentificationInfo>() {
            @Override
            public void subscribe(final ObservableEmitter<IdentificationInfo> emitter) {
                String problem = problem();
                if (problem != null) {
                    fail(emitter, problem);
                    return;
                }
                final CancellationSignal signal = new CancellationSignal();
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        signal.cancel();
                    }
                });
                manager().authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        emitter.onNext(new IdentificationInfo(null));
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        fail(emitter, "指纹不匹配，请重试");
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) fail(emitter, String.valueOf(errString));
                    }
                }, null);
            }
        });
    }

    private FingerprintManager manager() {
        return Build.VERSION.SDK_INT >= 23
                ? (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE) : null;
    }

    private String problem() {
        FingerprintManager manager = manager();
        if (manager == null || !manager.isHardwareDetected()) return "该设备不支持指纹识别";
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        if (!keyguard.isKeyguardSecure()) return "没有开启锁屏密码";
        if (!manager.hasEnrolledFingerprints()) return "没有录入指纹";
        return null;
    }

    private void fail(ObservableEmitter<IdentificationInfo> emitter, String message) {
        if (logging) Log.d("RxFingerPrinter", message);
        emitter.onNext(new IdentificationInfo(new FPerException(message)));
    }
}
