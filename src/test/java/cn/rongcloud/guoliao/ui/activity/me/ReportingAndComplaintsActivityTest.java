/*
 * Walks a report from the settings row through the reason list to the info screen. It checks the
 * assistant text and the notice link, fetching the notice page from the test server. A reason then
 * opens the info screen with request code 300, where an album picture and a camera picture are
 * supplied by answering the picture requests with real PNG files. Sending uploads the pictures one
 * at a time before posting the report, and switching the chat.server property between the uploads
 * makes the second one fail so that a resend is covered. Native graphics mode lets the PNGs be
 * encoded and decoded for real.
 */
package cn.rongcloud.guoliao.ui.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.ui.activity.DiscoverDetailedActivity;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Reporting: the reasons, then the text and pictures of the report (shown by the native graphics). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportingAndComplaintsActivityTest extends MeTestSupport {
    /**
     * Writes an 8 by 8 ARGB picture as PNG at full quality, small but decodable.
     */
    private static void writePng(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Taps a picture slot and a button of the sheet; returns the picture request sent. */
    private ShadowActivity.IntentForResult pick(Activity screen, int slot, int button) {
        click(screen, slot);
        // The sheet is the latest dialog; its middle button is used for the album and its confirm
        // button for the camera.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    @Test
    public void aReportWithPicturesIsUploadedAndSent() throws Exception {
        // Camera and storage are granted up front so both picture requests below can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReportingAndComplaintsActivity reasons = openFromSettings(R.id.ac_set_jubao);
        waitUntil("assistant line", () -> text(reasons, R.id.tips_tv).contains("10001"));
        click(reasons, R.id.toushou_bot_tv);
        Intent notice = nextStarted(reasons);
        assertEquals(DiscoverDetailedActivity.class.getName(), notice.getComponent().getClassName());
        String page = notice.getStringExtra(Intent.EXTRA_TEXT);
        // Only the part of the link from /chat onward is kept and fetched from the test server's
        // own address.
        assertTrue(new OkHttpClient().newCall(new Request.Builder().url(server.url() + page.substring(page.indexOf("/chat"))).build())
                .execute().body().string().contains("投诉须知"));
        RecyclerView list = (RecyclerView) reasons.findViewById(R.id.rv);
        // Four reasons; the third one is tapped, and it is saved in the report as type 2.
        assertEquals(4, list.getAdapter().getItemCount());
        list.getChildAt(2).performClick();
        ShadowActivity.IntentForResult next = shadowOf(reasons).getNextStartedActivityForResult();
        assertEquals(300, next.requestCode);
        ReportingInfoActivity info = start(ReportingInfoActivity.class, next.intent);

        click(info, R.id.de_login_sign);
        waitForToast("举报内容不能为空！");
        ShadowActivity.IntentForResult album = pick(info, R.id.image_1, R.id.bottom_menu_middle);
        File picked = new File(info.getCacheDir(), "album.png");
        writePng(picked);
        // A file URI answers the album request; a successful pick reveals the next picture slot.
        shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(View.VISIBLE, info.findViewById(R.id.image_2).getVisibility());
        ShadowActivity.IntentForResult camera = pick(info, R.id.image_2, R.id.bottom_menu_confirm);
        // The camera request names its output file, so the PNG is written into the external cache
        // under that file's name and the request is answered OK with no data.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePng(new File(info.getExternalCacheDir(), output.getLastPathSegment()));
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, info.findViewById(R.id.image_3).getVisibility());
        type(info, R.id.feedback_et, "He asked for money");
        // The counter shows the typed length out of 250: "He asked for money" has 18 characters.
        assertEquals("18/250", text(info, R.id.feedback_tv));
        click(info, R.id.de_login_sign); // the first picture goes up; its answer waits for the main looper
        Request first = new Request.Builder().url(server.url() + "/chat/file/get/1.png").build();
        // Polls up to 500 times, 10 ms apart, until the first upload can be fetched back, so the
        // address is switched only after the first picture is stored.
        for (int i = 0; i < 500; i++) {
            Response stored = new OkHttpClient().newCall(first).execute();
            stored.close();
            if (stored.code() == 200) break;
            Thread.sleep(10);
        }
        System.setProperty("chat.server", "http://127.0.0.1:1"); // so the second one fails
        waitForToast("网络连接失败，请检查网络");
        System.setProperty("chat.server", server.url()); // and the report is sent again
        click(info, R.id.de_login_sign);
        waitForToast("举报成功");
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        Map<String, Object> report = server.settings.complaints().get(0);
        assertEquals("He asked for money", report.get("complaint"));
        assertEquals(2, report.get("type"));
        // The report joins its picture paths with commas; both pictures must be there after the
        // resend.
        String[] pictures = String.valueOf(report.get("pictureId")).split(",");
        assertEquals(2, pictures.length);
        assertTrue(pictures[0].startsWith("/chat/file/get/") && pictures[1].endsWith(".jpg"));
        // Answering the reason screen's request with OK makes it finish as well.
        shadowOf(reasons).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertTrue(reasons.isFinishing());
    }
}
