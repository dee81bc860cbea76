/*
 * Part of the stand-in for the app's backend (see ChatServer): groups - creating one, members
 * invited or joining by the group's code (with the invitation confirmation turning joins into
 * requests), quitting and removal (the quit list), the owner and admins, every group setting and
 * its read-back in the group's details, names, notices and nicknames, the red-packet blacklist,
 * inactive members, the message settings of a group and of a private chat - and the notices the
 * backend pushes through the IM service on these changes. State is guarded by the ChatServer's lock.
 */
package standin.server;

import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The constructor binds each endpoint to a handler on the ChatServer, with one handler per group
 * switch registered in a loop. Handlers find the caller with c.me() and check the group through a
 * chain: group finds it, member requires the caller in it, managed also requires a non-zero member
 * type and an unfrozen group, and owned requires type 1. In Group.members, 0 is a plain member, 1
 * the owner and 2 an admin. A group's State is made on first use, and its code on first read.
 * Private chat settings are kept per unordered user pair. Changes reach members through
 * GroupApply.notice or ChatServer.push.
 */
public final class Groups {
    private static final List<Integer> CLEAR_TIMES = Arrays.asList(-1, 0, 10, 300, 3600, 86400);
    private static final long DAY = 24 * 3600 * 1000L;

    /** The message settings of a chat: clearTime (-1 off, 0 burn after reading, seconds), screenshot notice. */
    static class Chat {
        int clearTime = -1, printScreenNotify;
        String clearTimePoint = "";
    }

    /** What a group holds beyond ChatServer.Group's name, notice and members. */
    static final class State extends Chat {
        String code, protect = "0", qrStatus = "1", nicknameProtect = "0", banned = "0";
        int audit, redPackAmountStatus;
        boolean frozen;
        final Map<String, String> nickNames = new HashMap<String, String>();
        final Set<String> barred = new LinkedHashSet<String>();
        final List<Map<String, Object>> quit = new ArrayList<Map<String, Object>>();
        /** userNo → time of the user's request to join, while it may be pending. */
        final Map<String, Long> applicants = new HashMap<String, Long>();
    }

    private final ChatServer server;
    private final Map<String, State> states = new HashMap<String, State>();
    /** "userNo/userNo" (the smaller first) → the private chat's settings. */
    private final Map<String, Chat> chats = new HashMap<String, Chat>();

    Groups(ChatServer server) {
        this.server = server;
        server.route("GET", "/chat/user/group/baisc/{groupNo}", this::basic);
        server.route("GET", "/chat/user/group/detail/{groupNo}", this::detail);
        server.route("POST", "/chat/user/group/add", this::create);
        server.route("POST", "/chat/user/group/join/{groupNo}", this::invite);
        server.route("GET", "/chat/user/group/code/view/{groupCode}", this::codeView);
        server.route("POST", "/chat/user/group/join", this::joinByCode);
        server.route("POST", "/chat/user/group/quit", this::quit);
        server.route("GET", "/chat/user/group/group/quit/list/{groupNo}", this::quitList);
        server.route("POST", "/chat/user/group/master/transfer", this::transfer);
        server.route("POST", "/chat/user/group/manager/add", c -> manager(c, true));
        server.route("POST", "/chat/user/group/manager/remove", c -> manager(c, false));
        for (String key : new String[]{"protect", "qrStatus", "banned", "audit", "nicknameProtect", "redPackAmountStatus"}) {
            String path = key.equals("protect") ? "protect" : key.equals("redPackAmountStatus") ? "SelAmount/status" : "set/" + key;
            server.route("POST", "/chat/user/group/" + path, c -> setting(c, key));
        }
        server.route("POST", "/chat/user/group/set/nickname", this::nickName);
        server.route("POST", "/chat/user/group/rename", this::rename);
        server.route("POST", "/chat/user/group/set/notice", this::notice);
        server.route("POST", "/chat/user/group/attr/set", this::groupMessages);
        server.route("POST", "/chat/user/attr/set", this::privateMessages);
        server.route("POST", "/chat/user/group/group/blacklist/add", this::bar);
        server.route("GET", "/chat/user/group/group/blacklist/{groupNo}", this::barredList);
        server.route("POST", "/chat/user/group/group/blacklist/del/{groupNo}/{rmUserNo}", this::unbar);
        server.route("GET", "/chat/user/group/active/{groupNo}/{type}", this::inactive);
    }

