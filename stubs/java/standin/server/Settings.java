/*
 * Part of the stand-in for the app's backend (see ChatServer): what the me tab's screens call -
 * logout, the blacklist, the version, the help list and its pages, feedback, the assistant account,
 * complaints, the favourites' list and deletion (over the favourites Social adds) - and the static
 * pages and files the screens open. The version, the help list and the pages are data files under
 * stubs/data (on the class path as standin/data). State is guarded by the ChatServer's lock, as
 * every handler runs under it; the public methods are the Java API for the tests.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Settings {
    private final ChatServer server;
    private final Social social;
    private final List<Map<String, Object>> feedbacks = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> complaints = new ArrayList<Map<String, Object>>();

    Settings(ChatServer server, Social social) {
        this.server = server;
        this.social = social;
        server.route("POST", "/chat/auth/logout", this::logOut);
        server.route("GET", "/chat/user/blackList", this::blackList);
        server.route("GET", "/chat/version/get/{platform}", c -> json("version.json"));
        server.route("GET", "/chat/helper/list", c -> {
            c.me();
            return helpers();
        });
        server.route("GET", "/chat/helper/view/{id}", this::helperPage);
        server.route("GET", "/chat/static/{name}", c -> file("static/" + c.path(1)));
        // the complaint notice (ReportingAndComplaintsActivity); the other agreements are Wallet's
        server.route("GET", "/chat/agreement/view/2", c -> file("static/complaint.html"));
        server.route("POST", "/chat/feedback/set", this::feedback);
        server.route("GET", "/chat/user/get/assistant", this::assistant);
        server.route("POST", "/chat/complaint/set", this::complaint);
        server.route("GET", "/chat/user/collectList", this::favouriteList);
        server.route("POST", "/chat/user/collect/del/{id}", this::deleteFavourite);
    }

    /** Every feedback sent: userNo, feedback, createTime. */
    public List<Map<String, Object>> feedbacks() {
        synchronized (server) {
            return new ArrayList<Map<String, Object>>(feedbacks);
        }
    }

    /** Every complaint sent: userNo, complaint, complaintId, type, pictureId, createTime. */
    public List<Map<String, Object>> complaints() {
        synchronized (server) {
            return new ArrayList<Map<String, Object>>(complaints);
        }
    }

    private Object logOut(Call c) {
        c.me();
        server.tokens.remove(c.header("token"));
        return null;
    }

    /** The friends this user has blacklisted (friendStatus 1), in the friend list's form. */
    private Object blackList(Call c) {
        ChatServer.User me = c.me();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Social.Friendship> e : social.side(me.userNo).entrySet()) {
            ChatServer.User u = server.users.get(e.getKey());
            Social.Friendship f = e.getValue();
            if (u == null || f.status != 1) continue;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("friendNo", u.userNo);
            m.put("userNo", me.userNo);
            m.put("friendNickName", f.remark.isEmpty() ? u.nickName : f.remark);
            m.put("friendAvatar", u.avatar);
            m.put("friendStatus", f.status);
            list.add(m);
        }
        return list;
    }

    /** The help list: id, question, breviary, answer. */
    private JsonArray helpers() {
        return json("helpers.json").getAsJsonArray();
    }

    private Object helperPage(Call c) {
        for (JsonElement e : helpers()) {
            JsonObject h = e.getAsJsonObject();
            if (c.path(1).equals(h.get("id").getAsString())) {
                String html = "<html><body><h3>" + h.get("question").getAsString() + "</h3><p>"
                        + h.get("answer").getAsString() + "</p></body></html>";
                return new ChatServer.Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        }
        return notFound();
    }

    private Object feedback(Call c) {
        ChatServer.User me = c.me();
        String text = c.str("feedback");
        if (text == null || text.trim().isEmpty()) throw new ChatServer.ApiError("000007", "意见反馈不能为空");
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userNo", me.userNo);
        m.put("feedback", text);
        m.put("createTime", now());
        feedbacks.add(m);
        return null;
    }

    /** The numbers of the service accounts (the assistant first). */
    private Object assistant(Call c) {
        c.me();
        List<String> list = new ArrayList<String>();
        for (ChatServer.User u : server.users.values()) {
            if (u.special) list.add(u.userNo);
        }
        return list;
    }

    private Object complaint(Call c) {
        ChatServer.User me = c.me();
        String text = c.str("complaint");
        if (text == null || text.trim().isEmpty()) throw new ChatServer.ApiError("000007", "举报内容不能为空");
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userNo", me.userNo);
        m.put("complaint", text);
        m.put("complaintId", c.str("complaintId"));
        m.put("type", c.num("type"));
        m.put("pictureId", c.str("pictureId"));
        m.put("createTime", now());
        complaints.add(m);
        return null;
    }

    /** One page (currentPage from 1, showCount) of the user's favourites, newest first, matching key. */
    private Object favouriteList(Call c) {
        ChatServer.User me = c.me();
        int page = Math.max(1, number(c.query("currentPage"), 1));
        int size = Math.max(1, number(c.query("showCount"), 20));
        String key = c.query("key") == null ? "" : c.query("key");
        List<Map<String, Object>> matched = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : social.favourites(me.userNo)) {
            if (key.isEmpty() || String.valueOf(f.get("content")).contains(key)
                    || String.valueOf(f.get("contentFrom")).contains(key)) {
                matched.add(f);
            }
        }
        Collections.reverse(matched);
        int from = Math.min((page - 1) * size, matched.size());
        return new ArrayList<Map<String, Object>>(matched.subList(from, Math.min(from + size, matched.size())));
    }

    private Object deleteFavourite(Call c) {
        ChatServer.User me = c.me();
        List<Map<String, Object>> list = social.favourites.get(me.userNo);
        if (list != null) {
            for (Iterator<Map<String, Object>> it = list.iterator(); it.hasNext(); ) {
                if (String.valueOf(it.next().get("id")).equals(c.path(1))) {
                    it.remove();
                    return null;
                }
            }
        }
        throw new ChatServer.ApiError("000001", "收藏不存在");
    }

    private static int number(String text, int def) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private JsonElement json(String name) {
        return server.gson.fromJson(new String(bytes(name), StandardCharsets.UTF_8), JsonElement.class);
    }

    private static ChatServer.Raw notFound() {
        return new ChatServer.Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** A data file, or 404. */
    private static Object file(String name) {
        byte[] b = name.contains("..") ? null : bytes(name);
        if (b == null) return notFound();
        String type = URLConnection.guessContentTypeFromName(name);
        if (type == null) type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        return new ChatServer.Raw(200, type.startsWith("text/") ? type + "; charset=utf-8" : type, b);
    }

    private static byte[] bytes(String name) {
        InputStream in = Settings.class.getResourceAsStream("/standin/data/" + name);
        if (in == null) return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
