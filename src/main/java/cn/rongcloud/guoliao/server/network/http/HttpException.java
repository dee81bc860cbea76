/*
 * Checked exception from the HTTP helpers, carrying a message, an underlying cause, or both.
 */
package cn.rongcloud.guoliao.server.network.http;

/**
 * A failed request or an unreadable reply.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
