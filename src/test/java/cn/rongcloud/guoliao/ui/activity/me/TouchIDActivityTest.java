/*
 * Tests turning on fingerprint payment through Robolectric's fingerprint shadow. The helper
 * declares fingerprint hardware, a secure keyguard and one enrolled finger before opening the
 * wallet, and the wallet's fingerprint switch then opens the touch screen. One test follows the
 * view's state and toasts through a failed finger and a matching one, then checks the saved
 * TOUCH_ID flag. The other checks that scanning stops while the screen is paused and starts again
 * when it resumes.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.activity.user.FingerPrinterView;

@RunWith(RobolectricTestRunner.class)
public class TouchIDActivityTest extends WalletTestSupport {
    private MyWalletActivity walletWithAFinger() throws Exception {
        // All four sensor settings are made before the wallet opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        sensor().setIsHardwareDetected(true);
        sensor().setDefaultFingerprints(1);
        return openWallet();
    }

    @Test
    public void matchingFingerTurnsFingerprintPaymentOnAndAFailedOneShowsItsMessage() throws Exception {
        MyWalletActivity wallet = walletWithAFinger();
        click(wallet, R.id.check_zhiwen);
        TouchIDActivity touch = next(wallet);
        FingerPrinterView view = (FingerPrinterView) touch.findViewById(R.id.fpv);
        // The view's state reads 3 while waiting, 0 after the failed finger and 2 after the match.
        assertEquals(3, view.getState());
        sensor().authenticationFails();
        waitForToast("指纹不匹配，请重试");
        assertEquals(0, view.getState());
        sensor().authenticationSucceeds();
        waitForToast("验证指纹成功");
        assertEquals(2, view.getState());
        assertTrue(App.getBoolean("TOUCH_ID", false));
        assertTrue(touch.isFinishing());
    }

    @Test
    public void scanningStopsWhilePausedAndStartsAgainOnResume() throws Exception {
        MyWalletActivity wallet = walletWithAFinger();
        click(wallet, R.id.check_zhiwen);
        // Built through its own controller rather than next so the test can pause and resume it.
        ActivityController<TouchIDActivity> touch = Robolectric.buildActivity(TouchIDActivity.class, nextStarted(wallet)).setup();
        touch.pause();
        try {
            // The shadow throws IllegalStateException when no authentication is pending, so
            // reaching the catch proves the pause cancelled the scan.
            sensor().authenticationSucceeds();
            fail("still scanning while paused");
        } catch (IllegalStateException expected) {
            // no scan is waiting for a finger
        }
        touch.resume();
        sensor().authenticationSucceeds();
        waitForToast("验证指纹成功");
        assertTrue(App.getBoolean("TOUCH_ID", false));
        // This controller belongs to the test; the shared teardown only closes the wallet.
        touch.pause().stop().destroy();
    }
}
