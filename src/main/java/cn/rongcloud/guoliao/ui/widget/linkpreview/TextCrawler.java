/*
 * Builds a link preview in three steps. makePreview reports the start and finds the first http(s)
 * link, a new thread fetches and parses the page with crawl, and the result is posted back to the
 * main looper for the callback. crawl runs regular expressions over the raw HTML through meta,
 * attr and tag, and first picks the preferred of two candidates. Each call starts its own thread
 * and shares no state with other calls.
 */
package cn.rongcloud.guoliao.ui.widget.linkpreview;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import com.zl.library.RxHttpUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Makes the preview of the first http(s) link in a text: fetches the page on a background thread
 * and reads its title, description and first picture (Open Graph tags first, then the plain ones).
 * A page that can't be read gives a content holding only the link (as its final URL).
 */
public class TextCrawler {
    /**
     * A link runs from the scheme to the next whitespace, so any trailing punctuation stays part
     * of it.
     */
    private static final Pattern URL = Pattern.compile("https?://[^\\s]+", Pattern.CASE_INSENSITIVE);
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern IMG = Pattern.compile("<img\\s[^>]*src\\s*=\\s*[\"']([^\"']+)[\"']",
            Pattern.CASE_INSENSITIVE);

    public void makePreview(final LinkPreviewCallback callback, String text) {
        callback.onPre();
        // onPre runs on the calling thread. Text with no link still gets onPos, with an empty
        // content and isNull true.
        final Matcher m = URL.matcher(text);
        final String url = m.find() ? m.group() : null;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SourceContent read = url == null ? null : crawl(url);
                final SourceContent content = read != null ? read : new SourceContent();
                // When the fetch fails, the link is kept as finalUrl so the caller can still show
                // it.
                if (read == null && url != null) {
                    content.finalUrl = url;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPos(content, read == null);
                    }
                });
            }
        }).start();
    }

    /** The page's content, or null when it cannot be read. */
    private static SourceContent crawl(String url) {
        // A link that OkHttp cannot parse counts as unreadable, the same as a failed request.
        HttpUrl page = HttpUrl.parse(url);
        if (page == null) {
            return null;
        }
        try {
            Response response = RxHttpUtils.getOkHttpClient().newCall(new Request.Builder().url(page).build()).execute();
            try {
                if (!response.isSuccessful() || response.body() == null) {
                    return null;
                }
                String html = response.body().string();
                SourceContent content = new SourceContent();
                content.finalUrl = url;
                // cannonicalUrl holds only the host name, without scheme or path.
                content.cannonicalUrl = page.host();
                content.title = first(meta(html, "og:title"), tag(html, TITLE));
                content.description = first(meta(html, "og:description"), meta(html, "description"));
                String image = first(meta(html, "og:image"), tag(html, IMG));
                // A relative picture path such as "/img/a.png" is resolved against the page
                // address. If resolve cannot build a URL it returns null, and no picture is added.
                HttpUrl imageUrl = image.isEmpty() ? null : page.resolve(image);
                if (imageUrl != null) {
                    content.images.add(imageUrl.toString());
                }
                return content;
            } finally {
                // The response is closed on every way out of the try, including the early return.
                response.close();
            }
        } catch (Exception e) {
            // Any network or parsing error counts as unreadable and leads to the link-only
            // content.
            return null;
        }
    }

    /** The content of the meta tag with this property or name, or "". */
    private static String meta(String html, String name) {
        Matcher m = META.matcher(html);
        while (m.find()) {
            String tag = m.group();
            // Either attribute matches, case-insensitively, so og:title given as name and
            // description given as property are both found. The first matching tag in the page
            // wins.
            if (attr(tag, "property").equalsIgnoreCase(name) || attr(tag, "name").equalsIgnoreCase(name)) {
                return attr(tag, "content");
            }
        }
        return "";
    }

    private static String attr(String tag, String name) {
        // Only quoted values match; an unquoted value gives "". The leading \s keeps "name" from
        // matching inside a longer attribute name. Entities are decoded and whitespace is trimmed.
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE).matcher(tag);
        return m.find() ? Html.fromHtml(m.group(1)).toString().trim() : "";
    }

    private static String tag(String html, Pattern pattern) {
        Matcher m = pattern.matcher(html);
        // Only the first match counts, for example the first <img> on the page. Its group is
        // decoded and trimmed like an attribute value.
        return m.find() ? Html.fromHtml(m.group(1)).toString().trim() : "";
    }

    private static String first(String a, String b) {
        // Every helper returns "" rather than null when nothing matches, so an empty first
        // candidate falls back to the second.
        return a.isEmpty() ? b : a;
    }
}
