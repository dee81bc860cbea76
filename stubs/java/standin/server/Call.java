/*
 * Part of the stand-in for the app's backend (see ChatServer): one HTTP request as the handlers
 * see it - path values, query, JSON body, the user behind the "token" header, multipart parts.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Call {
    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    final HttpExchange ex;
    final byte[] body;
    private final ChatServer server;
    Matcher path;
    private JsonElement parsed;

    Call(ChatServer server, HttpExchange ex) throws IOException {
        this.server = server;
        this.ex = ex;
        this.body = readAll(ex.getRequestBody());
    }

    /** The i-th {placeholder} of the route's path, 1-based. */
    String path(int i) {
        return path.group(i);
    }

    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    String query(String name) {
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return null;
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                if (key.equals(name)) return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    /** The JSON body (object or array), JsonNull when there is none. */
    JsonElement element() {
        if (parsed == null) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            parsed = text.isEmpty() ? null : server.gson.fromJson(text, JsonElement.class);
            if (parsed == null) parsed = com.google.gson.JsonNull.INSTANCE;
        }
        return parsed;
    }

    JsonObject json() {
        return element().isJsonObject() ? element().getAsJsonObject() : new JsonObject();
    }

    /** A body field as text; null when absent or JSON null. */
    String str(String key) {
        JsonElement e = json().get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A body field as a number; null when absent or JSON null. */
    Integer num(String key) {
        JsonElement e = json().get(key);
        return e == null || e.isJsonNull() ? null : (int) e.getAsDouble();
    }

    /** The user the "token" header belongs to; fails with 000401 when there is none. */
    ChatServer.User me() {
        String token = header("token");
        ChatServer.User u = token == null ? null : server.users.get(server.tokens.get(token));
        if (u == null) throw new ChatServer.ApiError("000401", "请重新登录");
        return u;
    }

    /** The multipart/form-data part with this name, or null. */
    Part part(String name) {
        String type = header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return null;
        String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, dash, 0);
        while (pos >= 0) {
            int lineEnd = pos + dash.length;
            if (lineEnd + 1 < body.length && body[lineEnd] == '-' && body[lineEnd + 1] == '-') return null;
            int headEnd = indexOf(body, blank, lineEnd);
            if (headEnd < 0) return null;
            int start = headEnd + blank.length;
            int end = indexOf(body, next, start);
            if (end < 0) return null;
            String head = new String(body, lineEnd, headEnd - lineEnd, StandardCharsets.UTF_8);
            Part p = new Part();
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher m = NAME.matcher(line);
                    p.name = m.find() ? m.group(1) : null;
                    m = FILE_NAME.matcher(line);
                    p.fileName = m.find() ? m.group(1) : null;
                } else if (lower.startsWith("content-type:")) {
                    p.type = line.substring(13).trim();
                }
            }
            if (name.equals(p.name)) {
                p.bytes = new byte[end - start];
                System.arraycopy(body, start, p.bytes, 0, p.bytes.length);
                return p;
            }
            pos = end + 2;
        }
        return null;
    }

    static final class Part {
        String name;
        String fileName;
        String type;
        byte[] bytes;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
