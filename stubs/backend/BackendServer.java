// Stand-in for the app's backend (authenticator) server, which can't be had: a small in-memory
// HTTP server on 127.0.0.1 answering the account endpoints the app calls (register, login,
// devices, groups, license, installer, changepassword, logout, SSO login and its refresh, and the
// payment server's plans: account-levels, upgrades, purchase) in the shapes the app's code reads. Its /sso/azure/authorize page is the plain stand-in for the
// Microsoft sign-in service: it signs in the account named by login_hint and redirects back with a
// one-time code. It also stands for the asset hosts: the IP camera tutorial's /ipcams/ipcams.json, the cloud adapters'
// compatibility list (/!assets/config/compatibility.json, the brands of its supported cameras and recorders)
// and the intro and tutorial videos under /!assets/videos/ and the installer intro's under /tutorials/ (HLS of silent
// audio it makes).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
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
    /** The demo account, under the app's default demo credentials (config.AppConfig.demoEmail/demoPassword). */
    public static final String DEMO_EMAIL = "demo@vistacam.example";
    public static final String DEMO_PASSWORD = "demo";

    static final class Account {
        final String uid;
        final String email;
        String password;
        /** phoneid -> node id of the phone registered under this account */
        final Map<String, String> phones = new HashMap<>();
        /** node id -> camera of this account */
        final Map<String, Camera> cameras = new LinkedHashMap<>();
        /** accounts whose cameras this one also sees (users of the viewer's list) */
        final Set<Account> sharedFrom = new LinkedHashSet<>();
        /** camera groups: {id, name, uidds} */
        final JsonArray groups = new JsonArray();
        /** push tokens registered through /createandroid: uid -> regid */
        final Map<String, String> pushTokens = new HashMap<>();
        /** The installer that manages this account ("" for none), and its licences: image id -> {rom, continuous} */
        String installerId = "";
        /** "i" for an installer's manager account, which installs for the accounts of its installer id */
        String managementType = "";
        final Map<String, int[]> licences = new HashMap<>();
        /** how far back (ms) the account's plan lets it view alerts; 0 on the unpaid plan */
        long maxAgeMs = 0;
        /** the account's plan (its level in PLANS; 0, the unpaid plan, until a purchase the server verifies) */
        int level = 0;
        /** the purchases the app reported (/purchase bodies with their provider), oldest first */
        final java.util.List<JsonObject> purchases = new java.util.ArrayList<>();

        Account(String uid, String email, String password) {
            this.uid = uid;
            this.email = email;
            this.password = password;
        }
    }

    static final class Camera {
        final String uidd;
        String name;
        String status;
        final JsonArray tags = new JsonArray();
        /** id of the newest thumbnail (its time in seconds, "" until one is captured); JPEGs by id */
        String lastThumb = "";
        final Map<String, byte[]> thumbs = new HashMap<>();
        /** what the live view shows ("normal" video, "stills"...), the newest still's id and the stills by id */
        String stillMode = "normal";
        String lastStill = "";
        final Map<String, byte[]> stills = new HashMap<>();
        /** the camera model ("android", or an IP camera's "ipcamONVIF") and its permissions ("a": speaker...) */
        String deviceType = "android";
        /** the version of the camera app the camera runs (the current release unless a test sets an older one) */
        String appVersion = "12.5.5";
        final JsonArray permissions = new JsonArray();
        /** an IP camera's NVR mode and whether its live view uses the main (HLS) stream */
        int nvrMode = 0;
        boolean mainstreamLive = false;
        boolean analyticsEnabled = false;
        /** whether the camera records all the time (its recording mode "continuous") rather than on motion ("rom") */
        boolean continuous = false;
        /** whether the camera records its alerts to the cloud (the plan's cloud recording) */
        boolean cloudRecording = false;
        /** the camera's alerts, newest first */
        final java.util.List<Alert> alerts = new java.util.ArrayList<>();
        /** the settings the camera last sent (its /getsettings answer) */
        final JsonObject settings = new JsonObject();
        /** each viewer's own settings of the camera (its alerts...), by the viewer's account uid; the schedule override ("1" on, "0" off) */
        final Map<String, JsonObject> viewerSettings = new HashMap<>();
        String scheduleOverride = "";
        /** the camera's schedule entries: {day (0 Monday), localtime "HH:mm:ss", action, type ("r" camera...), repeat} */
        final JsonArray schedules = new JsonArray();
        /** the camera's alert rules: {id, britetorLabel, britetorAbsentLabel, britetorText, britetorAbsentText} as the filter was posted */
        final JsonArray rules = new JsonArray();
        /** the camera tasks it was sent (PTZ moves "ptz_left"...), and the sizes of the talkback audio uploaded to it */
        final java.util.List<String> tasks = new java.util.ArrayList<>();
        final java.util.List<Integer> talkbacks = new java.util.ArrayList<>();
        byte[] talkbackAudio;
        /** the HD stills a recording phone took on command, by their time in seconds */
        final Map<String, byte[]> hdStills = new HashMap<>();
        /** paths of the media (live playlists, segments and stills, alert playlists and segments) served for this camera */
        final java.util.List<String> served = new java.util.ArrayList<>();

        Camera(String uidd, String name, String status) {
            this.uidd = uidd;
            this.name = name;
            this.status = status;
            // when its settings were last changed, and when the camera took that change on
            String now = Double.toString(System.currentTimeMillis() / 1000.0);
            settings.addProperty("timestamp", now);
            settings.addProperty("timestampDevice", now);
        }
    }

    static final class Subscriber {
        final Account account;
        final Set<String> uidds;
        final java.util.concurrent.BlockingQueue<String> events = new java.util.concurrent.LinkedBlockingQueue<>();

        Subscriber(Account account, Set<String> uidds) {
            this.account = account;
            this.uidds = uidds;
        }
    }

    static final class Alert {
        final long id;
        final long startMs;
        final long endMs;
        final String label;

        Alert(long id, long startMs, long endMs, String label) {
            this.id = id;
            this.startMs = startMs;
            this.endMs = endMs;
            this.label = label;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final byte[] key = new byte[32];
    private final Map<String, Account> accountsByEmail = new HashMap<>();
    private final Map<String, Account> accountsByUid = new HashMap<>();
    /** the clips made from alerts, the public ones' chart and their categories */
    private final ClipStore clips = new ClipStore();
    private final Set<String> revokedTokens = new HashSet<>();
    /** SSO: one-time code -> {email, code_challenge, redirect_uri}; id token and web-login token -> account */
    private final Map<String, String[]> ssoCodes = new HashMap<>();
    private final Map<String, Account> ssoIdTokens = new HashMap<>();
    private final Map<String, Account> webLoginTokens = new HashMap<>();
    /** installer id -> {name, email, phone, company} */
    private final Map<String, String[]> installers = new HashMap<>();
    /** The IP camera tutorial's supported cameras: manufacturer -> model group -> models */
    private final Map<String, Map<String, List<String>>> supportedCameras = new LinkedHashMap<>();
    /** The recorders (DVR/NVR) /deviceSupport knows, as the DVR intro screen lists them */
    private final Map<String, Map<String, List<String>>> supportedRecorders = new LinkedHashMap<>();
    /** A model's current firmware and the firmware cap the app takes for it: model -> {firmware_version, previous_firmware_version_cap} */
    private final Map<String, String[]> firmware = new HashMap<>();
    /** Video path (without extension) -> its length in MP3 frames (1152 samples at 44.1 kHz each), played through <path>.m3u8 */
    private final Map<String, Integer> videos = new HashMap<>();
    /** the open realtime streams: each gets the events of the cameras it named */
    private final java.util.List<Subscriber> subscribers = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** cloud adapters by cloud id, and the IoT shadow service they report to */
    private final Map<String, Adapter> adapters = new HashMap<>();
    private final iot.ShadowService shadows;
    private final Map<String, iot.CloudAdapter> adapterStandIns = new HashMap<>();
    private int nextAccountId = 1000;
    private int nextNodeId = 1;
    private long nextTokenSerial = 1;

    private BackendServer(int port) throws IOException {
        new SecureRandom().nextBytes(key);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.createContext("/!assets/videos/", this::video);
        server.createContext("/tutorials/", this::video);
        server.setExecutor(executor);
        shadows = iot.ShadowService.start("a" + port() + "-ats.iot.local-1.amazonaws.com");
        Account demo = new Account(Integer.toString(nextAccountId++), DEMO_EMAIL, DEMO_PASSWORD);
        accountsByEmail.put(DEMO_EMAIL, demo);
        accountsByUid.put(demo.uid, demo);
        Map<String, List<String>> hikvision = new LinkedHashMap<>();
        hikvision.put("DS-2CD", Arrays.asList("DS-2CD2042WD-I", "DS-2CD2142FWD-IS"));
        hikvision.put("DS-2DE", Arrays.asList("DS-2DE2A404IW-DE3"));
        supportedCameras.put("Hikvision", hikvision);
        supportedCameras.put("Axis", Collections.singletonMap("M10", Arrays.asList("M1065-L")));
        supportedCameras.put("Dahua", Collections.singletonMap("IPC-HDW", Arrays.asList("IPC-HDW1230S")));
        supportedCameras.put("Reolink", Collections.singletonMap("RLC", Arrays.asList("RLC-410")));
        supportedCameras.put("TVT", Collections.singletonMap("TD-9", Arrays.asList("TD-9421S3")));
        supportedRecorders.put("Hikvision", Collections.singletonMap("DS-7", Arrays.asList("DS-7204HUHI-K1", "DS-7204HUHI-K2", "DS-7716NI-I4")));
        for (String model : supportedRecorders.get("Hikvision").get("DS-7")) firmware.put(model, new String[] {"V5.5.0", ""});
        for (List<String> models : hikvision.values()) for (String model : models) firmware.put(model, new String[] {"V5.5.0", "5.7.0"});
        videos.put("/!assets/videos/v4intro/v4intro", 38);
        videos.put("/!assets/videos/v4tutorial/v4tutorial", 76);
        videos.put("/tutorials/partner-programme/partner", 57);
        videos.put("/tutorials/hikvision/hikvision", 95);
        addCamera(DEMO_EMAIL, "Front door", "LIVE", "outside");
        addCamera(DEMO_EMAIL, "Garage", "STANDBY", "outside");
    }

    // ---------------------------------------------------------------------------------------
    // Set-up of an account's data, as the install screens would leave it
    // ---------------------------------------------------------------------------------------

    /** Adds a camera (status as the app reads it: LIVE, STANDBY, OFFLINE...) to the account; returns its uidd. */
    public synchronized String addCamera(String email, String name, String status, String... tags) {
        Account account = accountsByEmail.get(email);
        String node = Integer.toString(nextNodeId++);
        Camera camera = new Camera(account.uid + "." + node, name, status);
        for (String tag : tags) camera.tags.add(tag);
        account.cameras.put(node, camera);
        return camera.uidd;
    }

    /** A camera registered under this phone id (an IP camera's long serial), in standby, as its install leaves it. */
    public synchronized void registerCamera(String email, String phoneId, String name) {
        Account account = accountsByEmail.get(email);
        String node = nodeFor(account, phoneId);
        account.cameras.put(node, new Camera(account.uid + "." + node, name, "STANDBY"));
    }

    /** The phone of this uid ("acct.node", as /register gave it) records as a camera of its account, in standby. */
    public synchronized void recordOnPhone(String uid, String name) {
        accountsByUid.get(uid.split("\\.")[0]).cameras.put(uid.substring(uid.indexOf('.') + 1), new Camera(uid, name, "STANDBY"));
    }

    /** The firmware /deviceSupport gives as this model's current one, and the firmware cap the app takes for it. */
    public synchronized void setFirmware(String model, String version, String cap) {
        firmware.put(model, new String[] {version, cap});
    }

    /** Lets the viewer's account see the owner's cameras, as another user of its list. */
    public synchronized void share(String ownerEmail, String viewerEmail) {
        accountsByEmail.get(viewerEmail).sharedFrom.add(accountsByEmail.get(ownerEmail));
    }

    /** Adds a camera group of the given uidds to the account. */
    public synchronized void addGroup(String email, String name, String... uidds) {
        JsonArray groups = accountsByEmail.get(email).groups;
        JsonObject group = new JsonObject();
        group.addProperty("id", Integer.toString(groups.size() + 1));
        group.addProperty("name", name);
        JsonArray list = new JsonArray();
        for (String uidd : uidds) list.add(uidd);
        group.add("uidds", list);
        groups.add(group);
    }

    /** The push tokens the account's phones registered, by uid. */
    public synchronized Map<String, String> pushTokens(String email) {
        return new HashMap<>(accountsByEmail.get(email).pushTokens);
    }

    /** Lets the account view alerts up to maxAgeSeconds old (its plan's alert history). */
    public synchronized void setAlertHistory(String email, long maxAgeSeconds) {
        accountsByEmail.get(email).maxAgeMs = maxAgeSeconds * 1000;
    }

    /** Sets one of the camera's settings, as the camera would send it (PTZEnabled, TalkbackEnabled...). */
    public synchronized void setSetting(String uidd, String key, Object value) {
        cameraOf(uidd).settings.add(key, new Gson().toJsonTree(value));
    }

    /** The camera's settings, as its server holds them. */
    public synchronized JsonObject settings(String uidd) {
        return cameraOf(uidd).settings.deepCopy();
    }

    /** The camera tasks (PTZ moves...) the camera was sent, and the sizes of the talkback audio uploaded to it. */
    public synchronized java.util.List<String> tasks(String uidd) {
        return new java.util.ArrayList<>(cameraOf(uidd).tasks);
    }

    public synchronized java.util.List<Integer> talkbacks(String uidd) {
        return new java.util.ArrayList<>(cameraOf(uidd).talkbacks);
    }

    /** Sets what the camera's live view shows ("normal" video, "stills", "audio_stills"); a stills camera has just taken a still. */
    public synchronized void setStillMode(String uidd, String mode) {
        Camera camera = cameraOf(uidd);
        camera.stillMode = mode;
        camera.lastStill = Long.toString(System.currentTimeMillis() / 1000);
    }

    /** The camera runs this version of the camera app. */
    public synchronized void setAppVersion(String uidd, String version) {
        cameraOf(uidd).appVersion = version;
    }

    /** Makes the camera an IP camera with image labels whose live view is its main HLS stream (NVR mode 2). */
    public synchronized void makeIpCamera(String uidd) {
        Camera camera = cameraOf(uidd);
        camera.deviceType = "ipcamONVIF";
        camera.nvrMode = 2;
        camera.mainstreamLive = true;
        camera.analyticsEnabled = true;
    }

    /** Turns the camera's cloud recording on, which lets the live view show its alerts. */
    public synchronized void enableCloudRecording(String uidd) {
        cameraOf(uidd).cloudRecording = true;
    }

    /** Gives the camera permissions as the app reads them ("r" microphone, "a" speaker, "v" night vision). */
    public synchronized void allow(String uidd, String... permissions) {
        for (String permission : permissions) cameraOf(uidd).permissions.add(permission);
    }

    /** The camera records an alert ageSeconds ago (ten seconds long) with an image label; returns its id. */
    public synchronized long addAlert(String uidd, String label, long ageSeconds) {
        Camera camera = cameraOf(uidd);
        long start = (System.currentTimeMillis() / 1000 - ageSeconds) * 1000;
        Alert alert = new Alert(start / 1000, start, start + 10000, label);
        int at = 0;
        while (at < camera.alerts.size() && camera.alerts.get(at).startMs > start) at++;
        camera.alerts.add(at, alert);
        publish(uidd, "alert", alertJson(uidd, alert));
        return alert.id;
    }

    /** Adds a public clip of the camera's alert that this many phones liked; returns its id. */
    public String addClip(String uidd, long alertId, String title, int likes) {
        return clips.add(uidd, alertId, title, likes);
    }

    /** The titles of the public clips, newest first, as the server holds them. */
    public java.util.List<String> publicClipTitles() {
        return clips.publicTitles();
    }

    /** The ids of the camera's alerts, newest first, as the server holds them. */
    public synchronized java.util.List<Long> alertIds(String uidd) {
        java.util.List<Long> ids = new java.util.ArrayList<>();
        for (Alert alert : cameraOf(uidd).alerts) ids.add(alert.id);
        return ids;
    }

    /** The media paths served for the camera (live and alert playlists and segments). */
    public synchronized java.util.List<String> served(String uidd) {
        return new java.util.ArrayList<>(cameraOf(uidd).served);
    }

    /** The camera's tags, as the server holds them. */
    public synchronized java.util.List<String> tags(String uidd) {
        java.util.List<String> tags = new java.util.ArrayList<>();
        for (com.google.gson.JsonElement tag : cameraOf(uidd).tags) tags.add(tag.getAsString());
        return tags;
    }

    private Camera cameraOf(String uidd) {
        return accountsByUid.get(uidd.split("\\.")[0]).cameras.get(uidd.substring(uidd.indexOf('.') + 1));
    }

    /** The names of the account's own cameras, as the server holds them. */
    public synchronized Set<String> cameraNames(String email) {
        Set<String> names = new LinkedHashSet<>();
        for (Camera camera : accountsByEmail.get(email).cameras.values()) names.add(camera.name);
        return names;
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
        shadows.stop();
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend listening on " + backend.baseUrl());
    }

    // ---------------------------------------------------------------------------------------
    // Tokens: base64url(uid:startSeconds:lifetimeSeconds:serial)*base64url(HMAC-SHA256(head)); the
    // serial keeps two tokens of one second apart, so logging one out leaves the other valid.
    // ---------------------------------------------------------------------------------------

    synchronized String issueToken(String uid) {
        long now = System.currentTimeMillis() / 1000;
        String head = Base64.getUrlEncoder().encodeToString(
                (uid + ":" + now + ":" + TOKEN_LIFETIME_SECONDS + ":" + nextTokenSerial++).getBytes(StandardCharsets.UTF_8));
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

    static final class Reply {
        final int code;
        final String body;
        /** a binary body (an image) in place of the JSON text, and its type */
        byte[] data;
        String type = "application/json; charset=utf-8";

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    static Reply result(Object value) {
        JsonObject o = new JsonObject();
        o.add("result", new Gson().toJsonTree(value));
        return new Reply(200, o.toString());
    }

    static Reply error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("err", message);
        return new Reply(code, o.toString());
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/cameras/realtime/")) {
            realtime(exchange);
            return;
        }
        Reply reply;
        try {
            byte[] raw = read(exchange.getRequestBody());
            reply = route(exchange, new String(raw, StandardCharsets.UTF_8), raw);
        } catch (RuntimeException e) {
            reply = error(500, String.valueOf(e.getMessage()));
        }
        byte[] bytes = reply.data != null ? reply.data : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.code == 302) exchange.getResponseHeaders().set("Location", reply.body);
        exchange.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Reply route(HttpExchange exchange, String body, byte[] raw) {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
        String[] seg = path.substring(1).split("/");
        // the region's video host (AppConfig.alertVideoHost, "<region>-video" before the path) is this server too
        if (seg.length > 1 && seg[0].endsWith("-video")) {
            path = path.substring(seg[0].length() + 1);
            seg = path.substring(1).split("/");
        }

        if ("GET".equals(method) && path.equals("/register")) return register(q);
        if ("GET".equals(method) && path.equals("/login")) return login(q);
        if ("GET".equals(method) && path.equals("/changepassword")) return changePassword(q);
        if ("POST".equals(method) && path.equals("/sso/azure/start")) return ssoStart(json(body));
        if ("GET".equals(method) && path.equals("/sso/azure/authorize")) return ssoAuthorize(q);
        if ("POST".equals(method) && path.equals("/sso/azure/end")) return ssoEnd(json(body));
        if ("POST".equals(method) && path.equals("/login/sso/azure")) return ssoLogin(q, json(body));
        if ("POST".equals(method) && path.equals("/login/refresh")) return refreshLogin(q, json(body));
        if ("GET".equals(method) && path.equals("/ipcams/ipcams.json")) return supportedCameras();
        if ("GET".equals(method) && path.equals("/!assets/config/compatibility.json")) return compatibility();
        if ("GET".equals(method) && path.equals("/ipcam-app")) return cameraApp();
        if ("GET".equals(method) && path.startsWith("/ipcam-firmware/")) return cameraFirmware(path.substring(16));

        if ("POST".equals(method) && path.equals("/upload")) {
            // an upload takes the time a line of about 8 Mbit/s takes for it, not loopback's instant
            try {
                Thread.sleep(raw.length / 1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return upload(exchange.getRequestHeaders().getFirst("Content-Type"), raw);
        }
        // a phone's metadata events (app, ui, settings...) reach its logger under its uid
        if ("POST".equals(method) && path.equals("/add")) return addEvents(q.get("uid"), json(body));
        if ("POST".equals(method) && (path.equals("/still") || path.equals("/thumb"))) {
            return phoneImage(path.equals("/still"), q.get("uid"), exchange.getRequestHeaders().getFirst("Content-Type"), raw);
        }

        // the camera asks its server to fetch its settings without a token
        if ("GET".equals(method) && path.equals("/fetchsettings")) return fetchSettings(q.get("uid"));
        // an alert's HD still is fetched by its address alone
        if ("GET".equals(method) && seg.length == 5 && seg[0].equals("simple") && seg[3].equals("hdstill")) return hdStill(seg);

        // an adapter's bucket serves its network scans to anyone with their name
        if ("GET".equals(method) && seg.length == 3 && seg[0].equals("buckets")) return adapterScan(seg[1], seg[2]);
        // the clip host (AppConfig.clipsDomain) serves a clip's media to anyone with its link
        if ("GET".equals(method) && seg[0].equals("clips")) return clips.media(seg);
        // /getthumb|getstill|alertvideo/<uidd>/<id>/<token> carry their token in the path
        boolean tokenInPath = seg.length == 4 && (seg[0].equals("getthumb") || seg[0].equals("getstill") || seg[0].equals("alertvideo"));
        Account account = checkToken(tokenInPath ? seg[3] : bearer(exchange, q));
        if ("GET".equals(method) && path.equals("/installer")) return installer(account, q);
        if ("GET".equals(method) && seg.length == 3 && seg[0].equals("users") && seg[2].equals("license")) return license(account, seg[1]);
        if (account == null) return error(401, ERR_NOT_AUTH);
        Reply clip = "GET".equals(method) ? clips.route(path, q, camera(account, q.get("uid")) != null) : null;
        if (clip != null) return clip;
        if ("GET".equals(method) && path.equals("/deviceSupport")) return deviceSupport(q);
        if ("POST".equals(method) && path.equals("/deviceSupport/adaptr")) return adapterDeviceSupport(json(body));
        if ("POST".equals(method) && seg.length == 4 && seg[0].equals("adapter") && seg[2].equals("link")) return linkAdapter(account, seg[1], seg[3]);
        if ("GET".equals(method) && seg.length == 3 && seg[0].equals("adapter") && seg[2].equals("platform")) return adapterPlatform(account, seg[1]);
        if ("POST".equals(method) && seg.length == 4 && seg[0].equals("adapter") && seg[2].equals("unlink")) return unlinkAdapter(account, seg[1], seg[3]);
        if ("PUT".equals(method) && seg.length == 4 && seg[0].equals("users") && seg[2].equals("adaptr")) return registerAdapterChannels(account, seg[1], seg[3], json(body));
        if ("GET".equals(method) && path.equals("/devices")) return devices(account, false);
        if ("GET".equals(method) && path.equals("/users")) return subscribers(account, q);
        if ("GET".equals(method) && path.equals("/devices/viewerInfo")) return devices(account, true);
        if ("GET".equals(method) && path.equals("/cameras/status")) return status(account, exchange.getRequestURI().getRawQuery());
        if ("GET".equals(method) && path.equals("/capturethumb")) return captureThumb(account, q.get("uid"));
        // the camera answers the list's live and motion-thumbs commands with a new thumbnail
        if ("GET".equals(method) && path.equals("/sendcameratask") && q.getOrDefault("action", "").endsWith("command")) {
            if (isPhone(account, q.getOrDefault("uid", ""))) cameraTask(account, q); // on its command channel (live window, lock)
            return captureThumb(account, q.get("uid"));
        }
        if ("GET".equals(method) && seg[0].equals("getthumb") && seg.length == 4) return thumb(account, seg[1], seg[2]);
        if ("GET".equals(method) && path.equals("/camerason")) return camerasOn(account);
        if ("GET".equals(method) && path.equals("/account-levels")) return accountLevels(account);
        if ("GET".equals(method) && path.equals("/upgrades")) return upgrades(account);
        if ("POST".equals(method) && path.equals("/purchase")) return purchase(account, q.get("provider"), json(body));
        if ("GET".equals(method) && path.equals("/getsettings")) return cameraSettings(account, q.get("uid"));
        if ("GET".equals(method) && path.equals("/sendcameratask")) return cameraTask(account, q);
        if ("POST".equals(method) && path.equals("/uploadtalkbackaudio")) return talkback(account, q.get("uid"), exchange.getRequestHeaders().getFirst("Content-Type"), raw);
        if ("GET".equals(method) && path.equals("/gettalkbackaudio")) return talkbackAudio(account, q.get("uid"));
        if ("POST".equals(method) && path.equals("/hdstill")) return hdStillUpload(account, q.get("uid"), exchange.getRequestHeaders().getFirst("Content-Type"), raw);
        if ("GET".equals(method) && seg[0].equals("getalertthumb") && seg.length == 3) return alertThumb(account, seg[1], seg[2]);
        if ("GET".equals(method) && path.equals("/alert")) return alerts(account, q);
        if ("GET".equals(method) && path.equals("/alertcount")) return alertCount(account, q);
        if ("GET".equals(method) && path.equals("/alert/rekog/labels")) return labels(account, q);
        if ("GET".equals(method) && path.equals("/alert/rekog")) return alertLabels(account, q);
        if ("GET".equals(method) && path.equals("/delalert")) return deleteAlert(account, q);
        if ("GET".equals(method) && seg[0].equals("getstill") && seg.length == 4) return still(account, seg[1], seg[2]);
        if ("GET".equals(method) && path.equals("/alerturl.m3u8")) return alertPlaylist(account, q);
        if ("GET".equals(method) && seg[0].equals("alertseg") && seg.length == 3) return alertSegment(account, seg[1], path);
        if ("GET".equals(method) && seg[0].equals("alertvideo") && seg.length == 4) return alertMp4(account, seg[1], seg[2]);
        if ("GET".equals(method) && seg[0].equals("pelvilor") && seg.length == 3) return liveStream(account, seg[1], seg[2], q);
        if ("GET".equals(method) && seg[0].equals("simple") && seg.length >= 4 && seg[3].equals("config")) return cameraConfig(account, seg);
        if ("GET".equals(method) && seg[0].equals("simple") && seg.length == 6 && seg[3].equals("alerts")) return alertVideo(account, seg);
        if ("PUT".equals(method) && path.equals("/devices/viewerInfo")) return setViewerInfo(account, json(body));
        if ("GET".equals(method) && seg.length == 4 && seg[0].equals("camera") && seg[3].equals("settings")) return cameraSettings(account, seg);
        if (seg.length == 4 && (seg[0].equals("viewer") || seg[0].equals("camera")) && seg[3].equals("settings")) {
            Camera camera = camera(account, seg[1] + "." + seg[2]);
            if (camera == null) return error(404, "No such device");
            return saveSettings(seg[0].equals("viewer") ? camera.viewerSettings.computeIfAbsent(account.uid, uid -> new JsonObject()) : camera.settings, method, body);
        }
        if (seg[0].equals("schedule") && seg.length >= 2) return schedule(account, method, seg, q, body);
        if (("PUT".equals(method) || "PATCH".equals(method)) && seg.length >= 4 && seg[3].equals("config")) return setConfig(account, seg, body);
        if (seg.length == 5 && seg[0].equals("analytics") && seg[3].equals("alerts") && seg[4].equals("rules")) return rules(account, method, seg, body);
        if ("PUT".equals(method) && seg.length == 5 && seg[0].equals("scheduleOverride")) {
            Camera camera = camera(account, seg[1] + "." + seg[2]);
            if (camera == null) return error(404, "No such device");
            camera.scheduleOverride = seg[4];
            return result("ok");
        }
        if ("PUT".equals(method) && path.equals("/phonename")) return rename(account, q);
        if ("POST".equals(method) && path.equals("/deviceGroup")) return result("ok");
        if ("POST".equals(method) && path.equals("/createandroid")) {
            String regId = exchange.getRequestHeaders().getFirst("regid");
            if (regId == null || q.get("uid") == null) return error(400, "A uid and a regid are needed");
            synchronized (this) {
                account.pushTokens.put(q.get("uid"), regId);
            }
            return result("ok");
        }
        if ("DELETE".equals(method) && seg.length == 3 && seg[0].equals("device")) {
            if (!account.uid.equals(seg[1]) || account.cameras.remove(seg[2]) == null) return error(404, "No such device");
            return result("ok");
        }
        if ("GET".equals(method) && seg.length == 3 && seg[0].equals("users") && seg[2].equals("groups")) {
            if (!account.uid.equals(seg[1])) return error(401, ERR_NOT_AUTH);
            return new Reply(200, account.groups.toString());
        }
        if ("POST".equals(method) && seg.length == 3 && seg[0].equals("logout")) {
            if (!account.uid.equals(seg[1])) return error(401, ERR_NOT_AUTH);
            return logout(account, seg[2], bearer(exchange, q));
        }
        return error(404, "Unknown endpoint " + method + " " + path);
    }

    // ---------------------------------------------------------------------------------------
    // Endpoints
    // ---------------------------------------------------------------------------------------

    /**
     * GET /register?email&password&phoneid[&androidid]&newaccount=0|1[&devicetype&devicename]... -> result {uid: "acct.node",
     * authenticator[, logger, apiKey]}
     */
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
        String node = nodeFor(account, q.getOrDefault("phoneid", ""));
        Map<String, Object> result = new HashMap<>();
        result.put("uid", account.uid + "." + node);
        result.put("authenticator", baseUrl());
        if (q.containsKey("devicetype")) { // a recorder's channel ("<serial>@<nn>") becomes a camera of the account
            account.cameras.put(node, new Camera(account.uid + "." + node, q.getOrDefault("devicename", ""), "STANDBY"));
            result.put("logger", "127.0.0.1:" + port());
            result.put("apiKey", node);
        }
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
        result.put("accountInfo", accountInfo(account));
        result.put("distributorid", "");
        result.put("installerid", account.installerId);
        result.put("managementType", account.managementType);
        result.put("managementScope", "");
        result.put("categories", clips.categories);
        // what the phone records and uploads under: its stream, the camera servers and the S3-style upload form
        result.put("tokens", new String[] {(String) result.get("authToken")});
        result.put("streamname", account.uid + "." + nodeFor(account, q.getOrDefault("phoneid", "")));
        result.put("wowza", "127.0.0.1:" + port());
        result.put("logger", baseUrl());
        result.put("region", "local");
        if (q.containsKey("devicetype")) result.put("authenticator", baseUrl()); // the API host a camera's app calls
        Map<String, Object> s3 = new HashMap<>();
        s3.put("awsAccessKeyID", "local");
        s3.put("awsPolicy", "local");
        s3.put("awsCertificate", "local");
        s3.put("awsS3BucketURL", baseUrl() + "/upload");
        result.put("apps3access", s3);
        return result(result);
    }

    /** Uploaded objects by their form key (the S3-style upload); while refuseUploads is set, uploads are refused. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    public volatile boolean refuseUploads;

    /** POST /upload (multipart form: key, policy..., file) -> 204 once the file is kept under its key */
    synchronized Reply upload(String contentType, byte[] raw) {
        if (refuseUploads) return error(403, "AccessDenied");
        Map<String, String> form = formParts(contentType, raw);
        if (form == null) return error(400, "Not a multipart form");
        if (form.get("key") == null || form.get("file") == null) return error(400, "A key and a file are needed");
        uploads.put(form.get("key"), form.get("file").getBytes(StandardCharsets.ISO_8859_1));
        return new Reply(204, "");
    }

    /** The parts of a multipart form by name, or null if it is none; ISO-8859-1 keeps each byte as one char, so a file comes back byte for byte. */
    private static Map<String, String> formParts(String contentType, byte[] raw) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return null;
        String form = new String(raw, StandardCharsets.ISO_8859_1);
        Map<String, String> parts = new HashMap<>();
        for (String part : form.split("--" + java.util.regex.Pattern.quote(contentType.substring(b + 9)))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.endsWith("\r\n")) continue;
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, end));
            if (name.find()) parts.put(name.group(1), part.substring(end + 4, part.length() - 2));
        }
        return parts;
    }

    /**
     * POST /still|/thumb?uid (multipart: file, the JPEG, and data, its JSON {token, time...}): the recording phone's
     * newest still or thumbnail, kept under its time in seconds
     */
    synchronized Reply phoneImage(boolean still, String uid, String contentType, byte[] raw) {
        Map<String, String> form = formParts(contentType, raw);
        if (form == null || form.get("file") == null || form.get("data") == null) return error(400, "A file and its data are needed");
        JsonObject data = json(form.get("data"));
        Account account = checkToken(data.has("token") ? data.get("token").getAsString() : null);
        Camera camera = account == null ? null : camera(account, uid);
        if (camera == null || !data.has("time")) return error(404, "No such device");
        String id = Long.toString(data.get("time").getAsLong());
        byte[] jpeg = form.get("file").getBytes(StandardCharsets.ISO_8859_1);
        if (still) {
            camera.stills.put(id, jpeg);
            camera.lastStill = id;
        } else {
            camera.thumbs.put(id, jpeg);
            camera.lastThumb = id;
        }
        return result("ok");
    }

    /** POST /hdstill?uid&token (multipart: data {uid} and file, the JPEG): the recording phone's HD still, kept under the time it came */
    synchronized Reply hdStillUpload(Account account, String uid, String contentType, byte[] raw) {
        Camera camera = camera(account, uid);
        Map<String, String> form = formParts(contentType, raw);
        if (camera == null || form == null || form.get("file") == null) return error(404, "No such device or no file");
        camera.hdStills.put(Long.toString(System.currentTimeMillis() / 1000), form.get("file").getBytes(StandardCharsets.ISO_8859_1));
        return result("ok");
    }

    /** The ids of the HD stills the camera holds. */
    public synchronized Set<String> hdStills(String uidd) {
        return new HashSet<>(cameraOf(uidd).hdStills.keySet());
    }

    /** The ids of the stills the camera holds. */
    public synchronized Set<String> stills(String uidd) {
        return new HashSet<>(cameraOf(uidd).stills.keySet());
    }

    /** Metadata events by the uid of the phone that sent them. */
    private final Map<String, java.util.List<JsonObject>> events = new HashMap<>();

    /** POST /add?uid {data: {metadata: [{type, value, time}...], ...}} -> the events are kept for the uid */
    synchronized Reply addEvents(String uid, JsonObject body) {
        JsonObject data = body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : null;
        if (uid == null || data == null || !data.has("metadata")) return error(400, "A uid and metadata are needed");
        java.util.List<JsonObject> kept = events.computeIfAbsent(uid, id -> new java.util.ArrayList<>());
        for (com.google.gson.JsonElement event : data.getAsJsonArray("metadata")) kept.add(event.getAsJsonObject());
        // a viewer's change of a camera's settings ({uid: the camera, token, metadata: [{settings_data}]}): the camera takes it on
        Account viewer = data.has("token") ? checkToken(string(data, "token")) : null;
        Camera camera = viewer == null || !data.has("uid") ? null : camera(viewer, string(data, "uid"));
        for (com.google.gson.JsonElement event : data.getAsJsonArray("metadata")) {
            JsonObject changed = event.getAsJsonObject().getAsJsonObject("settings_data");
            if (camera == null || changed == null) continue;
            for (Map.Entry<String, com.google.gson.JsonElement> setting : changed.entrySet()) camera.settings.add(setting.getKey(), setting.getValue());
            camera.settings.add("timestampDevice", camera.settings.get("timestamp"));
        }
        // a phone that records (its mode is not "offline") is a camera of its account, named as the phone calls itself
        Account owner = viewer;
        String node = uid.substring(uid.indexOf('.') + 1);
        if (owner != null && uid.equals(owner.uid + "." + node) && owner.phones.containsValue(node)) {
            for (com.google.gson.JsonElement event : data.getAsJsonArray("metadata")) {
                String mode = event.getAsJsonObject().has("mode") ? event.getAsJsonObject().get("mode").getAsString() : "offline";
                if (!mode.equals("offline")) owner.cameras.computeIfAbsent(node, n -> new Camera(uid, uid, "STANDBY"));
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("\"device_name\":\"([^\"]*)\"").matcher(event.toString());
                if (owner.cameras.containsKey(node) && name.find()) owner.cameras.get(node).name = name.group(1);
            }
        }
        return result(new HashMap<String, Object>());
    }

    /** The metadata events a phone sent, oldest first. */
    public synchronized java.util.List<JsonObject> events(String uid) {
        return new java.util.ArrayList<>(events.getOrDefault(uid, java.util.Collections.emptyList()));
    }

    /** The node id of the phone registered under this account, given on its first register or sign-in. */
    private String nodeFor(Account account, String phoneId) {
        return account.phones.computeIfAbsent(phoneId, id -> Integer.toString(nextNodeId++));
    }

    /** The phone id a node was registered under (an IP camera's long serial), or the node for a camera added without one. */
    private static String phoneIdOf(Account account, String node) {
        for (Map.Entry<String, String> phone : account.phones.entrySet()) if (phone.getValue().equals(node)) return phone.getKey();
        return node;
    }

    /**
     * The plans on sale by account level: {name, maxDevices, days of cloud recording}. Level 0 is the unpaid plan every
     * account starts on; the store sells each paid plan as the product "<maxDevices>_<days>".
     */
    static final Object[][] PLANS = {{"Free", 1, 0}, {"Home", 2, 7}, {"Home Plus", 2, 30}, {"Business", 5, 30}};

    /** The account's plan: its level's name and camera count, with the alert history (maxAge, ms) a test may give it. */
    private static Map<String, Object> accountInfo(Account account) {
        Map<String, Object> info = new HashMap<>();
        info.put("type", account.level == 0 ? "free" : "paid");
        info.put("name", PLANS[account.level][0]);
        info.put("provider", "null");
        info.put("maxDevices", PLANS[account.level][1]);
        info.put("maxAge", account.maxAgeMs);
        return info;
    }

    /**
     * GET /devices and /devices/viewerInfo (Authorization: ...Token t): result {uid: {alias, accountInfo, devices:
     * {node: camera}}} for the account and each account it sees; viewerInfo adds where each camera is served
     * (logger: this server) and its tags.
     */
    synchronized Reply devices(Account account, boolean viewerInfo) {
        Map<String, Object> result = new HashMap<>();
        Set<Account> users = new LinkedHashSet<>();
        users.add(account);
        users.addAll(account.sharedFrom);
        for (Account owner : users) {
            Map<String, Object> devices = new HashMap<>();
            for (Map.Entry<String, Camera> entry : owner.cameras.entrySet()) {
                Camera camera = entry.getValue();
                Map<String, Object> device = new HashMap<>();
                device.put("uidd", camera.uidd);
                device.put("phonename", camera.name);
                device.put("adaptrCloudId", "null");
                device.put("permissions", camera.permissions);
                if (viewerInfo) {
                    device.put("logger", "127.0.0.1:" + port());
                    device.put("wowza", "127.0.0.1:" + port());
                    device.put("appVersion", camera.appVersion);
                    device.put("streamname", camera.uidd);
                    device.put("deviceType", camera.deviceType);
                    device.put("analyticsEnabled", camera.analyticsEnabled ? 1 : 0);
                    if (camera.analyticsEnabled) device.put("analyticsId", camera.uidd); // the camera's id with the analytics service
                    device.put("cloudRecordingEnabled", camera.cloudRecording ? 1 : 0);
                    device.put("phoneid", phoneIdOf(owner, entry.getKey()));
                    device.put("tags", camera.tags);
                }
                devices.put(entry.getKey(), device);
            }
            Map<String, Object> user = new HashMap<>();
            user.put("alias", owner.email);
            user.put("accountInfo", accountInfo(owner));
            user.put("devices", devices);
            result.put(owner.uid, user);
        }
        return result(result);
    }

    /** The camera of this uidd that the account owns or sees, or null. */
    private Camera camera(Account account, String uidd) {
        Account owner = uidd == null ? null : accountsByUid.get(uidd.split("\\.")[0]);
        if (owner == null || (owner != account && !account.sharedFrom.contains(owner))) return null;
        return owner.cameras.get(uidd.substring(uidd.indexOf('.') + 1));
    }

    /** GET /cameras/status?uidd=..&uidd=.. -> result {acct: {node: {status: {uidd, device, status, lastthumb, live}}}}; unknown uidds under errors */
    synchronized Reply status(Account account, String rawQuery) {
        JsonObject result = new JsonObject();
        JsonArray errors = new JsonArray();
        for (String part : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String uidd = parseQuery(part).get("uidd");
            if (uidd == null) continue;
            Camera camera = camera(account, uidd);
            if (camera == null) {
                JsonObject error = new JsonObject();
                error.addProperty(uidd, "unknown device");
                errors.add(error);
                continue;
            }
            JsonObject status = new JsonObject();
            status.addProperty("uidd", uidd);
            status.addProperty("device", true);
            status.addProperty("facebookStreamId", "");
            status.addProperty("status", camera.status);
            if (!camera.lastThumb.isEmpty()) status.addProperty("lastthumb", camera.lastThumb);
            status.addProperty("live", "LIVE".equals(camera.status));
            status.addProperty("stillmode", camera.stillMode);
            status.addProperty("laststill", camera.lastStill);
            status.addProperty("power", "mains");
            JsonObject node = new JsonObject();
            node.add("status", status);
            String acct = uidd.split("\\.")[0];
            if (!result.has(acct)) result.add(acct, new JsonObject());
            result.getAsJsonObject(acct).add(uidd, node);
        }
        JsonObject o = new JsonObject();
        o.add("result", result);
        o.add("errors", errors);
        return new Reply(200, o.toString());
    }

    /** GET /capturethumb?uid&token: the camera takes a new thumbnail (a small JPEG showing its name and the time) */
    synchronized Reply captureThumb(Account account, String uidd) {
        Camera camera = camera(account, uidd);
        if (camera == null) return error(404, "No such device");
        camera.lastThumb = Long.toString(System.currentTimeMillis() / 1000); // the app reads it as an int
        camera.thumbs.put(camera.lastThumb, jpeg(camera.name + " " + camera.lastThumb));
        return result("ok");
    }

    /** GET /getthumb/<uidd>/<thumb>/<token> -> the camera's JPEG thumbnail of that id */
    synchronized Reply thumb(Account account, String uidd, String thumbId) {
        Camera camera = camera(account, uidd);
        if (camera == null || !camera.thumbs.containsKey(thumbId)) return error(404, "No such thumbnail");
        Reply reply = new Reply(200, "");
        reply.data = camera.thumbs.get(thumbId);
        reply.type = "image/jpeg";
        return reply;
    }

    /**
     * GET /camerason?uid&token -> result {maxdevices, numcameras, camerason: [{id: node}]}, the account's camera limit
     * and the cameras that are on (all but those whose last settings turned their session off: sessionInProgress false)
     */
    synchronized Reply camerasOn(Account account) {
        JsonArray on = new JsonArray();
        for (String node : account.cameras.keySet()) {
            JsonObject settings = account.cameras.get(node).settings;
            if (settings.has("sessionInProgress") && !settings.get("sessionInProgress").getAsBoolean()) continue;
            JsonObject camera = new JsonObject();
            camera.addProperty("id", node);
            on.add(camera);
        }
        JsonObject result = new JsonObject();
        result.addProperty("maxdevices", (Integer) accountInfo(account).get("maxDevices"));
        result.addProperty("numcameras", on.size());
        result.add("camerason", on);
        JsonObject o = new JsonObject();
        o.add("result", result);
        return new Reply(200, o.toString());
    }

    /** GET /account-levels?uid&token -> {accountlevel, nextAccountLevel, accountChangeDate, plans, boosts} (not wrapped in result) */
    synchronized Reply accountLevels(Account account) {
        JsonArray plans = new JsonArray();
        for (int level = 0; level < PLANS.length; level++) {
            JsonObject plan = new JsonObject();
            plan.addProperty("account_level", level);
            plan.addProperty("name", (String) PLANS[level][0]);
            plan.addProperty("maxDevices", (Integer) PLANS[level][1]);
            plan.addProperty("maxAge", (Integer) PLANS[level][2] * 86400000L);
            plans.add(plan);
        }
        JsonObject o = new JsonObject();
        o.addProperty("accountlevel", account.level);
        o.addProperty("nextAccountLevel", account.level);
        o.addProperty("accountChangeDate", "");
        o.add("plans", plans);
        o.add("boosts", new JsonArray()); // no boost is on sale
        return new Reply(200, o.toString());
    }

    /** GET /upgrades?uid&token&country&version -> result {upgrades: [{id: "<cameras>_<days>"}] (the plans above the account's), accountInfo {provider, name}} */
    synchronized Reply upgrades(Account account) {
        JsonArray upgrades = new JsonArray();
        for (int level = account.level + 1; level < PLANS.length; level++) {
            JsonObject upgrade = new JsonObject();
            upgrade.addProperty("id", PLANS[level][1] + "_" + PLANS[level][2]);
            upgrades.add(upgrade);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("upgrades", upgrades);
        result.put("accountInfo", accountInfo(account));
        return result(result);
    }

    /**
     * POST /purchase?uid&token&provider {productId, receipt-data, type...} -> result {accountInfo}. The purchase is kept;
     * no store answers this server's receipt checks, so none is verified and the account keeps its plan.
     */
    synchronized Reply purchase(Account account, String provider, JsonObject body) {
        body.addProperty("provider", provider);
        account.purchases.add(body);
        Map<String, Object> result = new HashMap<>();
        result.put("accountInfo", accountInfo(account));
        return result(result);
    }

    /** The purchases the app reported for the account of this email, oldest first. */
    public synchronized java.util.List<JsonObject> purchases(String email) {
        return new java.util.ArrayList<>(accountsByEmail.get(email).purchases);
    }

    /** PUT /phonename?uid&name&token: renames the owner's camera */
    synchronized Reply rename(Account account, Map<String, String> q) {
        Camera camera = camera(account, q.get("uid"));
        if (camera == null || !q.get("uid").startsWith(account.uid + ".")) return error(404, "No such device");
        camera.name = q.get("name");
        return result("ok");
    }

    // ---------------------------------------------------------------------------------------
    // The camera's server ("logger"): settings, alerts, labels, stills and video
    // ---------------------------------------------------------------------------------------

    /** GET /fetchsettings?uid: the camera is asked to send its settings -> result "ok" */
    synchronized Reply fetchSettings(String uidd) {
        Account owner = uidd == null ? null : accountsByUid.get(uidd.split("\\.")[0]);
        if (owner == null || !owner.cameras.containsKey(uidd.substring(uidd.indexOf('.') + 1))) return error(404, "No such device");
        return result("ok");
    }

    /** GET /getsettings?uid&token -> result {settings the camera sent} */
    synchronized Reply cameraSettings(Account account, String uidd) {
        Camera camera = camera(account, uidd);
        if (camera == null) return error(404, "No such device");
        JsonObject o = new JsonObject();
        o.add("result", camera.settings);
        return new Reply(200, o.toString());
    }

    /** GET /camera/<acct>/<node>/settings -> result {cameraSettings, cameraScheduleInfo}: the settings the camera sent */
    synchronized Reply cameraSettings(Account account, String[] seg) {
        Camera camera = camera(account, seg[1] + "." + seg[2]);
        if (camera == null) return error(404, "No such device");
        JsonObject result = new JsonObject();
        result.add("cameraSettings", camera.settings);
        result.add("cameraScheduleInfo", new JsonObject());
        JsonObject o = new JsonObject();
        o.add("result", result);
        return new Reply(200, o.toString());
    }

    /** GET /viewer/<acct>/<node>/settings -> result {userSettings, userScheduleInfo}; POST (viewer) or PUT (camera) {settings}: kept */
    private synchronized Reply saveSettings(JsonObject kept, String method, String body) {
        if ("GET".equals(method)) {
            JsonObject result = new JsonObject();
            result.add("userSettings", kept);
            result.add("userScheduleInfo", new JsonObject());
            JsonObject o = new JsonObject();
            o.add("result", result);
            return new Reply(200, o.toString());
        }
        for (Map.Entry<String, com.google.gson.JsonElement> setting : json(body).entrySet()) kept.add(setting.getKey(), setting.getValue());
        return result("ok");
    }

    /**
     * The camera's schedules, each change answering result [entries] as then held: GET /schedule/<uidd>; POST /schedule/<uidd>
     * {type, schedules} adds entries; DELETE /schedule/<uidd>?type&days=0,1 clears that type's entries of those days; POST
     * /schedule/<uidd>/event {entry} adds one, PUT [localtimeToReplace] replaces the day's entry of that time, DELETE ?day&localtime&type
     * removes one; POST /schedule/apply {source, type, cameras, schedules} gives the cameras the source's entries of that type.
     */
    private synchronized Reply schedule(Account account, String method, String[] seg, Map<String, String> q, String body) {
        if (seg[1].equals("apply") && "POST".equals(method)) {
            JsonObject apply = json(body);
            for (com.google.gson.JsonElement uidd : apply.getAsJsonArray("cameras")) {
                Camera target = camera(account, uidd.getAsString());
                if (target == null) continue;
                removeEntries(target.schedules, string(apply, "type"), null, null);
                target.schedules.addAll(apply.getAsJsonArray("schedules"));
            }
            seg = new String[] {"schedule", string(apply, "source")};
            method = "GET";
        }
        Camera camera = camera(account, seg[1]);
        if (camera == null) return error(404, "No such device");
        boolean event = seg.length == 3 && seg[2].equals("event");
        if ("POST".equals(method) && event) {
            camera.schedules.add(json(body));
        } else if ("POST".equals(method)) {
            camera.schedules.addAll(json(body).getAsJsonArray("schedules"));
        } else if ("PUT".equals(method) && event) {
            JsonObject entry = json(body);
            removeEntries(camera.schedules, string(entry, "type"), Arrays.asList(entry.get("day").getAsString()), q.getOrDefault("localtimeToReplace", string(entry, "localtime")));
            camera.schedules.add(entry);
        } else if ("DELETE".equals(method)) {
            removeEntries(camera.schedules, q.get("type"), Arrays.asList((event ? q.get("day") : q.getOrDefault("days", "")).split(",")), event ? q.get("localtime") : null);
        } else if (!"GET".equals(method)) {
            return error(404, "Unknown endpoint " + method);
        }
        JsonObject o = new JsonObject();
        o.add("result", camera.schedules);
        return new Reply(200, o.toString());
    }

    /**
     * An IP camera's configuration: PUT /camera/<acct>/<node>/config/recordingmode {mode: rom|continuous} (403 when the account holds
     * no continuous licence), PATCH /camera/<acct>/<node>/config {mainstream_live: "1"|"0"}, PUT .../config/analytics {enabled}, PUT
     * /simple/<acct>/<node>/config/nvrmode (form nvrmode=n) -> result "ok"
     */
    private synchronized Reply setConfig(Account account, String[] seg, String body) {
        Camera camera = camera(account, seg[1] + "." + seg[2]);
        if (camera == null) return error(404, "No such device");
        String key = seg.length == 5 ? seg[4] : "";
        if (seg[0].equals("simple") && key.equals("nvrmode")) {
            camera.nvrMode = Integer.parseInt(parseQuery(body).get("nvrmode"));
        } else if (key.equals("recordingmode")) {
            boolean continuous = string(json(body), "mode").equals("continuous");
            Account owner = accountsByUid.get(seg[1]);
            if (continuous && owner.licences.values().stream().noneMatch(licence -> licence[1] > 0)) return error(403, "The plan allows no continuous recording");
            camera.continuous = continuous;
        } else if (key.equals("analytics")) {
            camera.analyticsEnabled = json(body).get("enabled").getAsBoolean();
        } else if (key.isEmpty() && json(body).has("mainstream_live")) {
            camera.mainstreamLive = string(json(body), "mainstream_live").equals("1");
        } else {
            return error(404, "Unknown setting " + key);
        }
        return result("ok");
    }

    /** GET /analytics/<acct>/<node>/alerts/rules -> [rules]; POST (form britetorLabel=a,b&...) adds a rule of that filter -> {id} */
    private synchronized Reply rules(Account account, String method, String[] seg, String body) {
        Camera camera = camera(account, seg[1] + "." + seg[2]);
        if (camera == null) return error(404, "No such device");
        if ("GET".equals(method)) return new Reply(200, camera.rules.toString());
        if (!"POST".equals(method)) return error(404, "Unknown endpoint " + method);
        Map<String, String> filter = parseQuery(body);
        if (filter.isEmpty()) return error(400, "A rule needs a filter");
        JsonObject rule = new JsonObject();
        rule.addProperty("id", Integer.toString(camera.rules.size() + 1));
        for (Map.Entry<String, String> param : filter.entrySet()) rule.addProperty(param.getKey(), param.getValue());
        camera.rules.add(rule);
        JsonObject o = new JsonObject();
        o.addProperty("id", string(rule, "id"));
        return new Reply(200, o.toString());
    }

    /** The filters of the camera's alert rules, as posted ("britetorLabel=person"...). */
    public synchronized List<String> rules(String uidd) {
        List<String> list = new java.util.ArrayList<>();
        for (com.google.gson.JsonElement element : cameraOf(uidd).rules) {
            StringBuilder filter = new StringBuilder();
            for (Map.Entry<String, com.google.gson.JsonElement> param : element.getAsJsonObject().entrySet()) {
                if (!param.getKey().equals("id")) filter.append(filter.length() > 0 ? "&" : "").append(param.getKey()).append('=').append(param.getValue().getAsString());
            }
            list.add(filter.toString());
        }
        return list;
    }

    /** Removes the entries of the type (on the listed days, at the local time, where given). */
    private static void removeEntries(JsonArray entries, String type, List<String> days, String localtime) {
        for (java.util.Iterator<com.google.gson.JsonElement> it = entries.iterator(); it.hasNext(); ) {
            JsonObject entry = it.next().getAsJsonObject();
            if (string(entry, "type").equals(type) && (days == null || days.contains(entry.get("day").getAsString()))
                    && (localtime == null || string(entry, "localtime").equals(localtime))) {
                it.remove();
            }
        }
    }

    /** The camera's schedule entries as "type day localtime", in the order the server holds them. */
    public synchronized List<String> schedules(String uidd) {
        List<String> list = new java.util.ArrayList<>();
        for (com.google.gson.JsonElement element : cameraOf(uidd).schedules) {
            JsonObject entry = element.getAsJsonObject();
            list.add(string(entry, "type") + " " + entry.get("day").getAsString() + " " + string(entry, "localtime"));
        }
        return list;
    }

    /** Sends an event ({type, data}) of the camera to each realtime stream that named it. */
    private void publish(String uidd, String type, JsonObject data) {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.add("data", data);
        for (Subscriber subscriber : subscribers) {
            if (subscriber.uidds.contains(uidd) && camera(subscriber.account, uidd) != null) subscriber.events.add(event.toString());
        }
    }

    /**
     * GET /cameras/realtime/live|settings?uidd=..&uidd=.. (Authorization: PelvilorToken t): the camera server's event
     * stream, one "data: {type, data}" line for each alert of those cameras, until the client or the server closes it.
     */
    private void realtime(HttpExchange exchange) throws IOException {
        read(exchange.getRequestBody());
        Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
        Account account = checkToken(bearer(exchange, q));
        if (account == null) {
            byte[] body = error(401, ERR_NOT_AUTH).body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(401, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
            return;
        }
        Set<String> uidds = new HashSet<>();
        for (String part : exchange.getRequestURI().getRawQuery() == null ? new String[0] : exchange.getRequestURI().getRawQuery().split("&")) {
            if (parseQuery(part).containsKey("uidd")) uidds.add(parseQuery(part).get("uidd"));
        }
        Subscriber subscriber = new Subscriber(account, uidds);
        subscribers.add(subscriber);
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream os = exchange.getResponseBody()) {
            while (true) {
                String event = subscriber.events.take();
                os.write(("data: " + event + "\n\n").getBytes(StandardCharsets.UTF_8));
                os.flush();
            }
        } catch (InterruptedException | IOException e) {
            // the server stops or the client went away
        } finally {
            subscribers.remove(subscriber);
        }
    }

    /** The alert as the app reads it (PelvilorUtils.addEventFromJson): times in ms, id in seconds. */
    private static JsonObject alertJson(String uidd, Alert alert) {
        JsonObject o = new JsonObject();
        o.addProperty("id", alert.id);
        o.addProperty("uidd", uidd);
        o.addProperty("startt", alert.startMs);
        o.addProperty("endt", alert.endMs);
        o.addProperty("rom", 0);
        o.addProperty("smx", "");
        o.addProperty("has_hdstill", 1); // each alert has its HD still (/simple/.../hdstill)
        return o;
    }

    /** The camera's alerts from startt to endt (seconds; 0 or absent: no bound) that the label filters keep. */
    private static java.util.List<Alert> alertsIn(Camera camera, Map<String, String> q) {
        long from = Long.parseLong(q.getOrDefault("startt", "0"));
        long to = Long.parseLong(q.getOrDefault("endt", "0"));
        java.util.List<String> present = q.containsKey("britetorLabel") ? java.util.Arrays.asList(q.get("britetorLabel").split(",")) : null;
        java.util.List<String> absent = q.containsKey("britetorAbsentLabel") ? java.util.Arrays.asList(q.get("britetorAbsentLabel").split(",")) : null;
        java.util.List<Alert> list = new java.util.ArrayList<>();
        for (Alert alert : camera.alerts) {
            if (from > 0 && alert.startMs / 1000 < from) continue;
            if (to > 0 && alert.endMs / 1000 >= to) continue;
            if (present != null && !present.contains(alert.label)) continue;
            if (absent != null && absent.contains(alert.label)) continue;
            list.add(alert);
        }
        return list;
    }

    /** GET /alert?uid&offset&limit&startt[&endt][&britetorLabel=a,b][&britetorAbsentLabel]&token -> result [alert], newest first; a page ends before endt */
    synchronized Reply alerts(Account account, Map<String, String> q) {
        Camera camera = camera(account, q.get("uid"));
        if (camera == null) return error(404, "No such device");
        java.util.List<Alert> list = alertsIn(camera, q);
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "60"));
        JsonArray result = new JsonArray();
        for (int i = offset; i < list.size() && i < offset + limit; i++) result.add(alertJson(camera.uidd, list.get(i)));
        JsonObject o = new JsonObject();
        o.add("result", result);
        return new Reply(200, o.toString());
    }

    /** GET /alertcount?uid&tz&maxage&token -> result [{alertdate: yyyy-MM-dd, count}] in the camera's time zone (tz hours) */
    synchronized Reply alertCount(Account account, Map<String, String> q) {
        Camera camera = camera(account, q.get("uid"));
        if (camera == null) return error(404, "No such device");
        long tz = (long) (Double.parseDouble(q.getOrDefault("tz", "0")) * 3600000);
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Alert alert : camera.alerts) counts.merge(day.format(new java.util.Date(alert.startMs + tz)), 1, Integer::sum);
        JsonArray result = new JsonArray();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            JsonObject date = new JsonObject();
            date.addProperty("alertdate", entry.getKey());
            date.addProperty("count", entry.getValue());
            result.add(date);
        }
        JsonObject o = new JsonObject();
        o.add("result", result);
        return new Reply(200, o.toString());
    }

    /** GET /alert/rekog/labels?uid&startt&endt&maxage&token -> result [{label, count(*)}] of the alerts in that time */
    synchronized Reply labels(Account account, Map<String, String> q) {
        Camera camera = camera(account, q.get("uid"));
        if (camera == null) return error(404, "No such device");
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Alert alert : alertsIn(camera, q)) counts.merge(alert.label, 1, Integer::sum);
        JsonArray result = new JsonArray();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            JsonObject label = new JsonObject();
            label.addProperty("label", entry.getKey());
            label.addProperty("count(*)", entry.getValue());
            result.add(label);
        }
        JsonObject o = new JsonObject();
        o.add("result", result);
        return new Reply(200, o.toString());
    }

    private static Alert alertOf(Camera camera, String id) {
        for (Alert alert : camera.alerts) {
            if (Long.toString(alert.id).equals(id)) return alert;
        }
        return null;
    }

    /** GET /alert/rekog?uid&alertid&token -> result [{label, confidence}] of one alert */
    synchronized Reply alertLabels(Account account, Map<String, String> q) {
        Camera camera = camera(account, q.get("uid"));
        Alert alert = camera == null ? null : alertOf(camera, q.get("alertid"));
        if (alert == null) return error(404, "No such alert");
        JsonObject label = new JsonObject();
        label.addProperty("label", alert.label);
        label.addProperty("confidence", 90);
        JsonArray result = new JsonArray();
        result.add(label);
        JsonObject o = new JsonObject();
        o.add("result", result);
        return new Reply(200, o.toString());
    }

    /** GET /delalert?uid&id&token: the owner deletes one alert */
    synchronized Reply deleteAlert(Account account, Map<String, String> q) {
        Camera camera = camera(account, q.get("uid"));
        if (camera == null || !q.get("uid").startsWith(account.uid + ".")) return error(404, "No such device");
        Alert alert = alertOf(camera, q.get("id"));
        if (alert == null) return error(404, "No such alert");
        camera.alerts.remove(alert);
        return result("ok");
    }

    /** A small JPEG showing the text, as a camera's still or thumbnail. */
    static byte[] jpeg(String text) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(160, 90, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0x33, 0x55, 0x77));
        g.fillRect(0, 0, 160, 90);
        g.setColor(java.awt.Color.WHITE);
        g.drawString(text, 4, 48);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static Reply media(byte[] data, String type) {
        Reply reply = new Reply(200, "");
        reply.data = data;
        reply.type = type;
        return reply;
    }

    /** The small media files the stand-in serves (stubs/backend/segment.ts: one second of H.264 in MPEG-TS; alert.mp4 the same in MP4). */
    static byte[] mediaFile(String name) {
        try {
            return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs", "backend", name));
        } catch (IOException e) {
            throw new IllegalStateException("no media file " + name);
        }
    }

    /** GET /getstill/<uidd>/<id>/<token> -> the JPEG still of that id (the camera's last still, or an alert's) */
    synchronized Reply still(Account account, String uidd, String id) {
        Camera camera = camera(account, uidd);
        if (camera == null) return error(404, "No such device");
        if (!camera.stills.containsKey(id) && !id.equals(camera.lastStill) && alertOf(camera, id) == null) return error(404, "No such still");
        if (id.equals(camera.lastStill)) camera.served.add("/getstill/" + uidd + "/" + id); // the live view's still
        return media(camera.stills.computeIfAbsent(id, key -> jpeg(camera.name + " " + key)), "image/jpeg");
    }

    /** GET /sendcameratask?action&uid&token: the camera is sent a task (a PTZ move "ptz_left", "ptz_stop"...) */
    synchronized Reply cameraTask(Account account, Map<String, String> q) {
        Camera camera = camera(account, q.get("uid"));
        if (camera == null || q.get("action") == null) return error(404, "No such device");
        camera.tasks.add(q.get("action"));
        // a recording phone gets the task on its command channel
        JsonObject task = new JsonObject();
        task.addProperty("action", q.get("action"));
        publish(camera.uidd, "cameratask", task);
        return result("ok");
    }

    /** POST /uploadtalkbackaudio?uid&token (multipart audio): a recording phone is told to fetch and play the owner's voice */
    synchronized Reply talkback(Account account, String uidd, String contentType, byte[] raw) {
        Camera camera = camera(account, uidd);
        Map<String, String> form = formParts(contentType, raw);
        if (camera == null || !uidd.startsWith(account.uid + ".")) return error(404, "No such device");
        camera.talkbacks.add(raw.length);
        if (form != null && form.get("file") != null) camera.talkbackAudio = form.get("file").getBytes(StandardCharsets.ISO_8859_1);
        if (!isPhone(account, uidd)) return result("ok");
        Map<String, String> task = new HashMap<>();
        task.put("uid", uidd);
        task.put("action", "talkback");
        return cameraTask(account, task);
    }

    /** Whether the camera is a phone of the account that records (it takes tasks on its command channel). */
    private static boolean isPhone(Account account, String uidd) {
        return uidd.startsWith(account.uid + ".") && account.phones.containsValue(uidd.substring(uidd.indexOf('.') + 1));
    }

    /** GET /gettalkbackaudio?uid&token: the recording phone fetches the owner's voice last uploaded to it */
    synchronized Reply talkbackAudio(Account account, String uidd) {
        Camera camera = camera(account, uidd);
        if (camera == null || camera.talkbackAudio == null) return error(404, "No talkback audio");
        return media(camera.talkbackAudio, "audio/mp4");
    }

    /** GET /getalertthumb/<uidd>/<id> -> the alert's JPEG thumbnail */
    synchronized Reply alertThumb(Account account, String uidd, String id) {
        Camera camera = camera(account, uidd);
        if (camera == null || alertOf(camera, id) == null) return error(404, "No such alert");
        return media(camera.stills.computeIfAbsent(id, key -> jpeg(camera.name + " " + key)), "image/jpeg");
    }

    /** GET /simple/<acct>/<node>/hdstill/<id>.jpg -> the alert's high-resolution JPEG */
    synchronized Reply hdStill(String[] seg) {
        Account owner = accountsByUid.get(seg[1]);
        Camera camera = owner == null ? null : owner.cameras.get(seg[2]);
        Alert alert = camera == null ? null : alertOf(camera, seg[4].replace(".jpg", ""));
        if (alert == null) return error(404, "No such still");
        return media(jpeg(camera.name + " HD " + alert.id), "image/jpeg");
    }

    /** GET /alerturl.m3u8?uid&startt&endt&rom&id&buildmp4&format (x-token) -> the alert's HLS playlist, one segment a second */
    synchronized Reply alertPlaylist(Account account, Map<String, String> q) {
        Camera camera = camera(account, q.get("uid"));
        Alert alert = camera == null ? null : alertOf(camera, q.get("id"));
        if (alert == null) return error(404, "No such alert");
        camera.served.add("/alerturl.m3u8?id=" + alert.id);
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (long i = 0; i < (alert.endMs - alert.startMs) / 1000; i++) {
            playlist.append("#EXTINF:1.0,\n/alertseg/").append(camera.uidd).append('/').append(alert.id).append('-').append(i).append(".ts\n");
        }
        playlist.append("#EXT-X-ENDLIST\n");
        Reply reply = new Reply(200, playlist.toString());
        reply.type = "application/x-mpegURL";
        return reply;
    }

    /** GET /alertseg/<uidd>/<id>-<n>.ts?uid (x-token) -> one second of the alert's video */
    synchronized Reply alertSegment(Account account, String uidd, String path) {
        Camera camera = camera(account, uidd);
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (camera == null || alertOf(camera, name.split("-")[0]) == null) return error(404, "No such alert");
        camera.served.add(path);
        return media(mediaFile("segment.ts"), "video/MP2T");
    }

    /** GET /simple/<acct>/<node>/alerts/<id>/video?startt&endt -> {file}: the path of the alert's MP4 on the video host */
    synchronized Reply alertVideo(Account account, String[] seg) {
        Camera camera = camera(account, seg[1] + "." + seg[2]);
        Alert alert = camera == null ? null : alertOf(camera, seg[4]);
        if (alert == null) return error(404, "No such alert");
        JsonObject o = new JsonObject();
        o.addProperty("file", "/alertvideo/" + camera.uidd + "/" + alert.id + ".mp4");
        return new Reply(200, o.toString());
    }

    /** GET /alertvideo/<uidd>/<id>.mp4/<token>: the video host's MP4 of the alert */
    synchronized Reply alertMp4(Account account, String uidd, String file) {
        Camera camera = camera(account, uidd);
        if (camera == null || alertOf(camera, file.replace(".mp4", "")) == null) return error(404, "No such alert");
        camera.served.add("/alertvideo/" + uidd + "/" + file);
        return media(mediaFile("alert.mp4"), "video/mp4");
    }

    /**
     * GET /pelvilor/<streamname>/playlist.m3u8?userToken and /pelvilor/<streamname>/seg<n>.ts: the camera's live HLS stream
     * (the "wowza" server), a sliding window of three one-second segments while the camera is live.
     */
    synchronized Reply liveStream(Account account, String streamName, String file, Map<String, String> q) {
        Camera camera = camera(account, streamName);
        if (camera == null || !"LIVE".equals(camera.status)) return error(404, "No such stream");
        camera.served.add("/pelvilor/" + streamName + "/" + file);
        if (file.endsWith(".ts")) return media(mediaFile("segment.ts"), "video/MP2T");
        long now = System.currentTimeMillis() / 1000;
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:" + (now - 3) + "\n");
        for (long n = now - 3; n < now; n++) {
            playlist.append("#EXTINF:1.0,\nseg").append(n).append(".ts?userToken=").append(q.get("userToken")).append('\n');
        }
        Reply reply = new Reply(200, playlist.toString());
        reply.type = "application/x-mpegURL";
        return reply;
    }

    /** GET /simple/<acct>/<node>/config[/nvrmode] -> an IP camera's configuration: result {nvrmode} or {settings, mainstream_live} */
    synchronized Reply cameraConfig(Account account, String[] seg) {
        Camera camera = camera(account, seg[1] + "." + seg[2]);
        if (camera == null) return error(404, "No such device");
        JsonObject result = new JsonObject();
        if (seg.length == 5 && seg[4].equals("nvrmode")) {
            result.addProperty("nvrmode", camera.nvrMode);
        } else {
            JsonObject settings = new JsonObject();
            settings.addProperty("RecordOnMotionEnabled", !camera.continuous);
            result.add("settings", settings);
            result.addProperty("mainstream_live", camera.mainstreamLive);
        }
        JsonObject o = new JsonObject();
        o.add("result", result);
        return new Reply(200, o.toString());
    }

    /** PUT /devices/viewerInfo {uidd: [uidd], changes: [{uidd, tags}]}: the owner changes the cameras' tags */
    synchronized Reply setViewerInfo(Account account, JsonObject body) {
        if (!body.has("changes")) return error(400, "No changes");
        for (com.google.gson.JsonElement element : body.getAsJsonArray("changes")) {
            JsonObject change = element.getAsJsonObject();
            String uidd = string(change, "uidd");
            Camera camera = camera(account, uidd);
            if (camera == null || !uidd.startsWith(account.uid + ".")) return error(404, "No such device");
            if (change.has("tags")) {
                while (camera.tags.size() > 0) camera.tags.remove(0);
                camera.tags.addAll(change.getAsJsonArray("tags"));
            }
        }
        return result("ok");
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

    /** Test set-up: the installer installerId (created with these contact details) manages the account of accountEmail. */
    public synchronized void setInstaller(String accountEmail, String installerId, String name, String email, String phone) {
        installers.put(installerId, new String[] {name, email, phone, name});
        accountsByEmail.get(accountEmail).installerId = installerId;
    }

    /** Test set-up: the account of email is the manager account of the installer installerId. */
    public synchronized void makeManager(String email, String installerId) {
        accountsByEmail.get(email).installerId = installerId;
        accountsByEmail.get(email).managementType = "i";
    }

    /** GET /users?manageruid&installerid&token -> result [{id, name, email}]: the accounts a manager installs for */
    synchronized Reply subscribers(Account account, Map<String, String> q) {
        if (!"i".equals(account.managementType) || !account.installerId.equals(q.get("installerid"))) return error(403, "Not a manager");
        java.util.List<Map<String, Object>> users = new java.util.ArrayList<>();
        for (Account subscriber : accountsByUid.values()) {
            if (subscriber != account && subscriber.installerId.equals(account.installerId)) {
                Map<String, Object> user = new HashMap<>();
                user.put("id", subscriber.uid);
                user.put("name", subscriber.email);
                user.put("email", subscriber.email);
                users.add(user);
            }
        }
        return result(users);
    }

    /** Test set-up: the account of accountEmail holds licences for rom motion-triggered and continuous cameras of imageId. */
    public synchronized void addLicence(String accountEmail, String imageId, int rom, int continuous) {
        accountsByEmail.get(accountEmail).licences.put(imageId, new int[] {rom, continuous});
    }

    /** A cloud adapter: its platform and camera limit, the account it is linked to (null for none), its IoT thing. */
    static final class Adapter {
        final String platform;
        final int limit;
        final String thing;
        Account account;

        Adapter(String platform, int limit, String thing) {
            this.platform = platform;
            this.limit = limit;
            this.thing = thing;
        }
    }

    /** Test set-up: a cloud adapter of this cloud id, not yet linked to an account. */
    public synchronized void addAdapter(String cloudId, String platform, int limit) {
        adapters.put(cloudId, new Adapter(platform, limit, "ca-" + cloudId));
        adapterStandIns.put(cloudId, new iot.CloudAdapter(shadows, "ca-" + cloudId));
        adapterStandIns.get(cloudId).bucket = "127.0.0.1:" + port() + "/buckets/" + cloudId;
    }

    /** Test set-up: a camera on the network of the cloud adapter (its shadow id "<model> - <serial>"), its admin password. */
    public synchronized void addAdapterCamera(String cloudId, String manufacturer, String model, String serial, String password) {
        adapterStandIns.get(cloudId).addCamera(model + " - " + serial, manufacturer, model, serial, "admin", password);
    }

    /** GET /buckets/<cloudId>/<discovery data> -> the adapter's network scan of that name */
    synchronized Reply adapterScan(String cloudId, String name) {
        iot.CloudAdapter adapter = adapterStandIns.get(cloudId);
        JsonObject scan = adapter == null ? null : adapter.scans.get(name);
        return scan == null ? error(404, "Not found") : new Reply(200, scan.toString());
    }

    /** The adapter's shadow document as it stands. */
    public synchronized JsonObject adapterShadow(String cloudId) {
        return shadows.document(adapters.get(cloudId).thing);
    }

    /** The email of the account the adapter is linked to, or null. */
    public synchronized String adapterAccount(String cloudId) {
        Account account = adapters.get(cloudId).account;
        return account == null ? null : account.email;
    }

    /**
     * POST /adapter/<cloudId>/link/<uid> -> {data: {endpointAddress, iotCredentials, iotThingArn, secretKey, thingName}}:
     * links the adapter to the account and issues session credentials for its shadow; 404 for an unknown cloud id,
     * 403 when another account holds it.
     */
    synchronized Reply linkAdapter(Account account, String cloudId, String uid) {
        if (!account.uid.equals(uid)) return error(401, ERR_NOT_AUTH);
        Adapter adapter = adapters.get(cloudId);
        if (adapter == null) return error(404, "Unknown cloud id");
        if (adapter.account != null && adapter.account != account) return error(403, "Linked to another account");
        adapter.account = account;
        JsonObject credentials = new JsonObject();
        credentials.addProperty("accessKeyId", "ASIA" + randomToken());
        credentials.addProperty("secretAccessKey", randomToken());
        credentials.addProperty("sessionToken", randomToken());
        shadows.allow(adapter.thing, credentials.get("accessKeyId").getAsString(),
                credentials.get("secretAccessKey").getAsString(), credentials.get("sessionToken").getAsString());
        JsonObject data = new JsonObject();
        data.addProperty("endpointAddress", shadows.endpoint);
        data.add("iotCredentials", credentials);
        data.addProperty("iotThingArn", "arn:aws:iot:local-1:000000000000:thing/" + adapter.thing);
        data.addProperty("secretKey", randomToken());
        adapterStandIns.get(cloudId).linked(data.get("secretKey").getAsString());
        data.addProperty("thingName", adapter.thing);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return new Reply(200, o.toString());
    }

    /**
     * PUT /users/<uid>/adaptr/<cloudId> {devices: [{serial, channel, model, ...}]} -> result [{serial, channel, uid,
     * deviceid, apihost, apikey}]: each channel of the adapter linked to the account becomes a camera of the account,
     * named by its model (a channel past the first adds its number).
     */
    synchronized Reply registerAdapterChannels(Account account, String uid, String cloudId, JsonObject body) {
        Adapter adapter = adapters.get(cloudId);
        if (!account.uid.equals(uid)) return error(401, ERR_NOT_AUTH);
        if (adapter == null || adapter.account != account) return error(404, "Unknown cloud id");
        JsonArray result = new JsonArray();
        for (com.google.gson.JsonElement element : body.getAsJsonArray("devices")) {
            JsonObject device = element.getAsJsonObject();
            int channel = device.get("channel").getAsInt();
            String node = nodeFor(account, cloudId + "." + device.get("serial").getAsString() + "@" + channel);
            String name = device.get("model").getAsString() + (channel > 1 ? " (" + channel + ")" : "");
            account.cameras.put(node, new Camera(account.uid + "." + node, name, "STANDBY"));
            JsonObject registered = new JsonObject();
            registered.add("serial", device.get("serial"));
            registered.addProperty("channel", channel);
            registered.addProperty("uid", account.uid);
            registered.addProperty("deviceid", node);
            registered.addProperty("apihost", "127.0.0.1:" + port());
            registered.addProperty("apikey", node);
            result.add(registered);
        }
        return result(result);
    }

    /** POST /adapter/<cloudId>/unlink/<uid>: the adapter linked to the account is linked to none; 404 unknown, 403 another's */
    synchronized Reply unlinkAdapter(Account account, String cloudId, String uid) {
        if (!account.uid.equals(uid)) return error(401, ERR_NOT_AUTH);
        Adapter adapter = adapters.get(cloudId);
        if (adapter == null) return error(404, "Unknown cloud id");
        if (adapter.account != account) return error(403, "Linked to another account");
        adapter.account = null;
        return result(new JsonObject());
    }

    /** GET /adapter/<cloudId>/platform -> {platform, limit} of an adapter linked to the account */
    synchronized Reply adapterPlatform(Account account, String cloudId) {
        Adapter adapter = adapters.get(cloudId);
        if (adapter == null || adapter.account != account) return error(404, "Unknown cloud id");
        JsonObject o = new JsonObject();
        o.addProperty("platform", adapter.platform);
        o.addProperty("limit", adapter.limit);
        return new Reply(200, o.toString());
    }

    /** GET /installer?uid&installerid&token -> result {email, name, phone, company, info, logo, colour, ...} of the account's installer */
    synchronized Reply installer(Account account, Map<String, String> q) {
        if (account == null || !account.uid.equals(q.get("uid"))) return error(401, ERR_NOT_AUTH);
        String[] installer = installers.get(q.get("installerid"));
        if (installer == null || !account.installerId.equals(q.get("installerid"))) return error(404, "Unknown installer");
        Map<String, Object> result = new HashMap<>();
        result.put("name", installer[0]);
        result.put("email", installer[1]);
        result.put("phone", installer[2]);
        result.put("company", installer[3]);
        for (String none : new String[] {"info", "logo", "colour", "secondaryColour", "launchLogo"}) result.put(none, "");
        return result(result);
    }

    /** GET /users/<uid>/license -> {purchased: {imageId: {rom, continuous}}, remaining: {...}}; nothing is used up here */
    synchronized Reply license(Account account, String uid) {
        if (account == null || !account.uid.equals(uid)) return error(401, ERR_NOT_AUTH);
        JsonObject purchased = new JsonObject();
        for (Map.Entry<String, int[]> licence : account.licences.entrySet()) {
            JsonObject count = new JsonObject();
            count.addProperty("rom", licence.getValue()[0]);
            count.addProperty("continuous", licence.getValue()[1]);
            purchased.add(licence.getKey(), count);
        }
        JsonObject o = new JsonObject();
        o.add("purchased", purchased);
        o.add("remaining", purchased.deepCopy());
        return new Reply(200, o.toString());
    }

    /** The on-camera app a Hikvision camera's install uploads and starts: its package as the camera reads it. */
    static final String CAMERA_APP = "<App><packageName>Pelvilor</packageName><version>1.0</version></App>";

    private static String element(String xml, String name) {
        return xml.replaceAll("(?s).*<" + name + ">([^<]*)</" + name + ">.*", "$1");
    }

    /** GET /ipcam-app -> the on-camera app's package (the support answer's app_url) */
    Reply cameraApp() {
        Reply reply = new Reply(200, "");
        reply.data = CAMERA_APP.getBytes(StandardCharsets.UTF_8);
        reply.type = "application/octet-stream";
        return reply;
    }

    /** GET /ipcam-firmware/<model> -> the model's current firmware (the support answer's firmware_url), a file naming its model and version */
    synchronized Reply cameraFirmware(String model) {
        if (!firmware.containsKey(model)) return new Reply(404, "");
        Reply reply = new Reply(200, "");
        reply.data = ("HIKVISION FIRMWARE " + model + " " + firmware.get(model)[0]).getBytes(StandardCharsets.UTF_8);
        reply.type = "application/octet-stream";
        return reply;
    }

    /** GET /ipcams/ipcams.json -> {supportedCameras: {manufacturer: {group: [model...]}}} */
    synchronized Reply supportedCameras() {
        JsonObject o = new JsonObject();
        o.add("supportedCameras", new Gson().toJsonTree(supportedCameras));
        return new Reply(200, o.toString());
    }

    /** GET /!assets/config/compatibility.json -> {cameras: [manufacturer...], recorders: [manufacturer...]}: the brands it supports */
    synchronized Reply compatibility() {
        JsonObject o = new JsonObject();
        o.add("cameras", new Gson().toJsonTree(supportedCameras.keySet()));
        o.add("recorders", new Gson().toJsonTree(supportedRecorders.keySet()));
        return new Reply(200, o.toString());
    }

    /**
     * GET /deviceSupport?deviceData[i][name|hostname] (i < 5) -> result [{name, hostname, manufacturer, model, long/short_serial,
     * supported, display, friendly_model_name, warnings}]: a device is supported when its DNS-SD name ("<model> - <serial>")
     * names a model of the supported cameras, or the probe of a recorder ("HIKVISION <model>", its serial in long_serial) a
     * supported recorder, with the model's current firmware.
     */
    synchronized Reply deviceSupport(Map<String, String> q) {
        JsonArray result = new JsonArray();
        for (int i = 0; q.containsKey("deviceData[" + i + "][name]"); i++) {
            String name = q.get("deviceData[" + i + "][name]");
            JsonObject device = new JsonObject();
            device.addProperty("name", name);
            device.addProperty("hostname", q.get("deviceData[" + i + "][hostname]"));
            String serial = name.contains(" - ") ? name.substring(name.lastIndexOf(" - ") + 3)
                    : q.getOrDefault("deviceData[" + i + "][long_serial]", "");
            // a recorder's probe names it "<manufacturer> <model>"
            String named = name.toUpperCase(Locale.ROOT).replaceFirst("^HIKVISION ", "");
            boolean supported = false;
            for (Map.Entry<String, Map<String, List<String>>> maker : concat(supportedCameras, supportedRecorders)) {
                for (List<String> models : maker.getValue().values()) {
                    for (String model : models) {
                        if (!supported && named.startsWith(model.toUpperCase(Locale.ROOT))) {
                            supported = true;
                            device.addProperty("manufacturer", maker.getKey().toUpperCase(Locale.ROOT));
                            device.addProperty("model", model);
                            device.addProperty("friendly_model_name", maker.getKey() + " " + model);
                            String[] current = firmware.getOrDefault(model, new String[] {"", ""});
                            device.addProperty("firmware_version", current[0]);
                            device.addProperty("firmware_url", baseUrl() + "/ipcam-firmware/" + model);
                            device.addProperty("previous_firmware_version_cap", current[1]);
                            if (maker.getValue() == supportedCameras.get(maker.getKey())) { // a camera (no recorder) runs the on-camera app
                                device.addProperty("app_url", baseUrl() + "/ipcam-app");
                                device.addProperty("app_version", element(CAMERA_APP, "version"));
                            }
                        }
                    }
                }
            }
            device.addProperty("long_serial", serial);
            device.addProperty("short_serial", serial.replaceAll("^.*?(\\d{9})$", "$1"));
            device.addProperty("supported", supported);
            device.addProperty("display", supported);
            device.add("warnings", new JsonArray());
            result.add(device);
        }
        return result(result);
    }

    /**
     * POST /deviceSupport/adaptr {deviceData: [{name, model, iot_key or hostname, ...}]} -> result [{iot_key or hostname, name, manufacturer,
     * model, friendly_model_name, supported, supported_ca, display, display_ca, warnings}]: the devices an adapter found,
     * supported when their model (a camera the phone found over DNS-SD: the one its name gives) is one of the supported cameras.
     */
    synchronized Reply adapterDeviceSupport(JsonObject body) {
        JsonArray result = new JsonArray();
        for (com.google.gson.JsonElement element : body.getAsJsonArray("deviceData")) {
            JsonObject found = element.getAsJsonObject();
            String model = found.has("model") ? found.get("model").getAsString() : "";
            JsonObject device = new JsonObject();
            for (String key : new String[] {"iot_key", "name", "long_serial"}) device.add(key, found.get(key));
            // a camera the phone found over DNS-SD is known by its name, "[<manufacturer> ]<model> - <serial>"
            String name = found.has("name") ? found.get("name").getAsString() : "";
            if (!found.has("model") && name.contains(" - ")) {
                model = name.substring(0, name.lastIndexOf(" - "));
                for (String maker : supportedCameras.keySet()) model = model.replaceFirst("(?i)^" + maker + " ", "");
                device.addProperty("long_serial", name.substring(name.lastIndexOf(" - ") + 3));
            }
            if (!found.has("iot_key")) { // a camera the phone found itself (ONVIF by its address) is known by its address
                device.remove("iot_key");
                device.add("hostname", found.get("hostname"));
            }
            boolean supported = false;
            for (Map.Entry<String, Map<String, List<String>>> maker : supportedCameras.entrySet()) {
                for (List<String> models : maker.getValue().values()) {
                    if (models.contains(model)) {
                        supported = true;
                        device.addProperty("manufacturer", maker.getKey().toUpperCase(Locale.ROOT));
                        device.addProperty("friendly_model_name", maker.getKey() + " " + model);
                    }
                }
            }
            device.addProperty("model", model);
            for (String flag : new String[] {"supported", "supported_ca", "display", "display_ca"}) device.addProperty(flag, supported);
            device.add("warnings", new JsonArray());
            result.add(device);
        }
        return result(result);
    }

    private static <K, V> List<Map.Entry<K, V>> concat(Map<K, V> a, Map<K, V> b) {
        List<Map.Entry<K, V>> entries = new ArrayList<>(a.entrySet());
        entries.addAll(b.entrySet());
        return entries;
    }

    /** The camera models the IP camera tutorial lists, in the order ipcams.json gives them. */
    public synchronized List<String> supportedCameraModels() {
        List<String> models = new ArrayList<>();
        for (Map<String, List<String>> groups : supportedCameras.values()) groups.values().forEach(models::addAll);
        return models;
    }

    /**
     * GET /!assets/videos/<name>/<name>.m3u8 (the welcome screen's) and /tutorials/<dir>/<name>.m3u8 (the installer intro's)
     * -> an HLS playlist of the video's one segment, <name>0.ts -> that segment
     */
    private void video(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean playlist = path.endsWith(".m3u8");
        String video = playlist ? path.substring(0, path.length() - 5) : path.endsWith("0.ts") ? path.substring(0, path.length() - 4) : "";
        Integer frames;
        synchronized (this) {
            frames = videos.get(video);
        }
        byte[] bytes = null;
        String type = null;
        if (frames != null && playlist) {
            double seconds = frames * 1152 / 44100d;
            bytes = ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + (int) Math.ceil(seconds) + "\n#EXT-X-MEDIA-SEQUENCE:0\n"
                    + "#EXTINF:" + String.format(Locale.ROOT, "%.3f", seconds) + ",\n" + video.substring(video.lastIndexOf('/') + 1)
                    + "0.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8);
            type = "application/vnd.apple.mpegurl";
        } else if (frames != null) {
            bytes = silentSegment(frames);
            type = "video/mp2t";
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Media: an MPEG transport stream of silent MPEG-1 Layer III frames (mono, 32 kbit/s, 44.1 kHz)
    // ---------------------------------------------------------------------------------------

    private static final int MP3_FRAME = 104;  // 144 * 32000 / 44100 bytes
    private static final int AUDIO_PID = 0x100;
    private static final int PMT_PID = 0x1000;

    /** PAT, PMT and one PES packet of the given number of silent frames, split into 188-byte TS packets. */
    private static byte[] silentSegment(int frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(psiPacket(0, new int[] {0x00, 0xB0, 13, 0x00, 0x01, 0xC1, 0x00, 0x00, 0x00, 0x01, 0xE0 | PMT_PID >> 8, PMT_PID & 0xff}));
        out.writeBytes(psiPacket(PMT_PID, new int[] {0x02, 0xB0, 18, 0x00, 0x01, 0xC1, 0x00, 0x00, 0xE0 | AUDIO_PID >> 8, AUDIO_PID & 0xff,
                0xF0, 0x00, 0x03, 0xE0 | AUDIO_PID >> 8, AUDIO_PID & 0xff, 0xF0, 0x00}));
        long pts = 90000;
        byte[] pes = new byte[14 + frames * MP3_FRAME];
        int[] head = {0x00, 0x00, 0x01, 0xC0, (8 + frames * MP3_FRAME) >> 8, (8 + frames * MP3_FRAME) & 0xff, 0x80, 0x80, 0x05,
                (int) (0x21 | (pts >> 29) & 0x0E), (int) (pts >> 22) & 0xff, (int) (0x01 | (pts >> 14) & 0xFE), (int) (pts >> 7) & 0xff,
                (int) (0x01 | (pts << 1) & 0xFE)};
        for (int i = 0; i < head.length; i++) pes[i] = (byte) head[i];
        for (int f = 0; f < frames; f++) {
            int at = 14 + f * MP3_FRAME;
            pes[at] = (byte) 0xFF;
            pes[at + 1] = (byte) 0xFB;  // MPEG-1 Layer III, no CRC
            pes[at + 2] = (byte) 0x10;  // 32 kbit/s, 44.1 kHz, no padding
            pes[at + 3] = (byte) 0xC4;  // mono, original; side info and main data stay zero: silence
        }
        long pcr = pts - 9000;
        int counter = 0;
        for (int at = 0; at < pes.length; counter++) {
            byte[] packet = new byte[188];
            boolean first = at == 0;
            int adaptation = first ? 8 : 0;
            int room = 184 - adaptation;
            int take = Math.min(room, pes.length - at);
            if (take < room) adaptation = 184 - take;
            packet[0] = 0x47;
            packet[1] = (byte) ((first ? 0x40 : 0) | AUDIO_PID >> 8);
            packet[2] = (byte) (AUDIO_PID & 0xff);
            packet[3] = (byte) ((adaptation > 0 ? 0x30 : 0x10) | (counter & 0x0f));
            if (adaptation > 0) {
                packet[4] = (byte) (adaptation - 1);
                if (adaptation > 1) {
                    packet[5] = (byte) (first ? 0x10 : 0x00);
                    Arrays.fill(packet, 6, 4 + adaptation, (byte) 0xFF);
                    if (first) {
                        int[] p = {(int) (pcr >> 25) & 0xff, (int) (pcr >> 17) & 0xff, (int) (pcr >> 9) & 0xff, (int) (pcr >> 1) & 0xff,
                                (int) ((pcr & 1) << 7 | 0x7E), 0x00};
                        for (int i = 0; i < p.length; i++) packet[6 + i] = (byte) p[i];
                    }
                }
            }
            System.arraycopy(pes, at, packet, 4 + adaptation, take);
            at += take;
            out.writeBytes(packet);
        }
        return out.toByteArray();
    }

    /** One TS packet holding a PSI section (its bytes up to the CRC), with pointer field, CRC-32/MPEG-2 and stuffing. */
    private static byte[] psiPacket(int pid, int[] section) {
        byte[] packet = new byte[188];
        Arrays.fill(packet, (byte) 0xFF);
        packet[0] = 0x47;
        packet[1] = (byte) (0x40 | pid >> 8);
        packet[2] = (byte) (pid & 0xff);
        packet[3] = 0x10;
        packet[4] = 0x00;
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < section.length; i++) {
            packet[5 + i] = (byte) section[i];
            crc ^= section[i] << 24;
            for (int bit = 0; bit < 8; bit++) crc = crc < 0 ? crc << 1 ^ 0x04C11DB7 : crc << 1;
        }
        for (int i = 0; i < 4; i++) packet[5 + section.length + i] = (byte) (crc >>> (24 - 8 * i));
        return packet;
    }

    /** POST /sso/azure/start {state, redirect_uri, code_challenge} -> {location: the sign-in page} */
    Reply ssoStart(JsonObject body) {
        String location = baseUrl() + "/sso/azure/authorize?state=" + encode(string(body, "state"))
                + "&redirect_uri=" + encode(string(body, "redirect_uri"))
                + "&code_challenge=" + encode(string(body, "code_challenge"));
        JsonObject o = new JsonObject();
        o.addProperty("location", location);
        return new Reply(200, o.toString());
    }

    /** GET /sso/azure/authorize?state&redirect_uri&code_challenge&login_hint -> 302 redirect_uri?code&state */
    synchronized Reply ssoAuthorize(Map<String, String> q) {
        String email = q.get("login_hint");
        String redirectUri = q.get("redirect_uri");
        if (email == null || email.isEmpty() || redirectUri == null || q.get("code_challenge") == null) {
            return error(400, "Please sign in with an email address");
        }
        String code = randomToken();
        ssoCodes.put(code, new String[] {email.trim().toLowerCase(), q.get("code_challenge"), redirectUri});
        return new Reply(302, redirectUri + "?code=" + code + "&state=" + encode(q.getOrDefault("state", "")));
    }

    /** POST /sso/azure/end {redirect_uri, code_verifier, code} -> {id_token, refresh_token} once the PKCE verifier matches */
    synchronized Reply ssoEnd(JsonObject body) {
        String[] grant = ssoCodes.remove(string(body, "code"));
        if (grant == null || !grant[2].equals(string(body, "redirect_uri"))
                || !grant[1].equals(challengeOf(string(body, "code_verifier")))) {
            return error(400, "invalid_grant");
        }
        Account account = accountsByEmail.get(grant[0]);
        String idToken = randomToken();
        if (account != null) ssoIdTokens.put(idToken, account);
        JsonObject o = new JsonObject();
        o.addProperty("id_token", idToken);
        o.addProperty("refresh_token", randomToken());
        return new Reply(200, o.toString());
    }

    /** POST /login/sso/azure?phoneid... {id_token, refresh_token} -> result of an SSO login; 404 when no account has that email */
    synchronized Reply ssoLogin(Map<String, String> q, JsonObject body) {
        Account account = ssoIdTokens.get(string(body, "id_token"));
        if (account == null) return error(404, "No account for this sign-in");
        return ssoResult(account, q, string(body, "refresh_token"));
    }

    /** POST /login/refresh?phoneid... {loginToken, ssoRefreshToken, uid, seriesId} -> a new SSO login result */
    synchronized Reply refreshLogin(Map<String, String> q, JsonObject body) {
        Account account = webLoginTokens.remove(string(body, "loginToken"));
        if (account == null) return error(401, ERR_NOT_AUTH);
        return ssoResult(account, q, string(body, "ssoRefreshToken"));
    }

    private Reply ssoResult(Account account, Map<String, String> q, String refreshToken) {
        String node = nodeFor(account, q.getOrDefault("phoneid", ""));
        String loginToken = randomToken();
        webLoginTokens.put(loginToken, account);
        Map<String, Object> webLogin = new HashMap<>();
        webLogin.put("loginToken", loginToken);
        webLogin.put("ssoRefreshToken", refreshToken);
        webLogin.put("uid", Long.parseLong(account.uid));
        webLogin.put("seriesId", account.uid);
        Map<String, Object> result = new HashMap<>();
        result.put("authToken", issueToken(account.uid));
        result.put("email", account.email);
        result.put("uid", Long.parseLong(account.uid));
        result.put("clientUidd", account.uid + "." + node);
        result.put("region", "local");
        result.put("logger", baseUrl());
        result.put("installerid", "");
        result.put("managementType", "");
        result.put("webLogin", webLogin);
        return result(result);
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

    /** Token from "Authorization: <Scheme>Token <token>" (VistacamToken, PelvilorToken), the x-token header or the token parameter. */
    private static String bearer(HttpExchange exchange, Map<String, String> q) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null) {
            int space = header.indexOf(' ');
            if (space > 0 && header.substring(0, space).endsWith("Token")) return header.substring(space + 1).trim();
        }
        // the alert video proxy and the push registration send x-token; the live stream's URLs carry userToken
        if (exchange.getRequestHeaders().getFirst("x-token") != null) return exchange.getRequestHeaders().getFirst("x-token");
        if (q.containsKey("userToken")) return q.get("userToken");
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

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private static JsonObject json(String body) {
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomToken() {
        byte[] bytes = new byte[24];
        new SecureRandom().nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** PKCE S256: base64url(SHA-256(verifier)) without padding */
    private static String challengeOf(String verifier) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
