// Stand-in for io.rong.imageloader.core.ImageLoaderConfiguration (the IM kit's copy of Universal Image
// Loader): a UIL 1.9.5 configuration whose downloader honours the chat.server setting.
package io.rong.imageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.zl.library.interceptor.ServerOverride;

import java.io.IOException;
import java.net.HttpURLConnection;

public final class ImageLoaderConfiguration {
    final com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration;

    private ImageLoaderConfiguration(com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static ImageLoaderConfiguration createDefault(Context context) {
        return new ImageLoaderConfiguration(
                new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context)
                        .imageDownloader(new ServerOverrideDownloader(context))
                        .build());
    }

    /** Sends http(s) image requests (and their redirects) to the chat.server address when it is set. */
    static class ServerOverrideDownloader extends BaseImageDownloader {
        ServerOverrideDownloader(Context context) {
            super(context);
        }

        @Override
        protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
            return super.createConnection(ServerOverride.apply(url), extra);
        }
    }
}
