/*
 * Part of the stand-in for the app's backend (see ChatServer): friendships (symmetric, each side
 * with its own remark and star), the friend list, favourites and screenshot notices. State is
 * guarded by the ChatServer's lock, as every handler runs under it.
 */
package standin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Social {
    /** One side of a friendship: what the owner sees of the friend. */
    static final class Friendship {
        String remark = "";
        int star;
        int status;
    }

    private final ChatServer server;
    /** userNo → (friendNo → that user's side of the friendship). */
    final Map<String, Map<String, Friendship>> friends = new HashMap<String, Map<String, Friendship>>();
    private final Map<String, List<Map<String, Object>>> favourites = new HashMap<String, List<Map<String, Object>>>();
    private final List<Map<String, Object>> screenshots = new ArrayList<Map<String, Object>>();
    private long nextFavouriteId = 1;
    private long nextGroupNo = 20000001;

    Social(ChatServer server) {
        this.server = server;
        server.route("GET", "/chat/user/friend/list", this::friendList);
        server.route("POST", "/chat/user/collect/add", this::addFavourite);
        server.route("POST", "/chat/user/group/printScreen", this::screenshotNotify);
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
}
