// Stand-in for the app's backend (authenticator) server, which can't be had: a small in-memory
// HTTP server on 127.0.0.1 answering the account endpoints the app calls (register, login,
// devices, groups, license, changepassword, logout) in the shapes the app's code reads.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class BackendServer {
    /** Error texts the app recognises (PelvilorUtils.handleLoginError). */
    public static final String ERR_UNKNOWN = "Sorry, unknown email/password";
    public static final String ERR_NOT_AUTH = "Not authenticated";
    public static final long TOKEN_LIFETIME_SECONDS = 24 * 60 * 60;

    static final class Account {
        final String uid;
        final String email;
        String password;
        /** phoneid -> node id of the phone registered under this account */
        final Map<String, String> phones = new HashMap<>();

        Account(String uid, String email, String password) {
            this.uid = uid;
            this.email = email;
            this.password = password;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final byte[] key = new byte[32];
    private final Map<String, Account> accountsByEmail = new HashMap<>();
    private final Map<String, Account> accountsByUid = new HashMap<>();
    private final Set<String> revokedTokens = new HashSet<>();
    private int nextAccountId = 1000;
    private int nextNodeId = 1;

    private BackendServer(int port) throws IOException {
        new SecureRandom().nextBytes(key);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend listening on " + backend.baseUrl());
    }

    // ---------------------------------------------------------------------------------------
    // Tokens: base64url(uid:startSeconds:lifetimeSeconds)*base64url(HMAC-SHA256(head))
    // ---------------------------------------------------------------------------------------

    String issueToken(String uid) {
        long now = System.currentTimeMillis() / 1000;
        String head = Base64.getUrlEncoder().encodeToString(
                (uid + ":" + now + ":" + TOKEN_LIFETIME_SECONDS).getBytes(StandardCharsets.UTF_8));
        return head + "*" + sign(head);
    }

    private String sign(String head) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(head.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return the account a valid, unexpired, unrevoked token of this server belongs to, or null */
    synchronized Account checkToken(String token) {
        if (token == null || revokedTokens.contains(token)) return null;
        int star = token.indexOf('*');
        if (star <= 0) return null;
        String head = token.substring(0, star);
        byte[] expected = sign(head).getBytes(StandardCharsets.UTF_8);
        if (!MessageDigest.isEqual(expected, token.substring(star + 1).getBytes(StandardCharsets.UTF_8))) return null;
        try {
            String[] values = new String(Base64.getUrlDecoder().decode(head), StandardCharsets.UTF_8).split(":");
            long expires = Long.parseLong(values[1]) + Long.parseLong(values[2]);
            if (System.currentTimeMillis() / 1000 >= expires) return null;
            return accountsByUid.get(values[0]);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Dispatch
    // ---------------------------------------------------------------------------------------

    private static final class Reply {
        final int code;
        final String body;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    private static Reply result(Object value) {
        JsonObject o = new JsonObject();
        o.add("result", new Gson().toJsonTree(value));
        return new Reply(200, o.toString());
    }

    private static Reply error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("err", message);
        return new Reply(code, o.toString());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            drain(exchange.getRequestBody());
            reply = route(exchange);
        } catch (RuntimeException e) {
            reply = error(500, String.valueOf(e.getMessage()));
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Reply route(HttpExchange exchange) {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
        String[] seg = path.substring(1).split("/");

        if ("GET".equals(method) && path.equals("/register")) return register(q);
        if ("GET".equals(method) && path.equals("/login")) return login(q);
        if ("GET".equals(method) && path.equals("/changepassword")) return changePassword(q);

        Account account = checkToken(bearer(exchange, q));
        if ("GET".equals(method) && path.equals("/devices")) {
            if (account == null) return error(401, ERR_NOT_AUTH);
            return devices(account);
        }
        if ("GET".equals(method) && seg.length == 3 && seg[0].equals("users")
                && (seg[2].equals("groups") || seg[2].equals("license"))) {
            if (account == null || !account.uid.equals(seg[1])) return error(401, ERR_NOT_AUTH);
            // No groups and no licences are held for any account: empty but valid shapes.
            if (seg[2].equals("groups")) return new Reply(200, new JsonArray().toString());
            JsonObject license = new JsonObject();
            license.add("purchased", new JsonObject());
            license.add("remaining", new JsonObject());
            return new Reply(200, license.toString());
        }
        if ("POST".equals(method) && seg.length == 3 && seg[0].equals("logout")) {
            if (account == null || !account.uid.equals(seg[1])) return error(401, ERR_NOT_AUTH);
            return logout(account, seg[2], bearer(exchange, q));
        }
        return error(404, "Unknown endpoint " + method + " " + path);
    }

    // ---------------------------------------------------------------------------------------
    // Endpoints
    // ---------------------------------------------------------------------------------------

    /** GET /register?email&password&phoneid[&androidid]&newaccount=0|1... -> result {uid: "acct.node", authenticator} */
    synchronized Reply register(Map<String, String> q) {
        String email = q.get("email");
        String password = q.get("password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return error(400, "Please enter an email address and password");
        }
        email = email.trim().toLowerCase();
        Account account = accountsByEmail.get(email);
        if ("1".equals(q.get("newaccount"))) {
            if (account != null) return error(409, "Email address already registered");
            account = new Account(Integer.toString(nextAccountId++), email, password);
            accountsByEmail.put(email, account);
            accountsByUid.put(account.uid, account);
        } else if (account == null || !account.password.equals(password)) {
            return error(401, ERR_UNKNOWN);
        }
        String phoneId = q.containsKey("phoneid") ? q.get("phoneid") : "";
        String node = account.phones.get(phoneId);
        if (node == null) {
            node = Integer.toString(nextNodeId++);
            account.phones.put(phoneId, node);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("uid", account.uid + "." + node);
        result.put("authenticator", baseUrl());
        return result(result);
    }

    /** GET /login?email&password... -> result {authToken, uid, paymentServer, time, accountInfo, ...} */
    synchronized Reply login(Map<String, String> q) {
        String email = q.get("email");
        String password = q.get("password");
        Account account = email == null ? null : accountsByEmail.get(email.trim().toLowerCase());
        if (account == null || password == null || !account.password.equals(password)) {
            return error(401, ERR_UNKNOWN);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("authToken", issueToken(account.uid));
        result.put("uid", account.uid);
        result.put("email", account.email);
        result.put("paymentServer", baseUrl());
        result.put("time", System.currentTimeMillis() / 1000);
        result.put("accountInfo", accountInfo());
        result.put("distributorid", "");
        result.put("installerid", "");
        result.put("managementType", "");
        result.put("managementScope", "");
        return result(result);
    }

    /** The unpaid plan every account is on. */
    private static Map<String, Object> accountInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("type", "free");
        info.put("maxDevices", 1);
        info.put("maxAge", 0);
        return info;
    }

    /** GET /devices (Authorization: ...Token t) -> result {uid: {alias, accountInfo, devices: {}}} */
    synchronized Reply devices(Account account) {
        Map<String, Object> user = new HashMap<>();
        user.put("alias", account.email);
        user.put("accountInfo", accountInfo());
        user.put("devices", new HashMap<String, Object>());
        Map<String, Object> result = new HashMap<>();
        result.put(account.uid, user);
        return result(result);
    }

    /** GET /changepassword?email&password&newpass&clientUidd -> result "ok", or err */
    synchronized Reply changePassword(Map<String, String> q) {
        String email = q.get("email");
        String password = q.get("password");
        String newPassword = q.get("newpass");
        Account account = email == null ? null : accountsByEmail.get(email.trim().toLowerCase());
        if (account == null || password == null || !account.password.equals(password)) {
            return error(401, ERR_UNKNOWN);
        }
        if (newPassword == null || newPassword.isEmpty()) return error(400, "Please enter a new password");
        account.password = newPassword;
        return result("ok");
    }

    /** POST /logout/<acct>/<node> (Authorization: PelvilorToken t) -> revokes the token */
    synchronized Reply logout(Account account, String node, String token) {
        if (!account.phones.containsValue(node)) return error(404, "no device for this phone");
        revokedTokens.add(token);
        return result("ok");
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    /** Token from "Authorization: <Scheme>Token <token>" (VistacamToken, PelvilorToken) or the token parameter. */
    private static String bearer(HttpExchange exchange, Map<String, String> q) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null) {
            int space = header.indexOf(' ');
            if (space > 0 && header.substring(0, space).endsWith("Token")) return header.substring(space + 1).trim();
        }
        return q.get("token");
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            try {
                String name = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8");
                q.put(name, value);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // skip a malformed pair
            }
        }
        return q;
    }

    private static void drain(InputStream in) throws IOException {
        byte[] buffer = new byte[4096];
        while (in.read(buffer) != -1) {
            // discard: no endpoint here reads a body
        }
        in.close();
    }
}
