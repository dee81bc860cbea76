package cn.rongcloud.guoliao.server.network.http;

import android.content.Context;

import com.zl.library.RxHttpUtils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking GET/POST on the shared OkHttp client (so the chat.server setting and the login token apply).
 * Call it off the main thread.
 */
public class SyncHttpClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static SyncHttpClient instance;

    private SyncHttpClient() {
    }

    public static synchronized SyncHttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new SyncHttpClient();
        }
        return instance;
    }

    /** GETs the URL and returns the reply body. */
    public String get(String url) throws HttpException {
        return execute(new Request.Builder().url(url).get().build());
    }

    /** POSTs the JSON text to the URL and returns the reply body. */
    public String post(String url, String json) throws HttpException {
        return execute(new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build());
    }

    private String execute(Request request) throws HttpException {
        try (Response response = RxHttpUtils.getOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new HttpException("HTTP " + response.code() + " for " + request.url());
            }
            return response.body() == null ? "" : response.body().string();
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }
}