    // ---- Java API (tests, other server parts) ----

    /** Whether the group's managers barred this member from its red packets. */
    public boolean barred(String groupNo, String userNo) {
        synchronized (server) {
            State s = states.get(groupNo);
            return s != null && s.barred.contains(userNo);
        }
    }

    /** Whether a group message of this member is refused (all muted, the member no manager; or frozen). */
    boolean muted(String groupNo, String userNo) {
        ChatServer.Group g = server.groups.get(groupNo);
        if (g == null) return false;
        State s = state(g);
        return s.frozen || "1".equals(s.banned) && Integer.valueOf(0).equals(g.members.get(userNo));
    }

    /** The platform freezes the group; its members are told. */
    public void freeze(String groupNo) {
        synchronized (server) {
            ChatServer.Group g = group(groupNo);
            state(g).frozen = true;
            server.groupApply.notice(g, "10001", "Frozen", "该群已被冻结");
        }
    }

    /** The group's details as the app reads them, plus its name, notice, code, barred and quit members. */
    public Map<String, Object> info(String groupNo) {
        synchronized (server) {
            ChatServer.Group g = group(groupNo);
            Map<String, Object> m = details(g);
            m.put("groupName", g.groupName);
            m.put("groupNotice", g.groupNotice);
            m.put("groupCode", code(g));
            m.put("barred", new ArrayList<String>(state(g).barred));
            m.put("quit", new ArrayList<Map<String, Object>>(state(g).quit));
            return m;
        }
    }

    /** The settings of the private chat of these two users: clearTime, printScreenNotify, clearTimePoint. */
    Map<String, Object> chatSettings(String a, String b) {
        return settings(chat(a, b), new LinkedHashMap<String, Object>());
    }

    // ---- a group's details ----

    private Object basic(Call c) {
        ChatServer.User me = c.me();
        ChatServer.Group g = member(me, c.path(1));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("groupNo", g.groupNo);
        m.put("groupName", g.groupName);
        m.put("groupAvatar", g.groupAvatar);
        m.put("groupNotice", g.groupNotice);
        m.put("groupCode", code(g));
        m.put("userNums", g.members.size());
        m.put("userType", g.members.get(me.userNo));
        m.put("groupNickName", name(g, me.userNo));
        m.put("avatar", me.avatar);
        return m;
    }

    private Object detail(Call c) {
        return details(member(c.me(), c.path(1)));
    }

    private Map<String, Object> details(ChatServer.Group g) {
        State s = state(g);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("protectedMode", s.protect);
        m.put("qrStatus", s.qrStatus);
        m.put("nicknameProtect", s.nicknameProtect);
        m.put("banned", s.banned);
        m.put("audit", s.audit);
        m.put("redPackAmountStatus", s.redPackAmountStatus);
        int pending = 0;
        for (Map.Entry<String, Long> e : s.applicants.entrySet()) {
            if (!g.members.containsKey(e.getKey()) && now() - e.getValue() < DAY) pending = 1;
        }
        m.put("appendStatus", pending);
        settings(s, m);
        List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
        for (String userNo : g.members.keySet()) members.add(member(g, userNo));
        m.put("groupMembers", members);
        return m;
    }

    private Map<String, Object> settings(Chat s, Map<String, Object> m) {
        m.put("clearTime", s.clearTime);
        m.put("printScreenNotify", s.printScreenNotify);
        m.put("clearTimePoint", s.clearTimePoint);
        return m;
    }

    // ---- members ----

