/*
 * Runs the app under Robolectric the way a launch would. It uses a given chat.server address or
 * starts a ChatServer and publishes its URL in that system property, then resolves the package's
 * launcher intent. For up to ten hops it builds the named activity, lets it run through settle and
 * follows the next activity that one starts. The last activity reached is printed with the path of
 * class names and drawn to a PNG; the finally block removes the server and property only when this
 * run created them.
 */
package cn.rongcloud.guoliao;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zl.library.RxHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.server.ChatServer;

/**
 * "Start the app" (not part of the test run): mvn -q -Pstart test. Starts the stand-in server on a
 * loopback port (unless -Dchat.server=... is given), launches the launcher activity, follows the
 * screens it opens, prints the one on screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // Stays null when the address was supplied from outside, which tells the finally block not
        // to clean anything up.
        ChatServer server = null;
        String given = System.getProperty("chat.server");
        if (given == null || given.trim().isEmpty()) {
            // Port 0, as in TestSupport, so that a free port is chosen.
            server = new ChatServer(0);
            // Set before the first activity is built.
            System.setProperty("chat.server", server.url());
        }
        System.out.println("START: chat.server=" + System.getProperty("chat.server"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertNotNull("no launcher activity", intent);
            Activity onScreen = null;
            StringBuilder path = new StringBuilder();
            // The loop stops when a screen starts nothing, or after 10 hops, which bounds a cycle
            // such as A -> B -> A; earlier activities are not destroyed.
            for (int hop = 0; hop < 10 && intent != null; hop++) {
                // setup drives the activity through create, start, postCreate, resume and visible.
                onScreen = launch(intent).get();
                // The separator goes only between names, so three hops print "A -> B -> C".
                path.append(path.length() == 0 ? "" : " -> ").append(onScreen.getClass().getSimpleName());
                intent = settle(onScreen);
            }
            System.out.println("START: path " + path);
            System.out.println("START: on screen: " + onScreen.getClass().getName());
            // The directory is the basedir property when it is set, otherwise the working
            // directory.
            File png = new File(System.getProperty("basedir", "."), "target/start.png");
            screenshot(onScreen, png);
            System.out.println("START: screenshot " + png.getAbsolutePath());
        } finally {
            if (server != null) {
                System.clearProperty("chat.server");
                server.close();
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        // Requires an intent that names an explicit component, as the launcher intent and the
        // intents of started activities do here.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The raw cast satisfies buildActivity's Class<T> parameter; a copy of the intent is
        // passed, so the recorded intent is left untouched.
        return Robolectric.buildActivity((Class) cls, new Intent(intent)).setup();
    }

    /** Runs the main looper in step with real time until the activity starts another or goes quiet. */
    private static Intent settle(Activity activity) throws InterruptedException {
        long start = System.nanoTime();
        long quietSince = -1;
        while (true) {
            // The looper clock advances by 25 ms, matched by the sleep below, so delayed posts
            // fire close to real time while HTTP callbacks arrive from background threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            long elapsed = (System.nanoTime() - start) / 1_000_000;
            // Quiet means no OkHttp call is in flight on RxHttpUtils' client.
            boolean quiet = RxHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0;
            // Any call in flight restarts the quiet period.
            if (!quiet) quietSince = -1;
            else if (quietSince < 0) quietSince = elapsed;
            // Hard cap of 10 s, even while calls keep running.
            if (elapsed >= 10000) return null;
            // Once at least 1.5 s have passed, 300 ms without calls ends the wait: calls ending at
            // 800 ms return at 1500 ms, and calls ending at 1400 ms return at about 1700 ms.
            if (elapsed >= 1500 && quietSince >= 0 && elapsed - quietSince >= 300) return null;
            Thread.sleep(25);
        }
    }

    private static void screenshot(Activity activity, File out) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A zero size means layout has not happened, and Bitmap.createBitmap rejects a zero width
        // or height.
        assertTrue("window not laid out", root.getWidth() > 0 && root.getHeight() > 0);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw real pixels of the whole decor view.
        root.draw(new Canvas(bitmap));
        out.getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(out);
        try {
            // PNG is lossless, so the quality value of 100 has no effect; compress returns false
            // if writing fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        } finally {
            os.close();
        }
    }
}
