/*
 * Lets the user pick an image through the system content picker and makes it one chat's
 * background. onCreate records targetId and starts the picker on tap. onActivityResult copies the
 * picked content into the app's private files under backgroundKey(targetId), saves that file's
 * path with App.saveString under the same key, and closes the screen. The key therefore names both
 * the copied file and the setting.
 */
package cn.rongcloud.guoliao.ui.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import cn.rongcloud.guoliao.App;
import cn.rongcloud.guoliao.R;
import cn.rongcloud.guoliao.server.utils.NToast;
import cn.rongcloud.guoliao.ui.activity.BaseActivity;

/**
 * The chat background of the conversation in the "targetId" extra: a picture the user picks is
 * copied into the app's files and its path kept under backgroundKey(targetId), where
 * ConversationActivity reads it.
 */
public class SelectPicBgActivity extends BaseActivity {
    /**
     * Request code checked in onActivityResult so that results of other requests are ignored.
     */
    private static final int PICK_IMAGE = 1;
    private String targetId;

    /** The settings key holding the background picture's path for this chat. */
    public static String backgroundKey(String targetId) {
        return "chat_bg_" + targetId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pic_bg);
        setTitle("聊天背景");
        targetId = getIntent().getStringExtra("targetId");
        findViewById(R.id.select_from_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other requests and results without a Uri return at once and change
        // nothing.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Each chat has one file, so a new pick overwrites the previous copy; FileOutputStream
        // truncates it on opening.
        File file = new File(getFilesDir(), backgroundKey(targetId));
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which stops the loop; copying in 8 KB
            // chunks keeps memory use small for large images.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            NToast.shortToast(this, "无法读取该图片");
            return;
        }
        App.saveString(backgroundKey(targetId), file.getAbsolutePath());
        NToast.shortToast(this, "设置聊天背景成功");
        finish();
    }
}
