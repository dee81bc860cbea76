// Stand-in for the server setting of the RxHttpUtils library (com.zl.library): when the Java system
// property chat.server (e.g. http://127.0.0.1:8080) is set, requests go there instead.
package com.zl.library.interceptor;

import okhttp3.HttpUrl;

/**
 * Rewrites scheme, host and port of a URL to the one in the system property {@code chat.server},
 * keeping path and query. The property is read on every call; unset or blank leaves URLs alone.
 */
public final class ServerOverride {
    public static final String PROPERTY = "chat.server";

    private ServerOverride() {
    }

    public static HttpUrl apply(HttpUrl url) {
        String server = System.getProperty(PROPERTY);
        if (url == null || server == null || server.trim().isEmpty()) {
            return url;
        }
        HttpUrl target = HttpUrl.parse(server.trim());
        if (target == null) {
            throw new IllegalStateException(PROPERTY + " is not an http(s) URL: " + server);
        }
        return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }

    /** Same as {@link #apply(HttpUrl)} for a string; anything that is not an http(s) URL is returned as is. */
    public static String apply(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        return parsed == null ? url : apply(parsed).toString();
    }
}