    /** {userNos: [me, friends...]}: the caller owns the new group; the others must be friends. */
    private Object create(Call c) {
        ChatServer.User me = c.me();
        Set<String> others = new LinkedHashSet<String>(strings(c.json().get("userNos")));
        others.remove(me.userNo);
        if (others.isEmpty()) throw new ChatServer.ApiError("000007", "请先选择群成员");
        List<String> names = new ArrayList<String>();
        for (String no : others) {
            if (server.friendship(me.userNo, no) == null) throw new ChatServer.ApiError("000010", "只能邀请好友加入群聊");
            if (names.size() < 2) names.add(server.users.get(no).nickName);
        }
        names.add(0, me.nickName);
        String groupNo = server.createGroup(me.userNo, join(names), others.toArray(new String[0]));
        ChatServer.Group g = server.groups.get(groupNo);
        server.groupApply.notice(g, me.userNo, "Create", me.nickName + "邀请" + names(g, others) + "加入了群聊");
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("groupNo", g.groupNo);
        m.put("groupName", g.groupName);
        return m;
    }

    /** A member invites users (a JSON array); with the invitation confirmation on, a plain member's invitees become requests ("0"). */
    private Object invite(Call c) {
        ChatServer.User me = c.me();
        ChatServer.Group g = member(me, c.path(1));
        List<String> added = new ArrayList<String>();
        for (String no : strings(c.element())) {
            if (!server.users.containsKey(no)) throw new ChatServer.ApiError("000001", "用户不存在");
            if (!g.members.containsKey(no) && !added.contains(no)) added.add(no);
        }
        if (added.isEmpty()) throw new ChatServer.ApiError("000007", "请先选择群成员");
        if (state(g).audit == 1 && g.members.get(me.userNo) == 0) {
            for (String no : added) apply(g, no);
            return "0";
        }
        for (String no : added) g.members.put(no, 0);
        server.groupApply.notice(g, me.userNo, "Add", me.nickName + "邀请" + names(g, added) + "加入了群聊");
        return "1";
    }

    private Object codeView(Call c) {
        ChatServer.User me = c.me();
        ChatServer.Group g = byCode(c.path(1));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("groupNo", g.groupNo);
        m.put("groupName", g.groupName);
        m.put("groupAvatar", g.groupAvatar);
        m.put("userNums", g.members.size());
        m.put("hasJoined", g.members.containsKey(me.userNo) ? 1 : 0);
        return m;
    }

    /** Joining by the group's code: a request while the invitation confirmation is on ("0"), refused while the code is off. */
    private Object joinByCode(Call c) {
        ChatServer.User me = c.me();
        ChatServer.Group g = byCode(c.str("groupCode"));
        if (g.members.containsKey(me.userNo)) return "1";
        State s = state(g);
        if (s.frozen) throw new ChatServer.ApiError("000030", "该群已被冻结");
        if (s.audit == 1) {
            apply(g, me.userNo);
            return "0";
        }
        if (!"1".equals(s.qrStatus)) throw new ChatServer.ApiError("000008", "该群已关闭扫码入群");
        g.members.put(me.userNo, 0);
        server.groupApply.notice(g, me.userNo, "Add", me.nickName + "通过扫描二维码加入了群聊");
        return "1";
    }

    private void apply(ChatServer.Group g, String userNo) {
        state(g).applicants.put(userNo, now());
        server.groupApply.request(g.groupNo, userNo);
    }

    /** type 1: the owner or an admin removes members (an admin only plain ones); type 0: the caller quits. */
    private Object quit(Call c) {
        ChatServer.User me = c.me();
        ChatServer.Group g = member(me, c.str("groupNo"));
        int myType = g.members.get(me.userNo);
        List<String> gone = new ArrayList<String>();
        if (Integer.valueOf(1).equals(c.num("type"))) {
            managed(me, g.groupNo);
            for (String no : strings(c.json().get("userNos"))) {
                Integer type = g.members.get(no);
                if (type == null || no.equals(me.userNo)) throw new ChatServer.ApiError("000007", "该用户不是可移除的群成员");
                if (type == 1 || type == 2 && myType != 1) throw new ChatServer.ApiError("000009", "不能移除群主或管理员");
                if (!gone.contains(no)) gone.add(no);
            }
            if (gone.isEmpty()) throw new ChatServer.ApiError("000007", "请选择群成员");
            server.groupApply.notice(g, me.userNo, "Kicked", me.nickName + "将" + names(g, gone) + "移出了群聊");
        } else {
            if (myType == 1) throw new ChatServer.ApiError("000009", "群主不能退出群聊，请先转让群");
            gone.add(me.userNo);
            server.groupApply.notice(g, me.userNo, "Quit", name(g, me.userNo) + "退出了群聊");
        }
        State s = state(g);
        for (String no : gone) {
            ChatServer.User u = server.users.get(no);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("userNo", no);
            m.put("nickName", name(g, no));
            m.put("avatar", u.avatar);
            m.put("createTime", time(now()));
            s.quit.add(0, m);
            g.members.remove(no);
            s.barred.remove(no);
        }
        return null;
    }

