/*
 * Part of the stand-in for the app's backend (see ChatServer): the IM relay the IM SDK stand-in
 * talks to in place of the IM service. A client is known by its IM token and a per-process client
 * id; messages wait in a queue per user until that user's active client fetches them.
 */
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Relay {
    private final ChatServer server;
    // all guarded by the server
    private final Map<String, String> activeClients = new HashMap<String, String>();          // userNo → client
    private final Map<String, List<Map<String, Object>>> queues = new HashMap<String, List<Map<String, Object>>>();
    private final Map<String, List<Map<String, Object>>> history = new HashMap<String, List<Map<String, Object>>>();
    private final Map<String, List<Map<String, Object>>> sent = new HashMap<String, List<Map<String, Object>>>();
    private long nextUid = 1;

    Relay(ChatServer server) {
        this.server = server;
        server.route("GET", "/im/connect", this::connect);
        server.route("POST", "/im/send", this::send);
        server.route("GET", "/im/fetch", this::fetch);
        server.route("POST", "/im/clean", this::clean);
    }

    private ChatServer.User user(String token) {
        for (ChatServer.User u : server.users.values()) {
            if (u.imToken != null && u.imToken.equals(token)) return u;
        }
        throw new ChatServer.ApiError("000012", "token incorrect");
    }

    private Object connect(Call c) {
        ChatServer.User u = user(c.query("token"));
        activeClients.put(u.userNo, c.query("client"));
        return u.userNo;
    }

    private Object send(Call c) {
        ChatServer.User me = user(c.str("token"));
        Integer type = c.num("type");
        String targetId = c.str("targetId");
        if (type == null || targetId == null) throw new ChatServer.ApiError("000007", "参数错误");
        String objectName = c.str("objectName");
        String content = c.str("content");
        Map<String, Object> out;
        if (type == 3) {
            ChatServer.Group g = server.groups.get(targetId);
            if (g == null || !g.members.containsKey(me.userNo)) throw new ChatServer.ApiError("000022", "not in group");
            if (server.groupManage.muted(targetId, me.userNo)) throw new ChatServer.ApiError("000023", "muted");
            out = message(type, targetId, me.userNo, objectName, content);
            for (String member : g.members.keySet()) {
                if (!member.equals(me.userNo)) deliver(member, out);
            }
        } else {
            out = message(type, targetId, me.userNo, objectName, content);
            Map<String, Object> theirs = new LinkedHashMap<String, Object>(out);
            theirs.put("targetId", me.userNo);
            deliver(targetId, theirs);
        }
        keep(history, me.userNo, out);
        Map<String, Object> record = new LinkedHashMap<String, Object>(out);
        record.put("pushContent", c.str("pushContent"));
        keep(sent, me.userNo, record);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("uid", out.get("uid"));
        data.put("sentTime", out.get("sentTime"));
        return data;
    }

    private Object fetch(Call c) {
        ChatServer.User u = user(c.query("token"));
        String active = activeClients.get(u.userNo);
        if (active != null && !active.equals(c.query("client"))) throw new ChatServer.ApiError("000013", "kicked");
        List<Map<String, Object>> queue = queues.remove(u.userNo);
        return queue == null ? new ArrayList<Map<String, Object>>() : queue;
    }

    private Object clean(Call c) {
        ChatServer.User u = user(c.str("token"));
        List<Map<String, Object>> list = history.get(u.userNo);
        if (list == null) return null;
        Integer type = c.num("type");
        String targetId = c.str("targetId");
        for (Iterator<Map<String, Object>> it = list.iterator(); it.hasNext(); ) {
            Map<String, Object> m = it.next();
            if (m.get("type").equals(type) && m.get("targetId").equals(targetId)) it.remove();
        }
        return null;
    }

    /** Queues a message as the IM service would push it (caller holds the server lock). */
    void push(String toUserNo, int type, String targetId, String senderUserId, String objectName, String content) {
        deliver(toUserNo, message(type, targetId, senderUserId, objectName, content));
    }

    List<Map<String, Object>> sent(String userNo) {
        List<Map<String, Object>> list = sent.get(userNo);
        return list == null ? new ArrayList<Map<String, Object>>() : new ArrayList<Map<String, Object>>(list);
    }

    private Map<String, Object> message(int type, String targetId, String sender, String objectName, String content) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("uid", "M" + (nextUid++));
        m.put("type", type);
        m.put("targetId", targetId);
        m.put("senderUserId", sender);
        m.put("objectName", objectName);
        m.put("content", content);
        m.put("sentTime", System.currentTimeMillis());
        return m;
    }

    private void deliver(String userNo, Map<String, Object> m) {
        keep(queues, userNo, m);
        keep(history, userNo, m);
    }

    private static void keep(Map<String, List<Map<String, Object>>> lists, String userNo, Map<String, Object> m) {
        List<Map<String, Object>> list = lists.get(userNo);
        if (list == null) {
            list = new ArrayList<Map<String, Object>>();
            lists.put(userNo, list);
        }
        list.add(m);
    }
}
