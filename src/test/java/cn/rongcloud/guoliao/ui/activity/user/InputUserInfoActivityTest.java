/*
 * Completes the profile for an account that has just registered and logged in without one. Setup
 * grants camera and storage permissions, logs in and starts the profile screen from the intent
 * that login returns, and every test shares that screen. Avatars arrive through the
 * activity-result path that the avatar sheet starts, fed with a small PNG the test writes.
 * Submission waits for any upload to end, then sets the name and the woman box. Each test then
 * checks what the server stored.
 */
package cn.rongcloud.guoliao.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.TestSupport;
import cn.rongcloud.guoliao.server.widget.LoadDialog;
import cn.rongcloud.guoliao.ui.activity.MainActivity;

/** Completing the profile after the first login. */
@RunWith(RobolectricTestRunner.class)
public class InputUserInfoActivityTest extends TestSupport {
    /**
     * Rebuilt before each test from the login intent, which carries the phone and password.
     */
    private InputUserInfoActivity screen;

    @Before
    public void loginWithIncompleteProfile() throws Exception {
        // Both avatar paths below need these permissions, so they are granted before the screen
        // exists.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        register("13600000001", "secret1");
        Intent profile = login("13600000001", "secret1");
        screen = start(InputUserInfoActivity.class, profile);
    }

    /**
     * Writes an 8 by 8 opaque single-colour PNG at quality 100, giving the avatar paths a real
     * image file to read.
     */
    private static void writePng(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Taps the avatar and one of the sheet's buttons; returns the picture request it sends. */
    private ShadowActivity.IntentForResult pickAvatar(int button) {
        click(screen, R.id.mine_header);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(button).performClick();
        // The same start is recorded in both the for-result queue and the plain queue. Popping the
        // plain one as well stops it from being mistaken for the screen opened after submit.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity();
        return request;
    }

    private void submit(String name) throws Exception {
        // Passes once no loading dialog exists or the one that exists is hidden, so an avatar
        // upload started earlier has ended before the form is sent.
        waitUntil("no upload running", () -> LoadDialog.getLoadDialog() == null || !LoadDialog.getLoadDialog().isShowing());
        type(screen, R.id.reg_username, name);
        ((CheckBox) screen.findViewById(R.id.cb_woman)).setChecked(true);
        click(screen, R.id.reg_button);
    }

    @Test
    public void avatarFromAlbumCityNameAndSexCompleteTheProfile() throws Exception {
        ShadowActivity.IntentForResult pick = pickAvatar(R.id.bottom_menu_middle);
        // Request code 3 belongs to the album button; the camera path is told apart by its intent
        // action instead.
        assertEquals(3, pick.requestCode);
        File picked = new File(screen.getCacheDir(), "album.png");
        writePng(picked);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(View.GONE, screen.findViewById(R.id.show_title_tv_header).getVisibility());
        click(screen, R.id.reg_country_select);
        // The area picker's confirm button is found by its tag in the dialog window. Confirming
        // without scrolling yields the province and city checked on the next line.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("confirm").performClick();
        assertEquals("广东省 深圳市", text(screen, R.id.reg_country_name));
        submit("Alice");
        assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        Map<String, Object> user = server.user("13600000001");
        assertEquals("Alice", user.get("nickName"));
        assertEquals(2, ((Number) user.get("sex")).intValue());
        assertEquals("广东省 深圳市", user.get("area"));
        assertTrue(String.valueOf(user.get("avatar")).startsWith("/chat/file/get/"));
        assertEquals(1, ((Number) user.get("hasPerfect")).intValue());
        // The password that login handed over must not end up in the config preferences.
        assertFalse(screen.getSharedPreferences("config", 0).contains("loginpassword"));
    }

    @Test
    public void skipOpensMain() throws Exception {
        click(screen, R.id.tiaoguo_tv);
        assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        // Skip both opens the main screen and finishes this one, so Back does not return here.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void avatarFromCamera() throws Exception {
        ShadowActivity.IntentForResult take = pickAvatar(R.id.bottom_menu_confirm);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
        // The camera intent names its output URI. The PNG is written into the external cache under
        // that URI's last segment, and the result carries no data, so the screen must read the
        // photo from that file.
        Uri output = take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePng(new File(screen.getExternalCacheDir(), output.getLastPathSegment()));
        shadowOf(screen).receiveResult(take.intent, Activity.RESULT_OK, null);
        submit("Bob");
        assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(String.valueOf(server.user("13600000001").get("avatar")).endsWith(".jpg"));
    }

    @Test
    public void profileChecks() throws Exception {
        // Sent with no avatar yet, so the avatar check fires before the name and sex checks.
        submit("Carol");
        waitForToast(screen.getString(R.string.hand_pic_not_null_txt));
        ShadowActivity.IntentForResult pick = pickAvatar(R.id.bottom_menu_middle);
        File picked = new File(screen.getCacheDir(), "album.png");
        writePng(picked);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The form is filled by hand here rather than through submit, so this repeats submit's
        // wait for the upload.
        waitUntil("uploaded", () -> LoadDialog.getLoadDialog() == null || !LoadDialog.getLoadDialog().isShowing());
        type(screen, R.id.reg_username, "");
        click(screen, R.id.reg_button);
        waitForToast(screen.getString(R.string.name_not_null_txt));
        type(screen, R.id.reg_username, "Carol");
        ((CheckBox) screen.findViewById(R.id.cb_woman)).setChecked(false);
        click(screen, R.id.reg_button);
        waitForToast("请选择您的性别");
        // None of the rejected submissions marks the profile as complete.
        assertEquals(0, ((Number) server.user("13600000001").get("hasPerfect")).intValue());
    }
}