    private Object quitList(Call c) {
        ChatServer.Group g = managed(c.me(), c.path(1));
        return new ArrayList<Map<String, Object>>(state(g).quit);
    }

    // ---- owner and admins ----

    private Object transfer(Call c) {
        ChatServer.User me = c.me();
        ChatServer.Group g = owned(me, c.str("groupNo"), "只有群主可以转让群");
        String to = c.str("userNo");
        if (to == null || to.equals(me.userNo) || !g.members.containsKey(to)) throw new ChatServer.ApiError("000007", "请选择其他群成员");
        g.members.put(to, 1);
        g.members.put(me.userNo, 0);
        server.groupApply.notice(g, me.userNo, "Transfer", name(g, to) + "已成为新群主");
        return null;
    }

    private Object manager(Call c, boolean add) {
        ChatServer.User me = c.me();
        ChatServer.Group g = owned(me, c.str("groupNo"), "只有群主可以设置管理员");
        String no = c.str("userNo");
        Integer type = no == null ? null : g.members.get(no);
        if (type == null || type == 1 || type == (add ? 2 : 0)) {
            throw new ChatServer.ApiError("000007", add ? "该成员已是管理员" : "该成员不是管理员");
        }
        g.members.put(no, add ? 2 : 0);
        server.groupApply.notice(g, me.userNo, "Manager", name(g, no) + (add ? "成为了管理员" : "不再是管理员"));
        return null;
    }

    // ---- settings ----

    /** A group switch {groupId, key: 1/0}, by the owner or an admin. */
    private Object setting(Call c, String key) {
        ChatServer.User me = c.me();
        ChatServer.Group g = managed(me, c.str("groupId"));
        State s = state(g);
        String v = c.str(key);
        if (!"0".equals(v) && !"1".equals(v)) throw new ChatServer.ApiError("000007", "参数错误");
        boolean on = v.equals("1");
        if (key.equals("protect")) {
            s.protect = v;
        } else if (key.equals("qrStatus")) {
            if (on && s.audit == 1) throw new ChatServer.ApiError("000008", "请先关闭群邀请确认");
            s.qrStatus = v;
        } else if (key.equals("nicknameProtect")) {
            s.nicknameProtect = v;
        } else if (key.equals("banned")) {
            s.banned = v;
            server.groupApply.notice(g, me.userNo, "Banned", on ? "已开启全员禁言" : "已关闭全员禁言");
        } else if (key.equals("audit")) {
            s.audit = on ? 1 : 0;
            if (on) s.qrStatus = "0";
        } else {
            s.redPackAmountStatus = on ? 1 : 0;
            server.groupApply.notice(g, me.userNo, "Setting", on ? "红包将显示金额" : "红包不再显示金额");
        }
        return null;
    }

    /** A member's group nickname (one's own unless the nickname protection is on, or anyone's by a manager). */
    private Object nickName(Call c) {
        ChatServer.User me = c.me();
        ChatServer.Group g = member(me, c.str("groupNo"));
        String userNo = c.str("userNo") == null ? me.userNo : c.str("userNo");
        int myType = g.members.get(me.userNo);
        if (!g.members.containsKey(userNo) || !userNo.equals(me.userNo) && myType == 0) {
            throw new ChatServer.ApiError("000009", "无权修改该群昵称");
        }
        if (myType == 0 && "1".equals(state(g).nicknameProtect)) throw new ChatServer.ApiError("000009", "群主已开启群昵称保护");
        String nick = c.str("groupNickName") == null ? "" : c.str("groupNickName").trim();
        if (nick.isEmpty()) throw new ChatServer.ApiError("000007", "群昵称不能为空");
        state(g).nickNames.put(userNo, nick);
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("userNo", userNo);
        user.put("nickname", nick);
        user.put("avatar", server.users.get(userNo).avatar);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("user", user);
        for (String member : g.members.keySet()) {
            if (!member.equals(me.userNo)) server.push(member, 3, g.groupNo, userNo, "GR:ProfileNtf", server.gson.toJson(m));
        }
        return null;
    }

