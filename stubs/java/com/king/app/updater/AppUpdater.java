/*
 * Stand-in for com.king.app.updater.AppUpdater of the AppUpdater library (1.0.x): downloads the
 * installer through its IHttpManager into the app's external cache, then opens it for installing
 * (through the app's file provider); a failed download is toasted. No progress is shown.
 */
package com.king.app.updater;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.king.app.updater.http.IHttpManager;
import com.king.app.updater.http.OkHttpManager;

import java.io.File;
import java.io.IOException;

public class AppUpdater {
    private final Context context;
    private final String url;
    private final String filename;
    private IHttpManager httpManager = OkHttpManager.getInstance();

    private AppUpdater(Context context, String url, String filename) {
        this.context = context.getApplicationContext();
        this.url = url;
        this.filename = filename;
    }

    public AppUpdater setHttpManager(IHttpManager httpManager) {
        this.httpManager = httpManager;
        return this;
    }

    /**
     * The library downloads in a service with a progress notification; this stub downloads on a
     * plain thread and shows nothing until the install screen or a failure toast.
     */
    public void start() {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        final File file = new File(dir, filename);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    httpManager.download(url, file);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            install(file);
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "下载失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file),
                        "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static class Builder {
        private String url;
        private String filename;

        public Builder serUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setFilename(String filename) {
            this.filename = filename;
            return this;
        }

        /** Progress is not shown by this stand-in. */
        public Builder setShowPercentage(boolean show) {
            return this;
        }

        public AppUpdater build(Context context) {
            return new AppUpdater(context, url, filename);
        }
    }
}
