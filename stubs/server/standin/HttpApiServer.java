// Stands in for the app's HTTP API (IMApp.HOST): account, guest and fast-key login (the reply names
// the IM stand-in at 127.0.0.1), valid codes, login and pay passwords, account info, upload and the
// files it serves back, group codes and QR codes, complaints and chat messages sent over HTTP, and
// the human-check page (/download/JStoOC.html) whose script hands a fresh ticket to the app's bridge.
// Users come from Directory. Requests are form posts; the app adds uid and key (its fast key).
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class HttpApiServer {
    private static final long WEEK = 7 * 24 * 3600;
    private final Directory dir = Directory.get();
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final int imPort;
    private final Map<String, String> codes = dir.codes;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Group code -> {group key, expire seconds}. */
    private final Map<String, long[]> groupCodes = new ConcurrentHashMap<>();
    private final List<String> complaints = Collections.synchronizedList(new ArrayList<>());
    private final List<String> chats = Collections.synchronizedList(new ArrayList<>());

    private HttpApiServer(int port, int imPort) throws IOException {
        this.imPort = imPort;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "HttpApiServer");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
    }

    /** Listens on 127.0.0.1:port (0 = any free port); logins are sent to the IM stand-in at imPort. */
    public static HttpApiServer start(int port, int imPort) throws IOException {
        HttpApiServer s = new HttpApiServer(port, imPort);
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The code an SMS or mail to this phone (area code + number) or email would carry. */
    public String sentCode(String target) {
        return codes.get(target);
    }

    /** The complaints received, oldest first: "uid chatkey type reason". */
    public List<String> complaints() {
        return new ArrayList<>(complaints);
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                byte[] b = files.get(path.substring(7));
                send(x, b == null ? 404 : 200, b == null ? new byte[0] : b);
                return;
            }
            if (path.equals("/download/JStoOC.html")) {
                x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                send(x, 200, ("<html><body><div id=\"t_mask\" style=\"position:fixed;top:0;left:0;right:0;bottom:0;"
                        + "background:#000;pointer-events:none\"></div><script>var v = '{\"ret\":0,\"ticket\":\"" + hex()
                        + "\",\"randstr\":\"" + hex().substring(0, 8) + "\"}';</script>"
                        + "<button onclick=\"android.jsToOcWithPrams(v)\">I am not a robot</button></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = x.getRequestBody().readAllBytes();
            Map<String, String> p = params(x.getRequestURI().getRawQuery());
            if (!path.equals("/api/upload")) p.putAll(params(new String(body, StandardCharsets.UTF_8)));
            Object reply = route(path, p, body);
            if (reply == null) send(x, 404, new byte[0]);
            else send(x, 200, gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(x, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(String path, Map<String, String> p, byte[] body) {
        switch (path) {
            case "/api/login": {
                Directory.User u = find(p.get("account"));
                String pwd = p.getOrDefault("password", "");
                return u == null || pwd.isEmpty() || !pwd.equals(u.password) ? reply(1, "Wrong account or password") : login(u);
            }
            case "/api/login/guest":
                return login(dir.newGuest());
            case "/api/login/fast": {
                Directory.User u = dir.byFastKey(p.get("key"));
                return u == null ? reply(2, "Login expired, please log in again") : login(u);
            }
            case "/api/code": {
                String target = !p.getOrDefault("email", "").isEmpty() ? p.get("email")
                        : !p.getOrDefault("phone", "").isEmpty() ? p.getOrDefault("zone", "") + p.get("phone")
                        : p.getOrDefault("account", "");
                if (target.isEmpty()) return reply(3, "Enter a phone number or an email");
                if (target.equals(p.get("email")) && !target.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return reply(3, "Enter a valid email");
                codes.put(target, String.format("%06d", random.nextInt(1_000_000)));
                return ok(null);
            }
            case "/api/pwd/forget":
            case "/api/paypwd/forget": {
                String account = p.getOrDefault("account", ""), code = codes.get(account);
                if (empty(p.get("password"))) return reply(11, "Enter a password");
                if (code == null || !code.equals(p.get("code"))) return reply(4, "Wrong verification code");
                Directory.User u = find(account);
                if (u == null) return reply(5, "No such account");
                codes.remove(account);
                if (path.startsWith("/api/pwd")) u.password = p.get("password");
                else u.payPassword = p.get("password");
                return ok(null);
            }
            case "/api/upload": {
                if (me(p) == null) return notLoggedIn();
                String name = hex() + "/" + p.getOrDefault("name", "file");
                files.put(name, body);
                Map<String, Object> r = reply(0, "ok");
                r.put("fileurl", "http://127.0.0.1:" + getPort() + "/files/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("%2F", "/").replace("+", "%20"));
                return r;
            }
            case "/api/group/bycode": {
                long[] g = groupCodes.get(p.getOrDefault("code", ""));
                if (g == null || g[1] < now()) return reply(9, "This group code is not valid");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("groupkey", g[0]);
                data.put("expire", g[1]);
                data.put("key", dir.groupQrKey(g[0], g[1]));
                return ok(data);
            }
        }
        if (!path.startsWith("/api/")) return null;
        Directory.User me = me(p);
        if (me == null) return notLoggedIn();
        String pwd = p.getOrDefault("password", "");
        if (path.matches("/api/(pay)?pwd/(set|modify)") && pwd.isEmpty()) return reply(11, "Enter a password");
        switch (path) {
            case "/api/pwd/set":
                if (!empty(me.password)) return reply(6, "A password is already set");
                me.password = pwd;
                return ok(null);
            case "/api/pwd/modify":
                if (!String.valueOf(me.password).equals(p.get("old"))) return reply(7, "Wrong password");
                me.password = pwd;
                return ok(null);
            case "/api/pwd/state":
                return ok(empty(me.password) ? 0 : 1);
            case "/api/paypwd/set":
                if (!empty(me.payPassword)) return reply(6, "A pay password is already set");
                me.payPassword = pwd;
                return ok(null);
            case "/api/paypwd/modify":
                if (!String.valueOf(me.payPassword).equals(p.get("old"))) return reply(7, "Wrong pay password");
                me.payPassword = pwd;
                return ok(null);
            case "/api/paypwd/state":
                return ok(empty(me.payPassword) ? 0 : 1);
            case "/api/account/info": {
                String account = p.getOrDefault("account", "");
                if (!account.isEmpty() && !takeAccount(me, account)) return reply(8, "This account is taken");
                if (!pwd.isEmpty()) me.password = pwd;
                if (!p.getOrDefault("nickname", "").isEmpty()) me.nickname = p.get("nickname");
                if (!p.getOrDefault("email", "").isEmpty()) me.email = p.get("email");
                return reply(0, "ok");
            }
            case "/api/fname":
                return takeAccount(me, p.getOrDefault("name", "")) ? ok(null) : reply(8, "This account is taken");
            case "/api/group/code": {
                long group = Long.parseLong(p.get("groupkey"));
                String code = hex().substring(0, 8).toUpperCase();
                groupCodes.put(code, new long[]{group, now() + WEEK});
                return ok(code);
            }
            case "/api/group/qrcode": {
                long expire = now() + WEEK;
                Map<String, Object> r = reply(0, "ok");
                r.put("expire", expire);
                r.put("key", dir.groupQrKey(Long.parseLong(p.get("groupkey")), expire));
                return r;
            }
            case "/api/complaint":
                complaints.add(me.uid + " " + p.get("chatkey") + " " + p.get("type") + " " + p.get("reason"));
                return ok(complaints.size());
            case "/api/chat/send":
                if ("1".equals(p.get("chattype")) && dir.byUid(Long.parseLong(p.get("target"))) == null) return reply(5, "No such user");
                chats.add(me.uid + " " + p.get("chattype") + " " + p.get("target") + " " + p.get("content"));
                return ok(chats.size());
        }
        return null;
    }

    private Map<String, Object> login(Directory.User u) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("uid", u.uid);
        user.put("phonenum", u.phone);
        user.put("fname", u.account);
        user.put("nickname", u.nickname);
        user.put("headurl", u.headurl);
        user.put("email", u.email);
        user.put("fastkey", u.fastKey);
        user.put("sign", u.sign);
        user.put("region", u.region);
        user.put("fid", u.fid);
        Map<String, Object> server = new LinkedHashMap<>();
        server.put("svrip", "127.0.0.1");
        server.put("websvrport", imPort);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user", user);
        data.put("server", server);
        return ok(data);
    }

    /** By account, phone or email. */
    private Directory.User find(String account) {
        if (account == null || account.isEmpty()) return null;
        for (Directory.User u : dir.all())
            if (account.equals(u.account) || account.equals(u.phone) || account.equals(u.email)) return u;
        return null;
    }

    private synchronized boolean takeAccount(Directory.User me, String account) {
        Directory.User other = dir.byAccount(account);
        if (account.isEmpty() || (other != null && other != me)) return false;
        me.account = account;
        me.guest = false;
        return true;
    }

    private Directory.User me(Map<String, String> p) {
        Directory.User u = dir.byUid(Long.parseLong(p.getOrDefault("uid", "0")));
        return u != null && u.fastKey.equals(p.get("key")) ? u : null;
    }

    private static Map<String, Object> reply(int ret, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ret", ret);
        r.put("msg", msg);
        return r;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> r = reply(0, "ok");
        r.put("data", data);
        return r;
    }

    private static Map<String, Object> notLoggedIn() {
        return reply(10, "Please log in first");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String hex() {
        return String.format("%016x", random.nextLong());
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> params(String s) {
        Map<String, String> p = new HashMap<>();
        if (s == null || s.isEmpty()) return p;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void send(HttpExchange x, int status, byte[] b) throws IOException {
        if (!x.getResponseHeaders().containsKey("Content-Type")) x.getResponseHeaders().set("Content-Type", status == 200 && b.length > 0 && b[0] == '{' ? "application/json; charset=utf-8" : "application/octet-stream");
        x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(b);
        }
    }
}
