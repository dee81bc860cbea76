/*
 * Part of the stand-in for the app's backend (see ChatServer): friendships (symmetric, each side
 * with its own remark, star and blacklist status), friend requests, user search, the address-book
 * match, account names, favourites and screenshot notices. State is guarded by the ChatServer's
 * lock, as every handler runs under it.
 */
package standin.server;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Social {
    /** One side of a friendship: what the owner sees of the friend; status 1 = blacklisted by the owner. */
    static final class Friendship {
        String remark = "";
        int star;
        int status;
    }

    /** A friend request waiting for its receiver: source 0 phone, 1 account, 2 scan, 3 group. */
    static final class Request {
        String addMsg, remark, addTime;
        int source;
    }

    private final ChatServer server;
    /** userNo → (friendNo → that user's side of the friendship). */
    final Map<String, Map<String, Friendship>> friends = new HashMap<String, Map<String, Friendship>>();
    final Map<String, List<Map<String, Object>>> favourites = new HashMap<String, List<Map<String, Object>>>();
    /** receiver's userNo → (applicant's userNo → request), oldest first. */
    private final Map<String, Map<String, Request>> requests = new HashMap<String, Map<String, Request>>();
    private final List<Map<String, Object>> screenshots = new ArrayList<Map<String, Object>>();
    private long nextFavouriteId = 1;
    private long nextGroupNo = 20000001;

    Social(ChatServer server) {
        this.server = server;
        server.route("GET", "/chat/user/friend/list", this::friendList);
        server.route("POST", "/chat/user/collect/add", this::addFavourite);
        server.route("POST", "/chat/user/group/printScreen", this::screenshotNotify);
        server.route("GET", "/chat/user/search/{key}", this::search);
        server.route("POST", "/chat/user/apply", this::apply);
        server.route("GET", "/chat/user/apply/list", this::applyList);
        server.route("POST", "/chat/user/apply/handle/{userNo}/{action}", this::applyHandle);
        server.route("GET", "/chat/user/empty", this::applyEmpty);
        server.route("GET", "/chat/user/friendDetails/{friendNo}", this::friendDetails);
        server.route("POST", "/chat/user/remark", this::remark);
        server.route("POST", "/chat/user/star", this::star);
        server.route("POST", "/chat/user/friend/black/{friendNo}/{status}", this::black);
        server.route("POST", "/chat/user/del/{friendNo}", this::delete);
        server.route("POST", "/chat/user/contact/match", this::contactMatch);
        server.route("POST", "/chat/user/save/account", this::saveAccount);
        server.route("GET", "/pages/{name}", this::page);
    }

    void befriend(String a, String b) {
        side(a).put(b, new Friendship());
        side(b).put(a, new Friendship());
    }

    Map<String, Friendship> side(String userNo) {
        Map<String, Friendship> m = friends.get(userNo);
        if (m == null) {
            m = new LinkedHashMap<String, Friendship>();
            friends.put(userNo, m);
        }
        return m;
    }

    List<Map<String, Object>> favourites(String userNo) {
        List<Map<String, Object>> list = favourites.get(userNo);
        return list == null ? new ArrayList<Map<String, Object>>() : new ArrayList<Map<String, Object>>(list);
    }

    List<Map<String, Object>> screenshotNotices() {
        return new ArrayList<Map<String, Object>>(screenshots);
    }

    String createGroup(String ownerNo, String name, String... memberNos) {
        ChatServer.Group g = new ChatServer.Group();
        do {
            g.groupNo = "G" + (nextGroupNo++);
        } while (server.groups.containsKey(g.groupNo));
        g.groupName = name;
        g.members.put(ownerNo, 1);
        for (String no : memberNos) {
            if (!g.members.containsKey(no)) g.members.put(no, 0);
        }
        server.groups.put(g.groupNo, g);
        return g.groupNo;
    }

    private Object friendList(Call c) {
        ChatServer.User me = c.me();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Friendship> e : side(me.userNo).entrySet()) {
            ChatServer.User u = server.users.get(e.getKey());
            if (u == null) continue;
            Friendship f = e.getValue();
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("friendNo", u.userNo);
            m.put("userNo", me.userNo);
            m.put("friendNickName", f.remark.isEmpty() ? u.nickName : f.remark);
            m.put("friendAvatar", u.avatar);
            m.put("starFriend", f.star);
            m.put("friendStatus", f.status);
            list.add(m);
        }
        return list;
    }

    private Object addFavourite(Call c) {
        ChatServer.User me = c.me();
        Integer type = c.num("contentType");
        if (type == null) throw new ChatServer.ApiError("000007", "收藏类型不能为空");
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", nextFavouriteId++);
        m.put("contentType", type);
        m.put("content", c.str("content"));
        m.put("contentUrl", c.str("contentUrl"));
        m.put("contentFrom", c.str("contentFrom"));
        m.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        List<Map<String, Object>> list = favourites.get(me.userNo);
        if (list == null) {
            list = new ArrayList<Map<String, Object>>();
            favourites.put(me.userNo, list);
        }
        list.add(m);
        return null;
    }

    private Object screenshotNotify(Call c) {
        ChatServer.User me = c.me();
        String to = c.str("toChatNo");
        if (to == null || to.isEmpty()) throw new ChatServer.ApiError("000007", "会话不能为空");
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userNo", me.userNo);
        m.put("toChatNo", to);
        m.put("type", c.str("type"));
        m.put("uid", c.str("uid"));
        screenshots.add(m);
        return null;
    }

    /** A small web page (any host's /pages/<name>), for link previews: title, description, picture. */
    private Object page(Call c) {
        String name = c.path(1).replaceAll("[^A-Za-z0-9_-]", "");
        String html = "<html><head><title>Page " + name + "</title>"
                + "<meta name=\"description\" content=\"About " + name + "\">"
                + "<meta property=\"og:image\" content=\"/pages/" + name + ".png\"></head>"
                + "<body><p>" + name + "</p></body></html>";
        return new ChatServer.Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- friends ----

    /** What this user's side of the friendship holds: remark, star, status; null when not friends. */
    Map<String, Object> friendship(String userNo, String friendNo) {
        Friendship f = side(userNo).get(friendNo);
        if (f == null) return null;
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("remark", f.remark);
        m.put("star", f.star);
        m.put("status", f.status);
        return m;
    }

    /** The requests waiting for this user: userNo, addMsg, remark, source. */
    List<Map<String, Object>> requests(String userNo) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Request> e : inbox(userNo).entrySet()) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("userNo", e.getKey());
            m.put("addMsg", e.getValue().addMsg);
            m.put("remark", e.getValue().remark);
            m.put("source", e.getValue().source);
            list.add(m);
        }
        return list;
    }

    private Map<String, Request> inbox(String userNo) {
        Map<String, Request> m = requests.get(userNo);
        if (m == null) {
            m = new LinkedHashMap<String, Request>();
            requests.put(userNo, m);
        }
        return m;
    }

    /** A phone number's digits, without a leading 86 country code. */
    private static String digits(String phone) {
        String d = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        return d.length() == 13 && d.startsWith("86") ? d.substring(2) : d;
    }

    private ChatServer.User byPhone(String phone) {
        String d = digits(phone);
        return d.isEmpty() ? null : server.byMobile(d);
    }

    private ChatServer.User user(String userNo) {
        ChatServer.User u = userNo == null ? null : server.users.get(userNo);
        if (u == null) throw new ChatServer.ApiError("000001", "用户不存在");
        return u;
    }

    private Friendship friendOf(ChatServer.User me, String friendNo) {
        Friendship f = side(me.userNo).get(friendNo);
        if (f == null) throw new ChatServer.ApiError("000010", "对方不是你的好友");
        return f;
    }

    /** By account name or phone number; data null when nobody has it (mobile null when found by account). */
    private Object search(Call c) {
        ChatServer.User me = c.me();
        String key = c.path(1).trim();
        if (key.isEmpty()) throw new ChatServer.ApiError("000007", "搜索内容不能为空");
        ChatServer.User found = null;
        for (ChatServer.User u : server.users.values()) {
            if (key.equals(u.userName)) found = u;
        }
        boolean byAccount = found != null;
        if (found == null) found = byPhone(key);
        if (found == null) return null;
        Map<String, Object> m = server.profile(found);
        m.put("mobile", byAccount ? null : found.mobile);
        m.put("isFriend", side(me.userNo).containsKey(found.userNo) ? 1 : 0);
        return m;
    }

    /** A request to the user of userNo (or, without it, of mobile); a repeated one replaces the earlier. */
    private Object apply(Call c) {
        ChatServer.User me = c.me();
        String no = c.str("userNo");
        ChatServer.User to = no != null && !no.isEmpty() ? user(no) : byPhone(c.str("mobile"));
        if (to == null) throw new ChatServer.ApiError("000001", "用户不存在");
        if (to == me) throw new ChatServer.ApiError("000007", "不能添加自己为好友");
        if (side(me.userNo).containsKey(to.userNo)) throw new ChatServer.ApiError("000009", "对方已是你的好友");
        Request r = new Request();
        r.addMsg = c.str("addMsg") == null ? "" : c.str("addMsg");
        r.remark = c.str("remark") == null ? "" : c.str("remark");
        r.source = c.num("source") == null ? 0 : c.num("source");
        r.addTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        inbox(to.userNo).remove(me.userNo);
        inbox(to.userNo).put(me.userNo, r);
        return null;
    }

    private Object applyList(Call c) {
        ChatServer.User me = c.me();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Request> e : inbox(me.userNo).entrySet()) {
            ChatServer.User u = server.users.get(e.getKey());
            if (u == null) continue;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("userNo", u.userNo);
            m.put("nickName", u.nickName.isEmpty() ? u.mobile : u.nickName);
            m.put("avatar", u.avatar);
            m.put("addMsg", e.getValue().addMsg);
            m.put("addSource", e.getValue().source);
            m.put("addTime", e.getValue().addTime);
            list.add(m);
        }
        return list;
    }

    /** action 1 accepts (the two become friends, the applicant's remark kept on their side), -1 rejects. */
    private Object applyHandle(Call c) {
        ChatServer.User me = c.me();
        String from = c.path(1);
        String action = c.path(2);
        if (!action.equals("1") && !action.equals("-1")) throw new ChatServer.ApiError("000007", "操作类型错误");
        Request r = inbox(me.userNo).remove(from);
        if (r == null) throw new ChatServer.ApiError("000010", "好友申请不存在");
        if (action.equals("1") && server.users.containsKey(from)) {
            befriend(me.userNo, from);
            side(from).get(me.userNo).remark = r.remark;
        }
        return null;
    }

    private Object applyEmpty(Call c) {
        inbox(c.me().userNo).clear();
        return null;
    }

    private Object friendDetails(Call c) {
        ChatServer.User me = c.me();
        ChatServer.User u = user(c.path(1));
        Friendship f = friendOf(me, u.userNo);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("friendNo", u.userNo);
        m.put("friendNickName", u.nickName);
        m.put("friendNote", f.remark);
        m.put("friendAvatar", u.avatar);
        m.put("area", u.area);
        m.put("sex", u.sex);
        m.put("starFriend", f.star);
        m.put("friendStatus", f.status);
        m.putAll(server.groupManage.chatSettings(me.userNo, u.userNo)); // the chat's message settings
        return m;
    }

    private Object remark(Call c) {
        Friendship f = friendOf(c.me(), c.str("friendNo"));
        f.remark = c.str("friendNickName") == null ? "" : c.str("friendNickName");
        return null;
    }

    private Object star(Call c) {
        ChatServer.User me = c.me();
        if (c.str("friendNo") == null) throw new ChatServer.ApiError("000007", "好友编号不能为空");
        friendOf(me, c.str("friendNo")).star = c.num("starFriend") != null && c.num("starFriend") == 1 ? 1 : 0;
        return null;
    }

    private Object black(Call c) {
        friendOf(c.me(), c.path(1)).status = "1".equals(c.path(2)) ? 1 : 0;
        return null;
    }

    /** Ends the friendship on both sides. */
    private Object delete(Call c) {
        ChatServer.User me = c.me();
        friendOf(me, c.path(1));
        side(me.userNo).remove(c.path(1));
        side(c.path(1)).remove(me.userNo);
        return null;
    }

    /** One entry per number sent {mobile}: the number as sent, status 1 and the userNo when an account has it. */
    private Object contactMatch(Call c) {
        c.me();
        if (!c.element().isJsonArray()) throw new ChatServer.ApiError("000007", "通讯录不能为空");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (JsonElement e : c.element().getAsJsonArray()) {
            JsonElement mobile = e.isJsonObject() ? e.getAsJsonObject().get("mobile") : null;
            String phone = mobile == null || mobile.isJsonNull() ? "" : mobile.getAsString();
            ChatServer.User u = byPhone(phone);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("mobile", phone);
            m.put("status", u == null ? 0 : 1);
            m.put("userNo", u == null ? null : u.userNo);
            list.add(m);
        }
        return list;
    }

    /** Sets the user's account name once: 6-32 letters, digits or underscores, not taken. */
    private Object saveAccount(Call c) {
        ChatServer.User me = c.me();
        String account = c.str("account") == null ? "" : c.str("account").trim();
        if (!account.matches("[A-Za-z0-9_]{6,32}")) throw new ChatServer.ApiError("000007", "账号为6-32位数字、字母或下划线");
        if (!me.userName.isEmpty()) throw new ChatServer.ApiError("000008", "尤信账号设置后不可修改");
        for (ChatServer.User u : server.users.values()) {
            if (account.equals(u.userName)) throw new ChatServer.ApiError("000009", "该账号已被使用");
        }
        me.userName = account;
        return null;
    }
}