    private Object rename(Call c) {
        ChatServer.User me = c.me();
        ChatServer.Group g = managed(me, c.str("groupNo"));
        String name = c.str("groupName") == null ? "" : c.str("groupName").trim();
        if (name.isEmpty()) throw new ChatServer.ApiError("000007", "群名称不能为空");
        g.groupName = name;
        server.groupApply.notice(g, me.userNo, "Rename", name(g, me.userNo) + "修改群名为“" + name + "”");
        return null;
    }

    private Object notice(Call c) {
        ChatServer.Group g = managed(c.me(), c.str("groupNo"));
        String notice = c.str("groupNotice") == null ? "" : c.str("groupNotice").trim();
        if (notice.isEmpty()) throw new ChatServer.ApiError("000007", "群公告不能为空");
        g.groupNotice = notice;
        return null;
    }

    private Object groupMessages(Call c) {
        ChatServer.User me = c.me();
        ChatServer.Group g = managed(me, c.str("groupNo"));
        String text = messageSetting(state(g), c.str("extName"), c.str("extValue"));
        server.groupApply.notice(g, me.userNo, "Setting", name(g, me.userNo) + text);
        return null;
    }

    /** A private chat's setting, shared by both sides; both are told. */
    private Object privateMessages(Call c) {
        ChatServer.User me = c.me();
        String friendNo = c.str("friendNo");
        if (friendNo == null || server.friendship(me.userNo, friendNo) == null) {
            throw new ChatServer.ApiError("000010", "对方不是你的好友");
        }
        String text = me.nickName + messageSetting(chat(me.userNo, friendNo), c.str("extName"), c.str("extValue"));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("operatorUserId", me.userNo);
        m.put("operation", "Setting");
        m.put("message", text);
        server.push(me.userNo, 1, friendNo, me.userNo, "GR:GrpNtf", server.gson.toJson(m));
        server.push(friendNo, 1, me.userNo, me.userNo, "GR:GrpNtf", server.gson.toJson(m));
        return null;
    }

    /** clearTime (any time sets the screenshot notice on) or printScreenNotify (locked while clearing is on). */
    private static String messageSetting(Chat s, String name, String value) {
        if ("clearTime".equals(name)) {
            int t;
            try {
                t = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                t = -2;
            }
            if (!CLEAR_TIMES.contains(t)) throw new ChatServer.ApiError("000007", "参数错误");
            s.clearTime = t;
            s.printScreenNotify = 1;
            s.clearTimePoint = time(now());
            return t == -1 ? "关闭了消息定时清理" : "设置了消息定时清理";
        }
        if (!"printScreenNotify".equals(name) || !"0".equals(value) && !"1".equals(value)) {
            throw new ChatServer.ApiError("000007", "参数错误");
        }
        if (s.clearTime != -1) throw new ChatServer.ApiError("000008", "定时清理开启时截屏通知不能关闭");
        s.printScreenNotify = value.equals("1") ? 1 : 0;
        return value.equals("1") ? "开启了截屏通知" : "关闭了截屏通知";
    }

    // ---- barred from red packets, inactive members ----

    private Object bar(Call c) {
        ChatServer.Group g = managed(c.me(), c.str("groupNo"));
        List<String> nos = strings(c.json().get("userNos"));
        for (String no : nos) {
            if (!Integer.valueOf(0).equals(g.members.get(no))) throw new ChatServer.ApiError("000007", "只能禁止普通群成员领取红包");
        }
        if (nos.isEmpty()) throw new ChatServer.ApiError("000007", "请选择群成员");
        state(g).barred.addAll(nos);
        return null;
    }

    private Object barredList(Call c) {
        ChatServer.Group g = managed(c.me(), c.path(1));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (String no : state(g).barred) list.add(member(g, no));
        return list;
    }

    private Object unbar(Call c) {
        ChatServer.Group g = managed(c.me(), c.path(1));
        if (!state(g).barred.remove(c.path(2))) throw new ChatServer.ApiError("000001", "该成员不在禁止名单中");
        return null;
    }

