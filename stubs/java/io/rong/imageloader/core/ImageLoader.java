// Stand-in for io.rong.imageloader.core.ImageLoader (the IM kit's copy of Universal Image Loader): hands on
// to UIL 1.9.5's ImageLoader.
package io.rong.imageloader.core;

import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

public class ImageLoader {
    private static final ImageLoader sInstance = new ImageLoader();

    protected ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return sInstance;
    }

    private static com.nostra13.universalimageloader.core.ImageLoader uil() {
        return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    public void init(ImageLoaderConfiguration configuration) {
        uil().init(configuration.configuration);
    }

    public void displayImage(String uri, ImageView imageView) {
        uil().displayImage(uri, imageView);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        uil().displayImage(uri, imageView, options == null ? null : options.options);
    }

    /** UIL's disk cache: get(uri) gives the cached file (null when not cached). */
    public DiskCache getDiskCache() {
        return uil().getDiskCache();
    }
}
