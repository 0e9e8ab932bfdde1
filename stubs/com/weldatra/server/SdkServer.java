package com.weldatra.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the SDK's account and billing server, written for this project (the real service
 * is not part of it). It answers the paths of {@code UrlMgr} on 127.0.0.1 only, in the JSON shape
 * the SDK's responses read: {@code {"code":200,"message":"...","data":{...}}}, a non-200 code with a
 * Chinese message for refusals, always with HTTP status 200.
 *
 * <p>Accounts, tokens, SMS codes, activations and orders are kept in memory and built only from
 * what the requests send: there are no canned accounts or tokens. No SMS is sent: each code is
 * printed to System.out and {@link #lastCode} hands it to a test. Billing answers unpaid: the pay
 * page reports code 0 and /api/checkorder order_status "0", unless a test calls
 * {@link #markPaid}.
 *
 * <p>Parameters come from the query string and from a form body (any method). Passwords arrive
 * MD5-hashed by the SDK and are stored and compared as sent. The {@code sign} header is ignored.
 * Endpoints that act on the logged-in user read {@code Authorization: Bearer <token>}: /api/user,
 * /api/authorizations/current (DELETE logs out, PUT refreshes), /api/authorizations/userplaytime,
 * /api/authorizations/checkidcard, /api/payment/alipay|wechat and /api/checkorder.
 *
 * <p>play_time is the minutes an account has been active today: the time between its requests
 * (logins, user info, heartbeats) counts, unless a gap is longer than {@link #MAX_GAP_MS}.
 *
 * <p>Start: {@code java -cp <classes>:<gson jar> com.weldatra.server.SdkServer [port]} (port also
 * from -Dsdk.server.port, default 8765); in a test: {@code new SdkServer(0).start()}.
 */
public class SdkServer {

    private static final long TOKEN_TTL_SECONDS = 7 * 24 * 3600;
    private static final int BEAT_INTERVAL_SECONDS = 60;
    private static final long MAX_GAP_MS = 5 * 60_000L;
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CHARS = "10X98765432";
    private static final String EMPTY_MD5 = md5("");
    private static final Set<String> USER_PATHS = Set.of("/api/user", "/api/authorizations/current",
            "/api/authorizations/userplaytime", "/api/authorizations/checkidcard", "/api/payment/alipay",
            "/api/payment/wechat", "/api/checkorder");

    private static final class Account {
        final int id;
        final String name;
        String password;   // MD5 as sent; null when the account has none (visitor, code sign-up)
        String phone;      // null until bound
        boolean visitor;
        boolean checked;
        int age;
        LocalDate day;     // the day playMs counts
        long playMs;

        Account(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final class Session {
        final Account account;
        final long expiresAt;
        long lastSeen;

        Session(Account account, long now) {
            this.account = account;
            this.expiresAt = now + TOKEN_TTL_SECONDS * 1000;
            this.lastSeen = now;
        }
    }

    private record Order(String no, String type, String amount, String gameExtend, Account account) { }

    private record Reply(String contentType, String body) { }

    private final int requestedPort;
    private HttpServer server;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();  // by name
    private final Map<String, Account> phones = new HashMap<>();    // by bound phone
    private final Map<String, Account> visitors = new HashMap<>();  // by device ids
    private final Map<String, Session> sessions = new HashMap<>();  // by token
    private final Map<String, String> codes = new HashMap<>();      // phone -> last code made
    private final Set<String> usedCodes = new HashSet<>();          // phones whose code was used
    private final Set<String> activations = new HashSet<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Set<String> paidOrders = new HashSet<>();         // only markPaid adds here
    private int nextId = 1;

    public SdkServer(int port) {
        this.requestedPort = port;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("sdk.server.port", 8765);
        SdkServer s = new SdkServer(port);
        s.start();
        System.out.println("SdkServer (stand-in) listening on " + s.getAddress());
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", this::exchange);
        server.start();
    }

    /**
     * Not synchronized: stopping waits for handlers in flight, which need the lock.
     */
    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    public synchronized int getPort() {
        return server != null ? server.getAddress().getPort() : requestedPort;
    }

    public String getAddress() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The SMS code last made for this phone, or null. */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** Marks an order paid; only a test calls this, the stand-in never does. */
    public synchronized void markPaid(String orderNo) {
        if (!orders.containsKey(orderNo)) throw new IllegalArgumentException("no order " + orderNo);
        paidOrders.add(orderNo);
    }

    /** Sets the minutes an account (name or bound phone) has played today, for rule tests. */
    public synchronized void setPlayTime(String name, int minutes) {
        Account a = find(name);
        if (a == null) throw new IllegalArgumentException("no account " + name);
        a.day = LocalDate.now();
        a.playMs = minutes * 60_000L;
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), params(ex), token);
        } catch (RuntimeException e) {
            reply = json(fail(500, "服务器内部错误"));
        }
        byte[] body = reply.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.contentType());
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) parseForm(body, p);
        return p;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private synchronized Reply route(String method, String path, Map<String, String> p, String token) {
        long now = System.currentTimeMillis();
        switch (path) {
            case "/api/register": return json(register(p));
            case "/api/authorizations": return json(login(p, now));
            case "/api/authorizations/vistor": return json(visitor(p, now));
            case "/api/sms/verifycode": return json(verifyCode(p));
            case "/api/authorizations/mobiregister": return json(mobileRegister(p, now));
            case "/api/authorizations/findpwd": return json(findPassword(p));
            case "/api/authorizations/resetpwd": return json(resetPassword(p));
            case "/api/authorizations/bindmobi": return json(bindMobile(p));
            case "/api/active": return json(active(p));
            case "/api/payment/page": return payPage(p);
            case "/api/agreement": return page("用户协议", "<p>本协议由游戏SDK的测试服务提供。注册或登录即表示您同意遵守本协议及相关法律法规，妥善保管账号与密码。</p>");
            case "/api/helps": return page("帮助中心", "<p>忘记密码：在登录界面点击“忘记密码”，用绑定的手机号找回。</p><p>实名认证：在个人中心填写姓名与身份证号。</p>");
            default: break;
        }
        if (!USER_PATHS.contains(path)) return json(fail(404, "接口不存在"));
        Session s = session(token, now);
        if (s == null) return json(fail(401, "登录已失效，请重新登录"));
        touch(s, now);
        return json(switch (path) {
            case "/api/user" -> userInfo(s.account);
            case "/api/authorizations/current" -> current(method, token, s, now);
            case "/api/authorizations/userplaytime" -> ok("成功", "play_time", playMinutes(s.account));
            case "/api/authorizations/checkidcard" -> checkIdCard(p, s.account);
            case "/api/checkorder" -> checkOrder(p, s.account);
            default -> pay(path.endsWith("alipay") ? "alipay" : "wechat", p, s.account);
        });
    }

    // ---------------------------------------------------------------- accounts

    private Map<String, Object> register(Map<String, String> p) {
        String name = p.getOrDefault("name", "").trim();
        String password = p.get("password");
        if (name.isEmpty() || blank(password)) return fail(400, "账号和密码不能为空");
        if (find(name) != null) return fail(703, "该账号已被注册");
        Account a = newAccount(name);
        a.password = password;
        return ok("注册成功", "id", String.valueOf(a.id), "name", a.name);
    }

    private Map<String, Object> login(Map<String, String> p, long now) {
        Account a = find(p.getOrDefault("name", "").trim());
        if (a == null) return fail(423, "账号不存在");
        if (a.password == null || !a.password.equals(p.get("password"))) return fail(422, "密码错误");
        return tokenAnswer("登录成功", a, now);
    }

    private Map<String, Object> visitor(Map<String, String> p, long now) {
        // The same device (for the same game package) gets its visitor account back.
        String ids = String.join("|", p.getOrDefault("uuid", ""), p.getOrDefault("_androidid", ""),
                p.getOrDefault("_imei", ""), p.getOrDefault("oaid", ""));
        String device = ids.replace("|", "").isEmpty() ? null : p.getOrDefault("package_id", "") + "|" + ids;
        Account a = device == null ? null : visitors.get(device);
        if (a == null) {
            String name;
            do {
                name = "yk" + (10_000_000 + random.nextInt(90_000_000));
            } while (find(name) != null);
            a = newAccount(name);
            a.visitor = true;
            if (device != null) visitors.put(device, a);
        }
        return tokenAnswer("游客登录成功", a, now);
    }

    private Map<String, Object> verifyCode(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        String type = p.getOrDefault("getCodeType", "");
        if (!mobile.matches("1[3-9]\\d{9}")) return fail(605, "请输入正确的手机号码");
        if (("reg".equals(type) || "bindpho".equals(type)) && find(mobile) != null) return fail(703, "该手机号已被注册或绑定");
        if ("findpwd".equals(type) && phones.get(mobile) == null) return fail(608, "该手机号未绑定账号");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(mobile, code);
        usedCodes.remove(mobile);
        System.out.println("[SdkServer] SMS code for " + mobile + " (" + type + "): " + code);
        return ok("验证码已发送");
    }

    /** Checks the code sent for this phone and uses it up. */
    private boolean takeCode(String mobile, String code) {
        if (code == null || !code.equals(codes.get(mobile)) || usedCodes.contains(mobile)) return false;
        usedCodes.add(mobile);
        return true;
    }

    private Map<String, Object> mobileRegister(Map<String, String> p, long now) {
        String mobile = p.getOrDefault("mobile", "");
        String password = p.get("password");
        Account a = phones.get(mobile);
        if ((a != null && !blank(password)) || (a == null && accounts.containsKey(mobile))) {
            return fail(703, "该手机号已被注册");
        }
        if (!takeCode(mobile, p.get("code"))) return fail(601, "验证码错误或已失效");
        if (a == null) {
            a = newAccount(mobile);
            a.phone = mobile;
            phones.put(mobile, a);
            if (!blank(password)) a.password = password;
            return tokenAnswer("注册成功", a, now);
        }
        return tokenAnswer("登录成功", a, now);
    }

    private Map<String, Object> findPassword(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        Account a = find(p.getOrDefault("name", "").trim());
        if (a == null) return fail(604, "账号不存在");
        if (!mobile.equals(a.phone)) return fail(602, "账号与绑定的手机号不一致");
        if (blank(p.get("password"))) return fail(400, "新密码不能为空");
        if (!takeCode(mobile, p.get("code"))) return fail(601, "验证码错误或已失效");
        a.password = p.get("password");
        return ok("密码已重置");
    }

    private Map<String, Object> resetPassword(Map<String, String> p) {
        Account a = find(p.getOrDefault("name", "").trim());
        if (a == null) return fail(423, "账号不存在");
        if (a.password == null || !a.password.equals(p.get("oldpassword"))) return fail(422, "原密码错误");
        if (blank(p.get("newpassword"))) return fail(400, "新密码不能为空");
        a.password = p.get("newpassword");
        return ok("密码修改成功");
    }

    private Map<String, Object> bindMobile(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        String password = p.get("password");
        Account a = find(p.getOrDefault("name", "").trim());
        if (a == null) return fail(423, "账号不存在");
        if (a.phone != null) return fail(703, "该账号已绑定手机号");
        if (find(mobile) != null) return fail(703, "该手机号已被注册或绑定");
        if (a.visitor && blank(password)) return fail(400, "游客账号绑定手机需设置密码");
        if (!a.visitor && !blank(password) && a.password != null && !a.password.equals(password)) {
            return fail(422, "密码错误");
        }
        if (!takeCode(mobile, p.get("code"))) return fail(601, "验证码错误或已失效");
        a.phone = mobile;
        phones.put(mobile, a);
        if (a.visitor) {
            a.visitor = false;   // a bound visitor becomes an ordinary account
            a.password = password;
            visitors.values().remove(a);
        }
        return ok("手机号绑定成功");
    }

    /** A bound phone is answered masked (138****5678), as the SDK shows it. */
    private Map<String, Object> userInfo(Account a) {
        return ok("成功", "id", String.valueOf(a.id), "name", a.name, "age", a.age,
                "is_binded_phone", a.phone == null ? "0" : a.phone.substring(0, 3) + "****" + a.phone.substring(7),
                "is_checked", a.checked ? "1" : "0",
                "type", a.visitor ? "1" : "0", "idcard_switch", "1", "play_time", playMinutes(a),
                "play_time_interval", BEAT_INTERVAL_SECONDS);
    }

    /** DELETE logs out (the token stops working); PUT answers a new token and retires the old one. */
    private Map<String, Object> current(String method, String token, Session s, long now) {
        if ("DELETE".equals(method)) {
            sessions.remove(token);
            return ok("已退出登录");
        }
        if ("PUT".equals(method)) {
            sessions.remove(token);
            return tokenAnswer("刷新成功", s.account, now);
        }
        return fail(405, "不支持的请求方式");
    }

    private Map<String, Object> checkIdCard(Map<String, String> p, Account a) {
        String name = p.getOrDefault("real_name", "").trim();
        String id = p.getOrDefault("real_num", "").trim().toUpperCase();
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,20}")) return fail(700, "请输入正确的真实姓名");
        int age = ageFromId(id);
        if (age < 0) return fail(609, "身份证号码不正确");
        a.checked = true;
        a.age = age;
        return ok("实名认证成功", "age", age);
    }

    /** Age in whole years from an 18-digit ID (GB 11643 check digit), or -1 when it is not valid. */
    static int ageFromId(String id) {
        if (id == null || !id.matches("\\d{17}[\\dX]")) return -1;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        if (id.charAt(17) != ID_CHECK_CHARS.charAt(sum % 11)) return -1;
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            LocalDate today = LocalDate.now();
            return birth.isAfter(today) ? -1 : Period.between(birth, today).getYears();
        } catch (java.time.format.DateTimeParseException e) {
            return -1;
        }
    }

    private Map<String, Object> active(Map<String, String> p) {
        String key = String.join("|", p.getOrDefault("game_id", ""), p.getOrDefault("package_id", ""),
                p.getOrDefault("oaid", ""), p.getOrDefault("_androidid", ""), p.getOrDefault("_imei", ""),
                p.getOrDefault("uuid", ""));
        if (!activations.add(key)) return fail(703, "设备已激活");
        return ok("激活成功");
    }

    // ---------------------------------------------------------------- billing

    private Map<String, Object> pay(String type, Map<String, String> p, Account a) {
        String amount = p.getOrDefault("amount", "").trim();
        try {
            if (!(Double.parseDouble(amount) > 0)) return fail(400, "支付金额不正确");
        } catch (NumberFormatException e) {
            return fail(400, "支付金额不正确");
        }
        String no;
        do {
            no = "SP" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                    + String.format("%06d", random.nextInt(1_000_000));
        } while (orders.containsKey(no));
        orders.put(no, new Order(no, type, amount, p.getOrDefault("game_extend", ""), a));
        String pageUrl = getAddress() + "/api/payment/page";
        String extra = "alipay".equals(type)
                ? "<form id=\"paysubmit\" action=\"" + pageUrl + "\" method=\"POST\">"
                    + "<input type=\"hidden\" name=\"biz_content\" value='{\"out_trade_no\":\"" + no
                    + "\",\"total_amount\":\"" + escape(amount) + "\"}'/></form>"
                    + "<script>document.forms['paysubmit'].submit();</script>"
                : pageUrl + "?type=wechat&out_trade_no=" + no;
        Map<String, Object> answer = ok("下单成功", "order_no", no, "amount", amount);
        answer.put("extra", extra);
        answer.put("refresh", getAddress());
        return answer;
    }

    /** The WAP page an order's extra leads to; its link hands the result back to MCPayWebView. */
    private Reply payPage(Map<String, String> p) {
        String no = p.get("out_trade_no");
        if (no == null && p.get("biz_content") != null) {
            JsonElement biz = JsonParser.parseString(p.get("biz_content"));
            if (biz.isJsonObject() && biz.getAsJsonObject().has("out_trade_no")) {
                no = biz.getAsJsonObject().get("out_trade_no").getAsString();
            }
        }
        Order o = no == null ? null : orders.get(no);
        if (o == null) return page("支付", "<p>订单不存在</p><p><a href=\"mengchuang://showWapPayResult_pay?0&amp;back\">返回游戏</a></p>");
        boolean paid = paidOrders.contains(o.no());
        String code = paid ? "1" : "0";
        return page("支付", "<p>订单号：" + escape(o.no()) + "</p><p>金额：" + escape(o.amount()) + " 元（"
                + ("alipay".equals(o.type()) ? "支付宝" : "微信") + "）</p>"
                + "<p>" + (paid ? "订单已支付。" : "这是测试服务，不会收款：订单未支付。") + "</p>"
                + "<p><a id=\"back\" href=\"mengchuang://showWapPayResult_pay?" + code + "&amp;back\">返回游戏</a></p>");
    }

    private Map<String, Object> checkOrder(Map<String, String> p, Account a) {
        Order o = orders.get(p.getOrDefault("order_no", ""));
        if (o == null || o.account() != a) return fail(404, "订单不存在");
        return ok("成功", "order_no", o.no(), "order_status", paidOrders.contains(o.no()) ? "1" : "0", "pay_type", o.type());
    }

    // ---------------------------------------------------------------- helpers

    private Account newAccount(String name) {
        Account a = new Account(nextId++, name);
        accounts.put(name, a);
        return a;
    }

    /** An account by its name or by its bound phone. */
    private Account find(String nameOrPhone) {
        Account a = accounts.get(nameOrPhone);
        return a != null ? a : phones.get(nameOrPhone);
    }

    private Map<String, Object> tokenAnswer(String message, Account a, long now) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(a, now));
        touchDay(a);
        return ok(message, "access_token", token, "token_type", "Bearer", "expires_in", TOKEN_TTL_SECONDS);
    }

    private Session session(String token, long now) {
        Session s = token == null ? null : sessions.get(token);
        if (s != null && s.expiresAt < now) {
            sessions.remove(token);
            return null;
        }
        return s;
    }

    /** Counts the time since the session's last request as play, unless the gap is too long. */
    private void touch(Session s, long now) {
        Account a = s.account;
        touchDay(a);
        long midnight = a.day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long from = Math.max(s.lastSeen, midnight);
        if (now > from && now - s.lastSeen <= MAX_GAP_MS) a.playMs += now - from;
        s.lastSeen = now;
    }

    private static void touchDay(Account a) {
        LocalDate today = LocalDate.now();
        if (!today.equals(a.day)) {
            a.day = today;
            a.playMs = 0;
        }
    }

    private static int playMinutes(Account a) {
        touchDay(a);
        return (int) (a.playMs / 60_000L);
    }

    /** Empty, or the MD5 of an empty string (what hashing an empty field gives). */
    private static boolean blank(String password) {
        return password == null || password.isEmpty() || password.equalsIgnoreCase(EMPTY_MD5);
    }

    private static Map<String, Object> ok(String message, Object... keyValues) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) data.put((String) keyValues[i], keyValues[i + 1]);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 200);
        answer.put("message", message);
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> fail(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        return answer;
    }

    private Reply json(Map<String, Object> answer) {
        return new Reply("application/json; charset=utf-8", gson.toJson(answer));
    }

    private static Reply page(String title, String body) {
        return new Reply("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head>"
                + "<body><h3>" + title + "</h3>" + body + "</body></html>");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