    /** Members (not the owner nor the caller) who sent nothing to the group in the last 3 days, week or month (type 0, 1, 2). */
    private Object inactive(Call c) {
        ChatServer.User me = c.me();
        ChatServer.Group g = managed(me, c.path(1));
        int type = "0".equals(c.path(2)) ? 3 : "1".equals(c.path(2)) ? 7 : "2".equals(c.path(2)) ? 30 : -1;
        if (type < 0) throw new ChatServer.ApiError("000007", "参数错误");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Integer> e : g.members.entrySet()) {
            if (e.getValue() == 1 || e.getKey().equals(me.userNo)) continue;
            long last = 0;
            for (Map<String, Object> m : server.sent(e.getKey())) {
                if (m.get("type").equals(3) && g.groupNo.equals(m.get("targetId"))) last = (Long) m.get("sentTime");
            }
            if (now() - last > type * DAY) list.add(member(g, e.getKey()));
        }
        return list;
    }

    // ---- helpers ----

    private ChatServer.Group group(String groupNo) {
        ChatServer.Group g = groupNo == null ? null : server.groups.get(groupNo);
        if (g == null) throw new ChatServer.ApiError("000001", "群组不存在");
        return g;
    }

    private ChatServer.Group member(ChatServer.User me, String groupNo) {
        ChatServer.Group g = group(groupNo);
        if (!g.members.containsKey(me.userNo)) throw new ChatServer.ApiError("000022", "您不在该群中");
        return g;
    }

    /** The group, when the caller is its owner or an admin and it is not frozen. */
    private ChatServer.Group managed(ChatServer.User me, String groupNo) {
        ChatServer.Group g = member(me, groupNo);
        if (g.members.get(me.userNo) == 0) throw new ChatServer.ApiError("000009", "只有群主和管理员可以操作");
        if (state(g).frozen) throw new ChatServer.ApiError("000030", "该群已被冻结");
        return g;
    }

    private ChatServer.Group owned(ChatServer.User me, String groupNo, String refusal) {
        ChatServer.Group g = managed(me, groupNo);
        if (g.members.get(me.userNo) != 1) throw new ChatServer.ApiError("000009", refusal);
        return g;
    }

    private ChatServer.Group byCode(String code) {
        for (ChatServer.Group g : server.groups.values()) {
            if (code != null && code.equals(code(g))) return g;
        }
        throw new ChatServer.ApiError("000001", "群二维码已失效");
    }

    private State state(ChatServer.Group g) {
        State s = states.get(g.groupNo);
        if (s == null) states.put(g.groupNo, s = new State());
        return s;
    }

    private String code(ChatServer.Group g) {
        State s = state(g);
        if (s.code == null) s.code = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        return s.code;
    }

    private Chat chat(String a, String b) {
        String key = a.compareTo(b) < 0 ? a + "/" + b : b + "/" + a;
        Chat s = chats.get(key);
        if (s == null) chats.put(key, s = new Chat());
        return s;
    }

    /** The member's group nickname, else their nickname. */
    private String name(ChatServer.Group g, String userNo) {
        String nick = state(g).nickNames.get(userNo);
        return nick != null ? nick : server.users.get(userNo).nickName;
    }

    private String names(ChatServer.Group g, java.util.Collection<String> userNos) {
        List<String> names = new ArrayList<String>();
        for (String no : userNos) names.add(name(g, no));
        return join(names);
    }

    private Map<String, Object> member(ChatServer.Group g, String userNo) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("groupUser", userNo);
        m.put("groupNickName", name(g, userNo));
        m.put("avatar", server.users.get(userNo).avatar);
        m.put("userType", g.members.get(userNo));
        m.put("groupNo", g.groupNo);
        return m;
    }

    private static List<String> strings(JsonElement e) {
        List<String> list = new ArrayList<String>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (!item.isJsonNull()) list.add(item.getAsString());
            }
        }
        return list;
    }

    private static String join(List<String> names) {
        StringBuilder b = new StringBuilder();
        for (String n : names) b.append(b.length() == 0 ? "" : "、").append(n);
        return b.toString();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
