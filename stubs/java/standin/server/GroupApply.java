/*
 * Part of the stand-in for the app's backend (see ChatServer): requests to join a group and their
 * approval by the owner or an admin, and the group notices the backend pushes through the IM
 * service (the join request to the owner and admins; a group change, such as the new member, to
 * the group). State is guarded by the ChatServer's lock.
 */
package standin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GroupApply {
    private final ChatServer server;
    /** groupNo → requests (userNo, addStatus 0 pending / 1 agreed, addTime), oldest first. */
    private final Map<String, List<Map<String, Object>>> requests = new HashMap<String, List<Map<String, Object>>>();

    GroupApply(ChatServer server) {
        this.server = server;
        server.route("GET", "/chat/user/group/groupAdd/list/{groupNo}", this::list);
        server.route("POST", "/chat/user/group/groupAdd/handle/{userNo}/{groupNo}/{action}", this::handle);
    }

    /**
     * The user asks to join the group (as the group's QR code page does when the group needs
     * approval); the owner and admins get the request in the group chat.
     */
    public void request(String groupNo, String userNo) {
        synchronized (server) {
            ChatServer.Group g = group(groupNo);
            ChatServer.User u = server.users.get(userNo);
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put("userNo", userNo);
            r.put("addStatus", 0);
            r.put("addTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            List<Map<String, Object>> list = requests.get(groupNo);
            if (list == null) requests.put(groupNo, list = new ArrayList<Map<String, Object>>());
            list.add(r);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("operatorUserId", userNo);
            m.put("operation", "Apply");
            m.put("msg", u.nickName + "申请扫码加入群聊，去确认");
            for (Map.Entry<String, Integer> member : g.members.entrySet()) {
                if (member.getValue() != 0) {
                    server.push(member.getKey(), 3, groupNo, userNo, "GM:CustomNtf", server.gson.toJson(m));
                }
            }
        }
    }

    /** Pushes a group notice (GroupNotificationMessage1) about this change to every member. */
    void notice(ChatServer.Group g, String operatorNo, String operation, String text) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("operatorUserId", operatorNo);
        m.put("operation", operation);
        m.put("message", text);
        for (String member : g.members.keySet()) {
            server.push(member, 3, g.groupNo, operatorNo, "GR:GrpNtf", server.gson.toJson(m));
        }
    }

    private Object list(Call c) {
        ChatServer.Group g = managed(c);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> held = requests.get(g.groupNo);
        for (int i = held == null ? -1 : held.size() - 1; i >= 0; i--) {
            Map<String, Object> m = new LinkedHashMap<String, Object>(held.get(i));
            ChatServer.User u = server.users.get(m.get("userNo"));
            m.put("nickName", u.nickName);
            m.put("avatar", u.avatar);
            list.add(m);
        }
        return list;
    }

    private Object handle(Call c) {
        ChatServer.User me = c.me();
        ChatServer.Group g = managed(c);
        String userNo = c.path(1);
        List<Map<String, Object>> held = requests.get(g.groupNo);
        for (int i = held == null ? -1 : held.size() - 1; i >= 0; i--) {
            Map<String, Object> r = held.get(i);
            if (!userNo.equals(r.get("userNo")) || !r.get("addStatus").equals(0)) continue;
            boolean agree = "1".equals(c.path(3));
            r.put("addStatus", agree ? 1 : 2);
            if (agree && !g.members.containsKey(userNo)) {
                g.members.put(userNo, 0);
                notice(g, me.userNo, "Add", server.users.get(userNo).nickName + "加入了群聊");
            }
            return null;
        }
        throw new ChatServer.ApiError("000001", "申请不存在或已处理");
    }

    /** The group of the path's {groupNo} (its 2nd placeholder when there are three), if the caller manages it. */
    private ChatServer.Group managed(Call c) {
        ChatServer.User me = c.me();
        ChatServer.Group g = group(c.path(c.path.groupCount() == 3 ? 2 : 1));
        Integer type = g.members.get(me.userNo);
        if (type == null || type == 0) throw new ChatServer.ApiError("000009", "只有群主和管理员可以处理入群申请");
        return g;
    }

    private ChatServer.Group group(String groupNo) {
        ChatServer.Group g = groupNo == null ? null : server.groups.get(groupNo);
        if (g == null) throw new ChatServer.ApiError("000001", "群组不存在");
        return g;
    }
}
