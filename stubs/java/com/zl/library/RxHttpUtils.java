// Stand-in for com.zl.library.RxHttpUtils (an RxJava/Retrofit HTTP helper library): Retrofit services on
// one shared OkHttp client that sends the login token and honours the chat.server setting.
package com.zl.library;

import com.zl.library.interceptor.ServerOverride;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public final class RxHttpUtils {
    public static final String BASE_URL = "https://chat-server.example/";

    /** Supplies the saved login token sent in the "token" header. */
    public interface TokenProvider {
        String getToken();
    }

    private interface UploadApi {
        @Multipart
        @POST
        Observable<ResponseBody> upload(@Url String url, @Header("token") String token, @Part MultipartBody.Part file);
    }

    private static volatile TokenProvider sTokenProvider;
    private static OkHttpClient sClient;
    private static Retrofit sRetrofit;

    private RxHttpUtils() {
    }

    public static void setTokenProvider(TokenProvider provider) {
        sTokenProvider = provider;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            Request.Builder builder = request.newBuilder().url(ServerOverride.apply(request.url()));
                            TokenProvider provider = sTokenProvider;
                            String token = provider == null ? null : provider.getToken();
                            if (isEmpty(request.header("token")) && !isEmpty(token)) {
                                builder.header("token", token);
                            }
                            return chain.proceed(builder.build());
                        }
                    })
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }

    private static synchronized Retrofit retrofit() {
        if (sRetrofit == null) {
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(getOkHttpClient())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return sRetrofit;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static <T> T createApi(Class<T> cls) {
        return retrofit().create(cls);
    }

    /** Posts the file as the multipart part "file"; the reply body is left to the caller. */
    public static Observable<ResponseBody> uploadImage(String url, String filePath, String token) {
        File file = new File(filePath);
        String type = URLConnection.guessContentTypeFromName(file.getName());
        RequestBody body = RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);
        return createApi(UploadApi.class).upload(url, token, part);
    }
}
