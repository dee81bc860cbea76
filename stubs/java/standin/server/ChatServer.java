/*
 * Stands in for the app's backend (https://chat-server.example and the upload host), which can't
 * be had: a plain-Java HTTP server (JDK HttpServer + Gson, state in memory) answering the app's
 * ApiService endpoints with {"code","msg","data"} JSON ("000000" = success), plus the relay the
 * IM stand-in connects to. The host is ignored; the app reaches it through the chat.server
 * property. Each SMS code it "sends" is printed. No Android classes: it also runs on its own.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatServer {
    /** Answers one request: returns the data of a success reply, or a Raw, or throws ApiError. */
    interface Handler {
        Object handle(Call c) throws Exception;
    }

    /** A failure reply {"code","msg","data":null}. */
    static final class ApiError extends RuntimeException {
        final String code;

        ApiError(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A non-JSON answer. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    static final class User {
        String userNo, mobile, password, imToken;
        String userName = "", nickName = "", avatar = "", area;
        int sex, hasPerfect;
        boolean special;
        final Set<String> devices = new HashSet<String>();
    }

    static final class Group {
        String groupNo, groupName, groupAvatar = "", groupNotice = "";
        /** userNo → userType (0 member, 1 owner, 2 admin), in joining order. */
        final Map<String, Integer> members = new LinkedHashMap<String, Integer>();
    }

    static final class StoredFile {
        final String type;
        final byte[] bytes;

        StoredFile(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Route> routes = new ArrayList<Route>();
    private final SecureRandom random = new SecureRandom();

    // state, guarded by this
    final Map<String, User> users = new LinkedHashMap<String, User>();    // userNo → user
    final Map<String, String> tokens = new HashMap<String, String>();     // API token → userNo
    final Map<String, Group> groups = new LinkedHashMap<String, Group>(); // groupNo → group
    final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();    // mobile/type → code
    private final Map<String, String> lastSms = new HashMap<String, String>();     // mobile → code
    private final Map<String, String> validations = new HashMap<String, String>(); // token → mobile
    private long nextUserNo = 10000001;
    private long nextFileId = 1;
    private final Relay relay;
    private final Social social;
    /** The wallet (Java API for tests and the other server parts). */
    public final Wallet wallet;
    /** The me tab's part: feedback, complaints (Java API for tests). */
    public final Settings settings;
    /** Red packets, transfer codes, wallet and system notices; group join requests (Java API for tests). */
    public final RedPack redPacks;
    public final GroupApply groupApply;
    /** Groups: members, owner and admins, settings, codes, blacklist (Java API for tests and the other parts). */
    public final Groups groupManage;

    public ChatServer(int port) throws IOException {
        User helper = new User();
        helper.userNo = "10001";
        helper.nickName = "尤信小助手";
        helper.special = true;
        users.put(helper.userNo, helper);

        route("POST", "/chat/auth/sms/send", this::smsSend);
        route("POST", "/chat/auth/register/code/validate", this::registerValidate);
        route("POST", "/chat/auth/register", this::register);
        route("POST", "/chat/auth/mobile/login", this::login);
        route("POST", "/chat/auth/pass/forget", this::passForget);
        route("POST", "/chat/user/pass/set", this::passSet);
        route("GET", "/chat/user/info/{userNo}", this::userInfo);
        route("POST", "/chat/user/set", this::userSet);
        route("GET", "/chat/user/group/get/group", this::myGroups);
        route("GET", "/chat/user/special/list", this::specialList);
        route("POST", "/chat/file/upload", this::upload);
        route("GET", "/chat/file/get/{name}", this::fileGet);
        relay = new Relay(this);
        social = new Social(this);
        settings = new Settings(this, social); // before Wallet, whose agreement/view/{type} would take type 2
        wallet = new Wallet(this);
        redPacks = new RedPack(this);
        groupManage = new Groups(this);
        groupApply = new GroupApply(this);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void close() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code sent to this phone, or null. */
    public synchronized String smsCode(String mobile) {
        return lastSms.get(mobile);
    }

    /** userNo, mobile, nickName, avatar, sex, area, hasPerfect, password (MD5) of a user; null if unknown. */
    public synchronized Map<String, Object> user(String mobile) {
        User u = byMobile(mobile);
        if (u == null) return null;
        Map<String, Object> m = profile(u);
        m.put("hasPerfect", u.hasPerfect);
        m.put("password", u.password);
        return m;
    }

    public static void main(String[] args) throws Exception {
        ChatServer s = new ChatServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("chat server listening on " + s.url());
        Thread.currentThread().join();
    }

    /** Adds an endpoint; {name} in the path matches one path segment, read with Call.path(i). */
    void route(String method, String path, Handler handler) {
        String regex = Pattern.quote(path).replaceAll("\\{[^}]*\\}", "\\\\E([^/]*)\\\\Q") + "/?";
        routes.add(new Route(method, Pattern.compile(regex), handler));
    }

    // ---- auth ----

    private Object smsSend(Call c) {
        String mobile = c.str("mobile");
        Integer type = c.num("type");
        if (mobile == null || mobile.isEmpty()) throw new ApiError("000005", "手机号不能为空");
        if (type == null || type < 0 || type > 2) throw new ApiError("000007", "短信类型错误");
        if (type == 0 && byMobile(mobile) != null) throw new ApiError("000002", "该手机号已注册");
        if (type != 0 && byMobile(mobile) == null) throw new ApiError("000001", "该手机号未注册");
        sendSms(mobile, String.valueOf(type));
        return null;
    }

    private Object registerValidate(Call c) {
        String mobile = c.str("mobile");
        checkSms(mobile, "0", c.str("code"));
        String token = newToken();
        validations.put(token, mobile);
        return token;
    }

    private Object register(Call c) {
        String mobile = c.str("mobile");
        String validation = c.str("validateToken");
        if (mobile == null || validation == null || !mobile.equals(validations.get(validation))) {
            throw new ApiError("000006", "手机验证已失效，请重新获取验证码");
        }
        if (byMobile(mobile) != null) throw new ApiError("000004", "该手机号已注册");
        validations.remove(validation);
        User u = new User();
        u.userNo = String.valueOf(nextUserNo++);
        u.mobile = mobile;
        u.password = c.str("password");
        u.imToken = newToken();
        u.devices.add(c.str("deviceId"));
        users.put(u.userNo, u);
        return u.userNo;
    }

    private Object login(Call c) {
        String mobile = c.str("mobile");
        User u = byMobile(mobile);
        if (u == null) throw new ApiError("000001", "该手机号未注册");
        if (u.password == null || !u.password.equals(c.str("password"))) throw new ApiError("000002", "账号或密码错误");
        String device = c.str("deviceId");
        if (!u.devices.contains(device)) {
            String code = c.str("code");
            if (code == null || code.isEmpty()) throw new ApiError("000011", "您的设备第一次登录，需要输入验证码");
            checkSms(mobile, "1", code);
            u.devices.add(device);
        }
        String token = newToken();
        tokens.put(token, u.userNo);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("userNo", u.userNo);
        data.put("imToken", u.imToken);
        data.put("token", token);
        data.put("hasPerfect", u.hasPerfect);
        return data;
    }

    private Object passForget(Call c) {
        String mobile = c.str("mobile");
        User u = byMobile(mobile);
        if (u == null) throw new ApiError("000001", "该手机号未注册");
        checkSms(mobile, "2", c.str("code"));
        u.password = c.str("password");
        return null;
    }

    // ---- user ----

    private Object passSet(Call c) {
        User me = c.me();
        String old = c.str("oldPassword");
        if (old == null || !old.equals(me.password)) throw new ApiError("000002", "原登录密码错误");
        me.password = c.str("password");
        return null;
    }

    private Object userInfo(Call c) {
        c.me();
        User u = users.get(c.path(1));
        if (u == null) throw new ApiError("000001", "用户不存在");
        return profile(u);
    }

    private Object userSet(Call c) {
        User me = c.me();
        if (c.str("nickName") != null) me.nickName = c.str("nickName");
        if (c.str("avatar") != null) me.avatar = c.str("avatar");
        if (c.str("area") != null) me.area = c.str("area");
        if (c.num("sex") != null) me.sex = c.num("sex");
        if (!me.nickName.isEmpty() && !me.avatar.isEmpty() && me.sex != 0) me.hasPerfect = 1;
        return null;
    }

    private Object myGroups(Call c) {
        User me = c.me();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Group g : groups.values()) {
            Integer type = g.members.get(me.userNo);
            if (type == null) continue;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("groupNo", g.groupNo);
            m.put("groupName", g.groupName);
            m.put("groupAvatar", g.groupAvatar);
            m.put("groupNotice", g.groupNotice);
            m.put("userType", type);
            m.put("isJoinAddress", 1);
            list.add(m);
        }
        return list;
    }

    private Object specialList(Call c) {
        c.me();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (User u : users.values()) {
            if (!u.special) continue;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("userNo", u.userNo);
            m.put("nickName", u.nickName);
            m.put("avatar", u.avatar);
            list.add(m);
        }
        return list;
    }

    // ---- files ----

    private Object upload(Call c) {
        c.me();
        Call.Part p = c.part("file");
        if (p == null) throw new ApiError("000008", "没有上传文件");
        String ext = "";
        int dot = p.fileName == null ? -1 : p.fileName.lastIndexOf('.');
        if (dot >= 0 && p.fileName.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) {
            ext = "." + p.fileName.substring(dot + 1).toLowerCase();
        }
        String name = (nextFileId++) + ext;
        String type = p.type != null ? p.type : URLConnection.guessContentTypeFromName(name);
        files.put(name, new StoredFile(type, p.bytes));
        return "/chat/file/get/" + name;
    }

    private Object fileGet(Call c) {
        StoredFile f = files.get(c.path(1));
        if (f == null) return new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        return new Raw(200, f.type != null ? f.type : "application/octet-stream", f.bytes);
    }

    // ---- IM relay ----

    /** Queues a message for a user as the IM service would push it; content is the encoded JSON. */
    public synchronized void push(String toUserNo, int type, String targetId, String senderUserId, String objectName,
                                  String contentJson) {
        relay.push(toUserNo, type, targetId, senderUserId, objectName, contentJson);
    }

    /** The messages this user sent through the relay, newest last. */
    public synchronized List<Map<String, Object>> sent(String userNo) {
        return relay.sent(userNo);
    }

    // ---- friends, favourites, screenshot notices, groups (Social) ----

    /** Makes the two users friends of each other. */
    public synchronized void befriend(String userNoA, String userNoB) {
        social.befriend(userNoA, userNoB);
    }

    /** This user's side of a friendship (remark, star, status 1 = blacklisted); null when not friends. */
    public synchronized Map<String, Object> friendship(String userNo, String friendNo) {
        return social.friendship(userNo, friendNo);
    }

    /** The friend requests waiting for this user: userNo (the applicant), addMsg, remark, source. */
    public synchronized List<Map<String, Object>> friendRequests(String userNo) {
        return social.requests(userNo);
    }

    /** The favourites this user added: id, contentType, content, contentUrl, contentFrom, createTime. */
    public synchronized List<Map<String, Object>> favourites(String userNo) {
        return social.favourites(userNo);
    }

    /** Every screenshot notice received: userNo, toChatNo, type, uid. */
    public synchronized List<Map<String, Object>> screenshotNotices() {
        return social.screenshotNotices();
    }

    /** Creates a group owned by ownerNo with these members; returns its number ("G..."). */
    public synchronized String createGroup(String ownerNo, String name, String... memberNos) {
        return social.createGroup(ownerNo, name, memberNos);
    }

    // ---- helpers ----

    User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile != null && u.mobile.equals(mobile)) return u;
        }
        return null;
    }

    Map<String, Object> profile(User u) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userNo", u.userNo);
        m.put("userName", u.userName);
        m.put("nickName", u.nickName);
        m.put("avatar", u.avatar);
        m.put("sex", u.sex);
        m.put("area", u.area);
        m.put("mobile", u.mobile);
        return m;
    }

    /** Makes, keeps and prints a 6-digit code for this phone and purpose. */
    String sendSms(String mobile, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile + "/" + type, code);
        lastSms.put(mobile, code);
        System.out.println("SMS to " + mobile + " (type " + type + "): " + code);
        System.out.flush();
        return code;
    }

    /** Uses up the code sent for this phone and purpose; fails with 000003 when it differs. */
    void checkSms(String mobile, String type, String code) {
        String key = mobile + "/" + type;
        if (code == null || !code.equals(smsCodes.get(key))) throw new ApiError("000003", "验证码错误");
        smsCodes.remove(key);
    }

    String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            Object out;
            try {
                out = answer(new Call(this, ex));
            } catch (ApiError e) {
                out = reply(e.code, e.getMessage(), null);
            }
            if (out instanceof Raw) {
                Raw r = (Raw) out;
                send(ex, r.status, r.type, r.bytes);
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    gson.toJson(reply("000500", String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object answer(Call c) throws Exception {
        String path = c.ex.getRequestURI().getPath();
        boolean wrongMethod = false;
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(path);
            if (!m.matches()) continue;
            if (!r.method.equals(c.ex.getRequestMethod())) {
                wrongMethod = true;
                continue;
            }
            c.path = m;
            synchronized (this) {
                Object data = r.handler.handle(c);
                return data instanceof Raw ? data : reply("000000", "成功", data);
            }
        }
        String msg = (wrongMethod ? "method not allowed: " : "no such endpoint: ") + c.ex.getRequestMethod() + " " + path;
        return new Raw(wrongMethod ? 405 : 404, "application/json; charset=utf-8",
                gson.toJson(reply(wrongMethod ? "000405" : "000404", msg, null)).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> reply(String code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
