/*
 * Stand-in for com.king.app.updater.http.OkHttpManager of the AppUpdater library (1.0.x): downloads
 * with OkHttp; requests follow the chat.server setting (see com.zl.library.interceptor.ServerOverride).
 */
package com.king.app.updater.http;

import com.zl.library.interceptor.ServerOverride;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpManager implements IHttpManager {
    private static final OkHttpManager INSTANCE = new OkHttpManager();
    private final OkHttpClient client = new OkHttpClient();

    public static OkHttpManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void download(String url, File file) throws IOException {
        // This download blocks and throws IOException instead of reporting through the library's
        // callback, and it first passes the URL through ServerOverride.apply, which the library
        // does not do.
        Response response = client.newCall(new Request.Builder().url(ServerOverride.apply(url)).build()).execute();
        try {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + url);
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            } finally {
                out.close();
            }
        } finally {
            response.close();
        }
    }
}
