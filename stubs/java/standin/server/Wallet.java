/*
 * Part of the stand-in for the app's backend (see ChatServer): the wallet. Amounts are in fen. Each
 * user has a balance, an MD5 pay password, bank cards (bound after an SMS code sent to the card's
 * phone), recharges (pay, then an SMS code), withdrawals (pending review, the balance falls at once)
 * and the orders these leave; recharges and withdrawals are also told to the user as wallet notices
 * (RedPack.payNotice). State is guarded by the ChatServer's lock, as every handler runs
 * under it; the public methods are the Java API for the tests and the other server parts.
 */
package standin.server;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Wallet {
    // pay rules, in fen
    static final long RECHARGE_MIN = 100, RECHARGE_ONCE = 5000000, RECHARGE_DAY = 10000000;
    static final long CASH_MIN = 1000, CASH_ONCE = 5000000, CASH_DAY = 10000000, CASH_DAY_COUNT = 5;
    private static final String IMAGE_HOST = "https://upload.example";
    private static final String[][] BANKS = {
            {"1", "工商银行", "icbc"}, {"2", "建设银行", "ccb"}, {"3", "农业银行", "abc"},
            {"4", "中国银行", "boc"}, {"5", "招商银行", "cmb"}};
    private static final Map<String, String> AGREEMENTS = new HashMap<String, String>();

    static {
        AGREEMENTS.put("3", "温馨提示：<br>1.充值金额从所选银行卡扣除。<br>2.确认充值需输入银行发送的短信验证码。");
        AGREEMENTS.put("4", "温馨提示：<br>1.提现申请提交后从余额扣除。<br>2.审核通过后转入所选银行卡。");
        AGREEMENTS.put("5", "温馨提示：<br>红包24小时内未被领取，余额将退回钱包。");
        AGREEMENTS.put("6", "绑卡须知：<br>1.仅可绑定本人名下的银行卡。<br>2.每个尤信账号仅可绑定3张同名银行卡。<br>3.绑定需输入预留手机号收到的验证码。");
        AGREEMENTS.put("7", "温馨提示：<br>转账金额从余额扣除，对方扫码后即时到账。");
    }

    static final class Card {
        String id, bankId, bankName, bankIcon, bankCover, cardNo, cardId, cardMobile, ownerName, userNo;
    }

    static final class Order {
        String id, orderNo, orderRemark, createTime, opTime, cardId;
        long orderAmount;
        int feeType, orderStatus, orderSource;
    }

    static final class Account {
        long balance;
        String payPass;
        int walletStatus;
        final List<Card> cards = new ArrayList<Card>();
        final List<Order> orders = new ArrayList<Order>(); // oldest first
    }

    private final ChatServer server;
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Card> applications = new HashMap<String, Card>();      // bind id → card
    private final Map<String, Order> payments = new HashMap<String, Order>();        // pay id → recharge
    private final Map<String, String> payers = new HashMap<String, String>();        // pay id → userNo
    private long nextId = 1;

    Wallet(ChatServer server) {
        this.server = server;
        server.route("GET", "/chat/wallet/view", this::view);
        server.route("POST", "/chat/wallet/paypaw", this::payPass);
        server.route("GET", "/chat/wallet/pay/forget/sms", this::forgetSms);
        server.route("POST", "/chat/wallet/pay/forget", this::forgetPay);
        server.route("GET", "/chat/wallet/bank/list", this::banks);
        server.route("GET", "/chat/wallet/card/list", this::cards);
        server.route("POST", "/chat/userPay/card/bind/apply", this::bindApply);
        server.route("POST", "/chat/userPay/card/bind/sms", this::bindSms);
        server.route("POST", "/chat/userPay/card/bind/validate", this::bindValidate);
        server.route("POST", "/chat/userPay/card/termination", this::unbind);
        server.route("POST", "/chat/userPay/pay", this::pay);
        server.route("POST", "/chat/userPay/pay/Sms", this::paySms);
        server.route("GET", "/chat/userPay/defray/rate/{amount}", this::rate);
        server.route("POST", "/chat/userPay/defray", this::cash);
        server.route("GET", "/chat/userPay/getPayRules", this::rules);
        server.route("GET", "/chat/agreement/view/{type}", this::agreement);
        server.route("GET", "/chat/wallet/order/list", this::orders);
        server.route("GET", "/chat/wallet/order/detail/{orderNo}", this::orderDetail);
        server.route("POST", "/chat/wallet/order/del", this::deleteOrders);
    }

    // ---- Java API ----

    /** The user's balance in fen. */
    public long balance(String userNo) {
        synchronized (server) {
            return account(userNo).balance;
        }
    }

    /** Sets the pay password (plain text; kept as its MD5, as the app sends it). */
    public void setPayPassword(String userNo, String password) {
        synchronized (server) {
            account(userNo).payPass = md5(password);
        }
    }

    /** Binds a card of bank "1" to the user without the SMS step; returns its id. */
    public String addCard(String userNo, String cardNo, String mobile) {
        synchronized (server) {
            Card card = new Card();
            card.id = id();
            card.bankId = BANKS[0][0];
            card.bankName = BANKS[0][1];
            card.bankIcon = BANKS[0][2];
            card.bankCover = cover(BANKS[0][2]);
            card.cardNo = cardNo;
            card.cardMobile = mobile;
            card.userNo = userNo;
            account(userNo).cards.add(card);
            return card.id;
        }
    }

    /** Freezes (1) or unfreezes (0) the wallet. */
    public void setStatus(String userNo, int walletStatus) {
        synchronized (server) {
            account(userNo).walletStatus = walletStatus;
        }
    }

    /**
     * Books an order of this source (0 recharge, 1 withdrawal, 2 red packet sent, 3 received, 4
     * refunded, 5 phone top-up) and status (1 done, 0 pending, -1 rejected), made with the card of
     * this id or, when null, the balance, and moves the balance: withdrawals, red packets sent and
     * top-ups are expenses, the others income. Returns the order number.
     */
    public String record(String userNo, int source, int status, long amount, String remark, String cardId) {
        synchronized (server) {
            Account a = account(userNo);
            int feeType = source == 1 || source == 2 || source == 5 ? 1 : 0;
            a.balance += feeType == 1 ? -amount : amount;
            return order(a, source, feeType, status, amount, remark, cardId).orderNo;
        }
    }

    /** Fails unless the wallet is usable and md5 is the user's pay password (as the app sends it). */
    void checkPayPassword(String userNo, String md5) {
        checkPass(usable(userNo), md5);
    }

    /** Moves amount from one balance to the other, booking a transfer order (source 6) on each side. */
    void transfer(String fromNo, String toNo, long amount, String remark) {
        Account from = account(fromNo), to = account(toNo);
        from.balance -= amount;
        to.balance += amount;
        order(from, 6, 1, 1, amount, remark, null);
        order(to, 6, 0, 1, amount, remark, null);
    }

    // ---- balance and pay password ----

    private Object view(Call c) {
        Account a = account(c.me().userNo);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("walletStatus", a.walletStatus);
        m.put("balance", a.balance);
        m.put("hasBindCard", a.cards.isEmpty() ? 0 : 1);
        m.put("hasPayPass", a.payPass == null ? 0 : 1);
        return m;
    }

    private Object payPass(Call c) {
        Account a = account(c.me().userNo);
        String newPass = required(c, "newPass", "新支付密码不能为空");
        if (a.payPass != null && !a.payPass.equals(c.str("oldPass"))) {
            throw new ChatServer.ApiError("000002", "原支付密码错误");
        }
        a.payPass = newPass;
        return null;
    }

    private Object forgetSms(Call c) {
        server.sendSms(c.me().mobile, "wallet");
        return null;
    }

    private Object forgetPay(Call c) {
        ChatServer.User me = c.me();
        String newPass = required(c, "newPass", "新支付密码不能为空");
        server.checkSms(me.mobile, "wallet", c.str("code"));
        account(me.userNo).payPass = newPass;
        return null;
    }

    // ---- banks and cards ----

    private Object banks(Call c) {
        c.me();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (String[] b : BANKS) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", b[0]);
            m.put("bankName", b[1]);
            m.put("bankIcon", b[2]);
            m.put("bankCover", cover(b[2]));
            list.add(m);
        }
        return list;
    }

    private Object cards(Call c) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Card card : account(c.me().userNo).cards) list.add(card(card));
        return list;
    }

    private Object bindApply(Call c) {
        ChatServer.User me = c.me();
        Account a = usable(me.userNo);
        String[] bank = bank(c.str("id"));
        Card card = new Card();
        card.ownerName = required(c, "ownerName", "持卡人姓名不能为空");
        card.cardId = required(c, "cardId", "身份证号码不能为空");
        card.cardNo = required(c, "cardNo", "银行卡号不能为空");
        card.cardMobile = required(c, "cardMobile", "预留手机号不能为空");
        if (card.cardId.length() != 18) throw new ChatServer.ApiError("000007", "身份证号码不正确");
        if (!card.cardNo.matches("\\d{12,19}")) throw new ChatServer.ApiError("000007", "银行卡号不正确");
        if (!card.cardMobile.matches("1\\d{10}")) throw new ChatServer.ApiError("000007", "预留手机号不正确");
        if (a.cards.size() >= 3) throw new ChatServer.ApiError("000009", "每个账号最多绑定3张银行卡");
        for (Card other : a.cards) {
            if (other.cardNo.equals(card.cardNo)) throw new ChatServer.ApiError("000009", "该银行卡已绑定");
            if (other.ownerName != null && !other.ownerName.equals(card.ownerName)) {
                throw new ChatServer.ApiError("000009", "仅可绑定同名银行卡");
            }
        }
        card.id = id();
        card.bankId = bank[0];
        card.bankName = bank[1];
        card.bankIcon = bank[2];
        card.bankCover = cover(bank[2]);
        card.userNo = me.userNo;
        applications.put(card.id, card);
        server.sendSms(card.cardMobile, "bind" + card.id);
        return card.id;
    }

    private Object bindSms(Call c) {
        Card card = application(c.me(), c.query("id"));
        server.sendSms(card.cardMobile, "bind" + card.id);
        return null;
    }

    private Object bindValidate(Call c) {
        Card card = application(c.me(), c.str("id"));
        server.checkSms(card.cardMobile, "bind" + card.id, c.str("validateCode"));
        applications.remove(card.id);
        account(card.userNo).cards.add(card);
        return null;
    }

    private Object unbind(Call c) {
        Account a = usable(c.me().userNo);
        Card card = card(a, c.str("id"));
        checkPass(a, c.str("payPass"));
        a.cards.remove(card);
        return null;
    }

    // ---- recharge and withdrawal ----

    private Object pay(Call c) {
        ChatServer.User me = c.me();
        Account a = usable(me.userNo);
        Card card = card(a, c.str("cardId"));
        checkPass(a, c.str("payPwd"));
        long amount = amount(c);
        if (amount < RECHARGE_MIN) throw new ChatServer.ApiError("000010", "充值金额低于单笔下限");
        if (amount > RECHARGE_ONCE) throw new ChatServer.ApiError("000010", "充值金额超过单笔限额");
        if (today(a, 0) + amount > RECHARGE_DAY) throw new ChatServer.ApiError("000010", "充值金额超过每日限额");
        Order o = new Order();
        o.orderAmount = amount;
        o.cardId = card.id;
        String id = id();
        payments.put(id, o);
        payers.put(id, me.userNo);
        server.sendSms(card.cardMobile, "pay" + id);
        return id;
    }

    private Object paySms(Call c) {
        ChatServer.User me = c.me();
        String id = c.str("id");
        Order pending = payments.get(id);
        if (pending == null || !me.userNo.equals(payers.get(id))) throw new ChatServer.ApiError("000001", "充值订单不存在");
        Account a = usable(me.userNo);
        Card card = card(a, pending.cardId);
        server.checkSms(card.cardMobile, "pay" + id, c.str("validateCode"));
        payments.remove(id);
        payers.remove(id);
        a.balance += pending.orderAmount;
        Order o = order(a, 0, 0, 1, pending.orderAmount, "充值", card.id);
        server.redPacks.payNotice(me.userNo, 0, o.orderAmount, o.orderNo, o.orderRemark);
        return null;
    }

    private Object rate(Call c) {
        c.me();
        try {
            Double.parseDouble(c.path(1));
        } catch (NumberFormatException e) {
            throw new ChatServer.ApiError("000007", "金额不正确");
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("minCashAmount", CASH_MIN);
        return m;
    }

    private Object cash(Call c) {
        Account a = usable(c.me().userNo);
        Card card = card(a, c.str("cardId"));
        checkPass(a, c.str("payPwd"));
        long amount = amount(c);
        if (amount < CASH_MIN) throw new ChatServer.ApiError("000010", "提现金额低于最低提现金额");
        if (amount > CASH_ONCE) throw new ChatServer.ApiError("000010", "提现金额超过单笔限额");
        if (today(a, 1) + amount > CASH_DAY) throw new ChatServer.ApiError("000010", "提现金额超过每日限额");
        if (count(a, 1) >= CASH_DAY_COUNT) throw new ChatServer.ApiError("000010", "今日提现次数已用完");
        if (amount > a.balance) throw new ChatServer.ApiError("000011", "可用余额不足");
        a.balance -= amount;
        String remark = c.str("remark");
        Order o = order(a, 1, 1, 0, amount, remark == null || remark.isEmpty() ? "提现" : remark, card.id);
        server.redPacks.payNotice(c.me().userNo, 1, amount, o.orderNo, o.orderRemark);
        return null;
    }

    private Object rules(Call c) {
        c.me();
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("perCashAmount", CASH_ONCE);
        m.put("maxDayCashAmount", CASH_DAY);
        m.put("maxDayCount", CASH_DAY_COUNT);
        m.put("perMinCashAmount", CASH_MIN);
        m.put("rechargeOnceLimit", RECHARGE_ONCE);
        m.put("rechargeOnceMin", RECHARGE_MIN);
        m.put("rechargeDayLimit", RECHARGE_DAY);
        m.put("transferAccountsMax", RedPack.TRANSFER_MAX);
        m.put("transferAccountMin", 1);
        m.put("cashRate", 0);
        m.put("minDefrayFee", 0);
        m.put("redPackMax", RedPack.RED_PACK_MAX);
        m.put("channelAccount", "");
        return m;
    }

    private Object agreement(Call c) {
        String text = AGREEMENTS.get(c.path(1));
        if (text == null) return new ChatServer.Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        return new ChatServer.Raw(200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    // ---- orders ----

    private Object orders(Call c) {
        Account a = account(c.me().userNo);
        int type = intQuery(c, "type", -1);
        int page = Math.max(1, intQuery(c, "currentPage", 1));
        int size = Math.max(1, intQuery(c, "showCount", 20));
        String start = c.query("start"), end = c.query("end");
        List<Map<String, Object>> matched = new ArrayList<Map<String, Object>>();
        long expend = 0, income = 0;
        for (int i = a.orders.size() - 1; i >= 0; i--) {
            Order o = a.orders.get(i);
            String day = o.createTime.substring(0, 10);
            if (type != -1 && o.orderSource != type) continue;
            if (start != null && !start.isEmpty() && day.compareTo(start) < 0) continue;
            if (end != null && !end.isEmpty() && day.compareTo(end) > 0) continue;
            if (o.feeType == 1) expend += o.orderAmount;
            else income += o.orderAmount;
            matched.add(order(o, a));
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        int from = Math.min((page - 1) * size, matched.size());
        m.put("list", new ArrayList<Map<String, Object>>(matched.subList(from, Math.min(from + size, matched.size()))));
        m.put("expend", String.valueOf(expend));
        m.put("income", String.valueOf(income));
        return m;
    }

    private Object orderDetail(Call c) {
        Account a = account(c.me().userNo);
        for (Order o : a.orders) {
            if (!o.orderNo.equals(c.path(1))) continue;
            Card card = o.cardId == null ? null : find(a, o.cardId);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("cardNo", card == null ? "" : card.cardNo);
            m.put("cardName", card == null ? "" : card.bankName);
            return m;
        }
        throw new ChatServer.ApiError("000001", "订单不存在");
    }

    private Object deleteOrders(Call c) {
        Account a = account(c.me().userNo);
        List<String> ids = new ArrayList<String>();
        if (c.element().isJsonArray()) {
            for (JsonElement e : c.element().getAsJsonArray()) ids.add(e.getAsString());
        }
        int removed = 0;
        for (Iterator<Order> it = a.orders.iterator(); it.hasNext(); ) {
            if (ids.contains(it.next().id)) {
                it.remove();
                removed++;
            }
        }
        if (removed == 0) throw new ChatServer.ApiError("000001", "交易记录不存在");
        return null;
    }

    // ---- helpers ----

    private Account account(String userNo) {
        Account a = accounts.get(userNo);
        if (a == null) {
            a = new Account();
            accounts.put(userNo, a);
        }
        return a;
    }

    /** The account, unless it is frozen. */
    private Account usable(String userNo) {
        Account a = account(userNo);
        if (a.walletStatus == 1) throw new ChatServer.ApiError("000001", "钱包已冻结");
        return a;
    }

    private void checkPass(Account a, String md5) {
        if (a.payPass == null) throw new ChatServer.ApiError("000008", "请先设置支付密码");
        if (!a.payPass.equals(md5)) throw new ChatServer.ApiError("000002", "支付密码错误");
    }

    private static String required(Call c, String key, String msg) {
        String v = c.str(key);
        if (v == null || v.trim().isEmpty()) throw new ChatServer.ApiError("000007", msg);
        return v.trim();
    }

    private static long amount(Call c) {
        JsonElement e = c.json().get("amount");
        long amount = e == null || e.isJsonNull() ? 0 : e.getAsLong();
        if (amount <= 0) throw new ChatServer.ApiError("000007", "金额不正确");
        return amount;
    }

    private static int intQuery(Call c, String key, int def) {
        String v = c.query(key);
        try {
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new ChatServer.ApiError("000007", key + " 不正确");
        }
    }

    private static String[] bank(String id) {
        for (String[] b : BANKS) {
            if (b[0].equals(id)) return b;
        }
        throw new ChatServer.ApiError("000007", "不支持该银行");
    }

    private Card application(ChatServer.User me, String id) {
        Card card = id == null ? null : applications.get(id);
        if (card == null || !card.userNo.equals(me.userNo)) throw new ChatServer.ApiError("000001", "绑卡申请不存在");
        return card;
    }

    private static Card find(Account a, String id) {
        for (Card card : a.cards) {
            if (card.id.equals(id)) return card;
        }
        return null;
    }

    private static Card card(Account a, String id) {
        Card card = id == null ? null : find(a, id);
        if (card == null) throw new ChatServer.ApiError("000001", "银行卡不存在");
        return card;
    }

    private static Map<String, Object> card(Card card) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", card.id);
        m.put("cardNo", card.cardNo);
        m.put("bankName", card.bankName);
        m.put("bankIcon", IMAGE_HOST + "/chat/bank/" + card.bankIcon + ".png");
        m.put("bankCover", card.bankCover);
        m.put("cardMobile", card.cardMobile);
        m.put("ownerName", card.ownerName);
        return m;
    }

    private static String cover(String icon) {
        return IMAGE_HOST + "/chat/bank/" + icon + "_cover.png";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    /** Today's total of this source's orders. */
    private static long today(Account a, int source) {
        long sum = 0;
        String day = now().substring(0, 10);
        for (Order o : a.orders) {
            if (o.orderSource == source && o.createTime.startsWith(day)) sum += o.orderAmount;
        }
        return sum;
    }

    private static int count(Account a, int source) {
        int n = 0;
        String day = now().substring(0, 10);
        for (Order o : a.orders) {
            if (o.orderSource == source && o.createTime.startsWith(day)) n++;
        }
        return n;
    }

    private Order order(Account a, int source, int feeType, int status, long amount, String remark, String cardId) {
        Order o = new Order();
        o.id = id();
        o.orderNo = "W" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + o.id;
        o.orderSource = source;
        o.feeType = feeType;
        o.orderStatus = status;
        o.orderAmount = amount;
        o.orderRemark = remark;
        o.cardId = cardId;
        o.createTime = now();
        o.opTime = status != 0 ? o.createTime : null;
        a.orders.add(o);
        return o;
    }

    private static Map<String, Object> order(Order o, Account a) {
        Card card = o.cardId == null ? null : find(a, o.cardId);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", o.id);
        m.put("orderNo", o.orderNo);
        m.put("orderRemark", o.orderRemark);
        m.put("orderAmount", o.orderAmount);
        m.put("feeType", o.feeType);
        m.put("orderStatus", o.orderStatus);
        m.put("orderSource", o.orderSource);
        m.put("bankInfoString", card == null ? "" : card.bankName);
        m.put("createTime", o.createTime);
        m.put("opTime", o.opTime);
        return m;
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
