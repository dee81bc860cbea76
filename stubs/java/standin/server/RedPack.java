/*
 * Part of the stand-in for the app's backend (see ChatServer): red packets and transfer codes,
 * paid from the Wallet, and the notices the backend pushes through the IM service when they
 * change (the claim notice to the sender, the wallet notices from the assistant account, system
 * notices). Amounts are in fen. A packet not taken up within a day expires and the rest goes back
 * to its sender. State is guarded by the ChatServer's lock.
 */
package standin.server;

import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class RedPack {
    static final long RED_PACK_MAX = 20000, TRANSFER_MAX = 500000, LIFETIME = 24 * 3600 * 1000L;
    /** The account the wallet and system notices come from, as a system conversation. */
    static final String ASSISTANT = "10001";
    private static final String SCAN_URL = "https://chat-server.example/chat/transfer/scan/";
    private static final String IMAGE_HOST = "https://upload.example";

    static final class Packet {
        String id, sender, sendTo, memo, msgUid;
        int type, redType, num;       // type 0 normal group, 1 lucky group, 2 private; redType 1 lucky, 2 single, 3 directed
        long amount, created, finished;
        boolean expired;
        List<String> targets;
        final List<Long> shares = new ArrayList<Long>();                   // not yet taken
        final List<Map<String, Object>> claims = new ArrayList<Map<String, Object>>();
    }

    static final class Code {
        String userNo, remark;
        long amount;
    }

    private final ChatServer server;
    private final Map<String, Packet> packets = new LinkedHashMap<String, Packet>();
    private final Map<String, Code> codes = new LinkedHashMap<String, Code>();
    private final Random random = new Random();
    private long clockOffset;
    private long nextId = 1;

    RedPack(ChatServer server) {
        this.server = server;
        server.route("POST", "/chat/redpack/send", this::send);
        server.route("GET", "/chat/redpack/sel/{redId}", this::select);
        server.route("POST", "/chat/redpack/acquire/{id}", this::acquire);
        server.route("GET", "/chat/redpack/unreceived/{groupNo}", this::unreceived);
        server.route("POST", "/chat/redpack/feedback", this::feedback);
        server.route("POST", "/chat/transfer/code", this::makeCode);
        server.route("GET", "/chat/transfer/scan/{code}", this::scan);
        server.route("POST", "/chat/transfer/money", this::transfer);
    }

    // ---- Java API ----

    /** Moves the server's clock on (packets expire a day after sending) and refunds what expired. */
    public void passTime(long millis) {
        synchronized (server) {
            clockOffset += millis;
            expire();
        }
    }

    /** The uid of the IM message that carries this packet, as the sender's app reported it; null if none. */
    public String messageUid(String redId) {
        synchronized (server) {
            Packet p = packets.get(redId);
            return p == null ? null : p.msgUid;
        }
    }

    /** Pushes a system notice card (AssistantMessage) from the assistant account to the user. */
    public void systemNotice(String userNo, String title, String content) {
        synchronized (server) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("title", title);
            m.put("content", content);
            m.put("time", time(now()));
            server.push(userNo, 6, ASSISTANT, ASSISTANT, "HR:CustomNtf", server.gson.toJson(m));
        }
    }

    /**
     * Pushes a wallet notice (PayNotifyMsg) to the user for an order of this source (0 recharge, 1
     * withdrawal, 2 red packet sent, 3 received, 4 refunded); a recharge is told as title and lines.
     */
    void payNotice(String userNo, int source, long amount, String orderNo, String remark) {
        int feeType = source == 1 || source == 2 ? 1 : 0;
        String finish = time(now());
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("amount", amount);
        data.put("feeType", feeType);
        data.put("finishTime", finish);
        data.put("remark", remark);
        data.put("orderNo", orderNo);
        data.put("source", source);
        Map<String, Object> m = new LinkedHashMap<String, Object>(data);
        m.put("operatorUserId", userNo);
        m.put("data", data);
        if (source == 0) {
            data.put("title", "充值通知");
            data.put("opTime", finish);
            List<Map<String, Object>> extra = new ArrayList<Map<String, Object>>();
            extra.add(line("amount", 1, "充值金额", String.format("%.2f元", amount / 100d)));
            extra.add(line("orderNo", 2, "订单号", orderNo));
            m.put("extra", extra);
        }
        server.push(userNo, 6, ASSISTANT, ASSISTANT, "GR:PayNotifyMsg", server.gson.toJson(m));
    }

    // ---- red packets ----

    private Object send(Call c) {
        ChatServer.User me = c.me();
        expire();
        Integer num = c.num("num"), type = c.num("type");
        long amount = amount(c);
        String sendTo = c.str("sendTo");
        if (num == null || num < 1 || type == null || type < 0 || type > 2 || sendTo == null) {
            throw new ChatServer.ApiError("000007", "参数错误");
        }
        Packet p = new Packet();
        p.targets = strings(c.json().get("sendToUserNos"));
        if (type == 2) {
            if (!server.users.containsKey(sendTo) || num != 1) throw new ChatServer.ApiError("000007", "参数错误");
        } else {
            ChatServer.Group g = server.groups.get(sendTo);
            if (g == null || !g.members.containsKey(me.userNo)) throw new ChatServer.ApiError("000022", "您不在该群中");
            for (String t : p.targets) {
                if (!g.members.containsKey(t)) throw new ChatServer.ApiError("000007", "指定的领取人不在群中");
            }
        }
        long total = type == 0 ? amount * num : amount;
        if (type == 1 && total < num) throw new ChatServer.ApiError("000007", "拼手气红包的人均金额不能少于0.01");
        if (total > RED_PACK_MAX) throw new ChatServer.ApiError("000010", "超过单个红包的最大配额");
        server.wallet.checkPayPassword(me.userNo, c.str("payPass"));
        if (server.wallet.balance(me.userNo) < total) throw new ChatServer.ApiError("000011", "可用余额不足");
        String orderNo = server.wallet.record(me.userNo, 2, 1, total, "红包发送", null);
        p.id = "R" + (nextId++);
        p.sender = me.userNo;
        p.sendTo = sendTo;
        p.memo = c.str("redMsg");
        p.type = type;
        p.redType = !p.targets.isEmpty() ? 3 : type == 1 ? 1 : 2;
        p.num = num;
        p.amount = total;
        p.created = now();
        long left = total;
        for (int i = num; i > 1; i--) {
            long share = type != 1 ? amount : 1 + (long) (random.nextDouble() * (Math.min(left - (i - 1), 2 * left / i) - 1));
            p.shares.add(share);
            left -= share;
        }
        p.shares.add(left);
        packets.put(p.id, p);
        payNotice(me.userNo, 2, total, orderNo, p.memo);
        return p.id;
    }

    private Object select(Call c) {
        ChatServer.User me = c.me();
        expire();
        Packet p = packet(c.path(1));
        long received = 0;
        for (Map<String, Object> claim : p.claims) received += (Long) claim.get("amount");
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("canReceive", canReceive(p, me.userNo) ? 1 : 0);
        m.put("redType", p.redType);
        m.put("num", p.num);
        m.put("amount", p.amount);
        m.put("receiveAmount", received);
        m.put("expired", p.expired ? 1 : 0);
        m.put("time", p.shares.isEmpty() ? String.valueOf((p.finished - p.created) / 1000) : "红包未领取完");
        m.put("user", p.claims);
        return m;
    }

    private Object acquire(Call c) {
        ChatServer.User me = c.me();
        expire();
        Packet p = packet(c.path(1));
        for (Map<String, Object> claim : p.claims) {
            if (me.userNo.equals(claim.get("userNo"))) throw new ChatServer.ApiError("000006", "您已领取过该红包");
        }
        if (p.redType == 3 && !p.targets.contains(me.userNo)) {
            throw new ChatServer.ApiError("000008", "定向红包，您不是指定的领取对象");
        }
        if (!canReceive(p, me.userNo) || p.type == 2 && me.userNo.equals(p.sender)) {
            throw new ChatServer.ApiError("000009", "您不能领取此红包");
        }
        if (p.expired) throw new ChatServer.ApiError("000007", "红包已过期");
        if (p.shares.isEmpty()) throw new ChatServer.ApiError("000005", "红包已被领完");
        long share = p.shares.remove(0);
        Map<String, Object> claim = new LinkedHashMap<String, Object>();
        claim.put("userNo", me.userNo);
        claim.put("amount", share);
        claim.put("nickName", me.nickName);
        claim.put("receiveTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(now())));
        claim.put("avatar", me.avatar);
        p.claims.add(claim);
        if (p.shares.isEmpty()) p.finished = now();
        String orderNo = server.wallet.record(me.userNo, 3, 1, share, "红包接收", null);
        if (!me.userNo.equals(p.sender)) {
            Map<String, Object> user = new LinkedHashMap<String, Object>();
            user.put("userNo", me.userNo);
            user.put("nickname", me.nickName);
            user.put("avatar", me.avatar);
            Map<String, Object> notice = new LinkedHashMap<String, Object>();
            notice.put("msg", p.memo);
            notice.put("num", p.num);
            notice.put("operatorUserId", me.userNo);
            notice.put("redPackId", p.id);
            notice.put("price", p.amount);
            notice.put("type", p.type);
            notice.put("user", user);
            boolean group = p.type != 2;
            server.push(p.sender, group ? 3 : 1, group ? p.sendTo : me.userNo, me.userNo, "GR:RedPacketReceiveMsg",
                    server.gson.toJson(notice));
        }
        payNotice(me.userNo, 3, share, orderNo, p.memo);
        return null;
    }

    /** The group's packets still to be taken: the data the unclaimed packets screen lists. */
    private Object unreceived(Call c) {
        c.me();
        expire();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Packet p : packets.values()) {
            if (p.type == 2 || !p.sendTo.equals(c.path(1)) || p.expired || p.shares.isEmpty()) continue;
            ChatServer.User u = server.users.get(p.sender);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", p.id);
            m.put("userNo", p.sender);
            m.put("nickName", u.nickName);
            m.put("avatar", u.avatar);
            m.put("createTime", time(p.created));
            m.put("redAmount", p.amount);
            m.put("redMsg", p.memo);
            m.put("redType", p.redType);
            list.add(m);
        }
        return list;
    }

    private Object feedback(Call c) {
        ChatServer.User me = c.me();
        Packet p = packet(c.str("redId"));
        String uid = c.str("msgUid");
        if (!me.userNo.equals(p.sender) || uid == null || uid.isEmpty()) throw new ChatServer.ApiError("000007", "参数错误");
        p.msgUid = uid;
        return null;
    }

    private boolean canReceive(Packet p, String userNo) {
        if (p.redType == 3) return p.targets.contains(userNo);
        if (p.type == 2) return userNo.equals(p.sender) || userNo.equals(p.sendTo);
        ChatServer.Group g = server.groups.get(p.sendTo);
        return g != null && g.members.containsKey(userNo) && !server.groupManage.barred(p.sendTo, userNo);
    }

    /** Marks the packets older than a day and not taken up as expired, and refunds the rest to their senders. */
    private void expire() {
        for (Packet p : packets.values()) {
            if (p.expired || p.shares.isEmpty() || now() - p.created < LIFETIME) continue;
            p.expired = true;
            long rest = 0;
            for (long share : p.shares) rest += share;
            String orderNo = server.wallet.record(p.sender, 4, 1, rest, "红包退款", null);
            payNotice(p.sender, 4, rest, orderNo, p.memo);
        }
    }

    private Packet packet(String id) {
        Packet p = id == null ? null : packets.get(id);
        if (p == null) throw new ChatServer.ApiError("000001", "红包不存在");
        return p;
    }

    // ---- transfer codes ----

    private Object makeCode(Call c) {
        ChatServer.User me = c.me();
        Code code = new Code();
        code.userNo = me.userNo;
        code.remark = c.str("remark") == null ? "" : c.str("remark");
        try {
            code.amount = Math.round(Double.parseDouble(c.str("amount") == null ? "0" : c.str("amount")));
        } catch (NumberFormatException e) {
            throw new ChatServer.ApiError("000007", "金额不正确");
        }
        if (code.amount < 0 || code.amount > TRANSFER_MAX) throw new ChatServer.ApiError("000007", "金额不正确");
        String id = server.newToken();
        codes.put(id, code);
        return SCAN_URL + id;
    }

    private Object scan(Call c) {
        c.me();
        Code code = code(c.path(1));
        ChatServer.User payee = server.users.get(code.userNo);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userNo", payee.userNo);
        m.put("nickName", payee.nickName);
        m.put("avatar", payee.avatar == null || payee.avatar.isEmpty() ? "" : IMAGE_HOST + payee.avatar);
        m.put("remark", code.remark);
        m.put("amount", code.amount);
        return m;
    }

    private Object transfer(Call c) {
        ChatServer.User me = c.me();
        Code code = code(c.str("code"));
        long amount = amount(c);
        String payee = c.str("userNo");
        if (payee != null && !payee.isEmpty() && !payee.equals(code.userNo)) throw new ChatServer.ApiError("000007", "收款人不正确");
        if (code.userNo.equals(me.userNo)) throw new ChatServer.ApiError("000009", "不能向自己转账");
        if (code.amount > 0 && code.amount != amount) throw new ChatServer.ApiError("000007", "金额与收款码不符");
        if (amount > TRANSFER_MAX) throw new ChatServer.ApiError("000010", "超过单次转账限额");
        server.wallet.checkPayPassword(me.userNo, c.str("password"));
        if (server.wallet.balance(me.userNo) < amount) throw new ChatServer.ApiError("000011", "可用余额不足");
        String remark = c.str("remark");
        server.wallet.transfer(me.userNo, code.userNo, amount, remark == null || remark.isEmpty() ? "转账" : remark);
        return null;
    }

    private Code code(String id) {
        Code code = id == null ? null : codes.get(id);
        if (code == null) throw new ChatServer.ApiError("000001", "收款码无效");
        return code;
    }

    // ---- helpers ----

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static long amount(Call c) {
        JsonElement e = c.json().get("amount");
        long amount = e == null || e.isJsonNull() ? 0 : e.getAsLong();
        if (amount < 1) throw new ChatServer.ApiError("000007", "金额不正确");
        return amount;
    }

    private static List<String> strings(JsonElement e) {
        List<String> list = new ArrayList<String>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) list.add(item.getAsString());
        }
        return list;
    }

    private static Map<String, Object> line(String key, int order, String title, String value) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("key", key);
        m.put("orderNum", order);
        m.put("title", title);
        m.put("value", value);
        return m;
    }
}
