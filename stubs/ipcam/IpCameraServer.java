// Plain stand-in for a Hikvision IP camera on the LAN (no device can be had here): an HTTP server on 127.0.0.1 that
// answers the ISAPI requests the app sends, behind HTTP digest authentication (RFC 2617, via the stubs' digest code),
// keeps its state (admin password, activation, network interface, UPnP, time, firmware) and announces itself over DNS-SD
// (_http._tcp, through JmDNS on loopback) under the name "<model> - <serial>", as the camera does. As a recorder (DVR/NVR,
// startRecorder) it also has video input channels, each with a camera connected or not, and is reached by its address.
// Its open platform keeps the apps uploaded to it and the on-camera app's configuration, which its health check reads.
// As an Axis camera (startAxis) it answers the VAPIX requests instead, from its AxisService.
package ipcam;

import digest.DigestCredentials;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public final class IpCameraServer {
    private static final String REALM = "IP Camera";
    private static final Pattern PARAM = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))");

    public final String model;
    public final String serial;
    public final String mac = "44:19:b6:00:00:01";
    public final String username = "admin";
    private String password;
    private boolean activated = true;
    private boolean upnpEnabled = true;
    private String time;
    /** A recorder's channels: whether a camera is connected to each (none on a camera). */
    private boolean[] channels = new boolean[0];
    /** the firmware it runs, its NTP servers and the accounts made on it besides admin (user name -> password) */
    private String firmware = "V5.5.0";
    private String ntpServers;
    private final Map<String, String> users = new java.util.LinkedHashMap<>();
    private final String nonce = UUID.randomUUID().toString().replace("-", "");

    private final ServerSocket socket;
    private JmDNS dnssd;
    /** its ONVIF service (media profiles, video source), reached at /onvif/ */
    public final OnvifService onvif = new OnvifService(this);
    /** an Axis camera's VAPIX API, which then answers every request (null on a Hikvision camera) */
    public AxisService axis;

    private IpCameraServer(String model, String serial, String password) throws IOException {
        this.model = model;
        this.serial = serial;
        this.password = password;
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "ipcam-" + serial);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts an activated camera with this admin password and announces it over DNS-SD on 127.0.0.1. */
    public static IpCameraServer start(String model, String serial, String password) throws IOException {
        IpCameraServer camera = new IpCameraServer(model, serial, password);
        camera.dnssd = JmDNS.create(InetAddress.getLoopbackAddress(), "ipcam-" + serial.toLowerCase());
        camera.dnssd.registerService(ServiceInfo.create("_http._tcp.local.", camera.serviceName(), camera.port(), 0, 0,
                new HashMap<String, String>()));
        return camera;
    }

    /**
     * Starts a factory-new Axis camera (no root password set) of this model (its ProdNbr, "M1065-L") and serial, and
     * announces it over DNS-SD on 127.0.0.1 as "AXIS <model> - <serial>", as the camera does.
     */
    public static IpCameraServer startAxis(String model, String serial) throws IOException {
        IpCameraServer camera = new IpCameraServer(model, serial, null);
        camera.axis = new AxisService(model, serial, camera.port());
        camera.dnssd = JmDNS.create(InetAddress.getLoopbackAddress(), "axis-" + serial.toLowerCase());
        camera.dnssd.registerService(ServiceInfo.create("_http._tcp.local.", "AXIS " + camera.serviceName(), camera.port(), 0, 0,
                new HashMap<String, String>()));
        return camera;
    }

    /** Starts an activated recorder with this admin password and these channels (true: a camera connected), not announced. */
    public static IpCameraServer startRecorder(String model, String serial, String password, boolean... channels) throws IOException {
        IpCameraServer recorder = new IpCameraServer(model, serial, password);
        recorder.channels = channels;
        return recorder;
    }

    public String host() {
        return socket.getInetAddress().getHostAddress();
    }

    public String serviceName() {
        return model + " - " + serial;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public synchronized String password() {
        return password;
    }

    public synchronized String firmware() {
        return firmware;
    }

    public synchronized boolean upnpEnabled() {
        return upnpEnabled;
    }

    public void stop() {
        try {
            socket.close();
            if (dnssd != null) dnssd.close();
        } catch (IOException ignored) {
        }
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket connection = socket.accept();
                Thread worker = new Thread(() -> serve(connection), "ipcam-request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One request a connection (HTTP/1.0 or 1.1), answered and closed. */
    private void serve(Socket connection) {
        try (Socket s = connection) {
            InputStream in = s.getInputStream();
            String[] request = line(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                int colon = header.indexOf(':');
                if (colon > 0) headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
            }
            String method = request[0];
            String path = request.length > 1 ? request[1] : "/";
            // an ISAPI request without valid credentials is refused once its headers are read, as the camera does: the
            // first try of an upload sends no file, only its headers, and waits for the challenge
            String refused = refusedBeforeBody(method, path, headers.get("authorization"));
            if (refused != null) {
                s.getOutputStream().write(refused.getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            for (int read = 0; read < body.length; ) {
                int n = in.read(body, read, body.length - read);
                if (n < 0) break;
                read += n;
            }
            String reply = route(method, path, headers.get("authorization"), new String(body, StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            out.write(reply.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException | RuntimeException ignored) {
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') bytes.write(c);
        }
        return bytes.toString("UTF-8");
    }

    private synchronized String route(String method, String path, String authorization, String body) {
        if (axis != null) return axis.answer(method, path, authorization);
        // the activation state is open to anyone, as on the camera
        if ("GET".equals(method) && path.equals("/SDK/activateStatus")) {
            return ok("<ActivateStatus><Activated>" + activated + "</Activated></ActivateStatus>");
        }
        // ONVIF requests carry their own credentials (a WS-Security UsernameToken), which the ONVIF service checks
        if ("POST".equals(method) && path.startsWith("/onvif/")) return onvif.answer(body);
        if (!authorized(method, path, authorization)) {
            return "HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: Digest realm=\"" + REALM + "\", nonce=\"" + nonce
                    + "\", qop=\"auth\"\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
        }
        if ("GET".equals(method) && path.equals("/ISAPI/System/deviceInfo")) {
            return ok("<DeviceInfo><deviceName>" + model + "</deviceName><model>" + model + "</model><serialNumber>" + serial
                    + "</serialNumber><macAddress>" + mac + "</macAddress><firmwareVersion>" + firmware + "</firmwareVersion></DeviceInfo>");
        }
        if ("GET".equals(method) && path.equals("/ISAPI/System/Network/interfaces")) {
            return ok("<NetworkInterfaceList><NetworkInterface><id>1</id><IPAddress><ipVersion>v4</ipVersion>"
                    + "<addressingType>dynamic</addressingType><ipAddress>" + socket.getInetAddress().getHostAddress()
                    + "</ipAddress></IPAddress><Link><MACAddress>" + mac + "</MACAddress></Link></NetworkInterface></NetworkInterfaceList>");
        }
        if ("GET".equals(method) && path.equals("/ISAPI/ContentMgmt/InputProxy/channels/status")) {
            StringBuilder list = new StringBuilder("<InputProxyChannelStatusList>");
            for (int i = 0; i < channels.length; i++) {
                list.append("<InputProxyChannelStatus><id>").append(i + 1).append("</id><chanDetectResult>")
                        .append(channels[i] ? "connect" : "notExist").append("</chanDetectResult></InputProxyChannelStatus>");
            }
            return ok(list.append("</InputProxyChannelStatusList>").toString());
        }
        if ("GET".equals(method) && path.equals("/ISAPI/System/Video/inputs/channels")) {
            StringBuilder list = new StringBuilder("<VideoInputChannelList>");
            for (int i = 0; i < channels.length; i++) {
                list.append("<VideoInputChannel><id>").append(i + 1).append("</id><inputPort>").append(i + 1).append("</inputPort><resDesc>")
                        .append(channels[i] ? "1920*1080P25" : "NO VIDEO").append("</resDesc></VideoInputChannel>");
            }
            return ok(list.append("</VideoInputChannelList>").toString());
        }
        if ("PUT".equals(method) && path.equals("/ISAPI/System/time/ntpServers")) {
            ntpServers = body;
            return status();
        }
        if ("GET".equals(method) && path.equals("/ISAPI/Security/adminAccesses")) {
            return ok("<AdminAccessProtocolList><AdminAccessProtocol><id>1</id><protocol>HTTP</protocol><portNo>" + port()
                    + "</portNo></AdminAccessProtocol><AdminAccessProtocol><id>2</id><protocol>RTSP</protocol><portNo>554</portNo>"
                    + "</AdminAccessProtocol></AdminAccessProtocolList>");
        }
        if ("POST".equals(method) && path.equals("/ISAPI/Security/users")) {
            users.put(element(body, "userName", ""), element(body, "password", ""));
            return ok("<ResponseStatus><requestURL>" + path + "</requestURL><statusCode>1</statusCode><statusString>OK</statusString>"
                    + "<id>" + (users.size() + 1) + "</id><subStatusCode>ok</subStatusCode></ResponseStatus>");
        }
        if ("PUT".equals(method) && path.startsWith("/ISAPI/Security/UserPermission/")) {
            return status();
        }
        if ("PUT".equals(method) && path.equals("/ISAPI/System/Network/UPnP")) {
            upnpEnabled = element(body, "enabled", String.valueOf(upnpEnabled)).equals("true");
            return status();
        }
        if ("PUT".equals(method) && path.equals("/ISAPI/System/time")) {
            time = body;
            return status();
        }
        String setup = setupRequest(method, path, body);
        if (setup != null) return setup;
        return "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
    }

    /** The refusal of an ISAPI request whose credentials are missing or wrong, before its body is read. */
    private synchronized String refusedBeforeBody(String method, String path, String authorization) {
        return path.startsWith("/ISAPI/") && !authorized(method, path, authorization) ? route(method, path, authorization, "") : null;
    }

    // ---------------------------------------------------------------------------------------
    // The install and the password change: the camera's capabilities and the apps installed on it (its
    // open platform), the on-camera app's configuration and its health check, the admin's password
    // ---------------------------------------------------------------------------------------

    /** An app installed on the camera: its id, package name, version, and whether it runs. */
    private static final class App {
        final int id;
        final String packageName;
        final String version;
        boolean running;

        App(int id, String packageName, String version) {
            this.id = id;
            this.packageName = packageName;
            this.version = version;
        }
    }

    /** whether the firmware it runs takes apps (the open platform) */
    private boolean openPlatformSupported = true;
    private final Map<Integer, App> apps = new java.util.LinkedHashMap<>();
    private int nextAppId = 1;
    /** the on-camera app's configuration (the install's form: uid, deviceid, streamname, apihost, isapi_user...) */
    private final Map<String, String> appConfig = new HashMap<>();

    /** the firmware uploaded to it, which it runs from its next reboot */
    private String uploadedFirmware;

    /** Runs an older firmware, from before the open platform (no apps), as a camera not yet updated. */
    public synchronized void runFirmware(String version) {
        firmware = version;
        openPlatformSupported = false;
    }

    /** Installs and starts an app, as an earlier install left the on-camera app. */
    public synchronized void runApp(String packageName, String version) {
        App app = new App(nextAppId++, packageName, version);
        app.running = true;
        apps.put(app.id, app);
    }

    /** The answer to an install or password change request, or null when the request is no such one. */
    private String setupRequest(String method, String path, String body) {
        if ("PUT".equals(method) && path.equals("/ISAPI/Security/users/1")) { // user 1 is the admin
            password = element(body, "password", password);
            return ok("<ResponseStatus><requestURL>" + path + "</requestURL><statusCode>1</statusCode><statusString>OK</statusString>"
                    + "<subStatusCode>ok</subStatusCode></ResponseStatus>");
        }
        if ("PUT".equals(method) && path.equals("/ISAPI/System/updateFirmware")) { // the file names its version; it runs after a reboot
            Matcher version = Pattern.compile("V\\d+(\\.\\d+)+").matcher(body);
            if (!version.find()) return status(400, "badParameters");
            uploadedFirmware = version.group();
            return ok("<ResponseStatus><requestURL>" + path + "</requestURL><statusCode>7</statusCode><statusString>Reboot Required"
                    + "</statusString><subStatusCode>rebootRequired</subStatusCode></ResponseStatus>");
        }
        if ("PUT".equals(method) && path.equals("/ISAPI/System/reboot")) { // back at once, running the uploaded firmware, which has the open platform
            if (uploadedFirmware != null) {
                firmware = uploadedFirmware;
                openPlatformSupported = true;
                uploadedFirmware = null;
            }
            return status();
        }
        if ("GET".equals(method) && path.equals("/ISAPI/System/capabilities")) {
            return ok("<DeviceCap><SysCap><AudioCap><audioInputNums>1</audioInputNums></AudioCap></SysCap><OpenPlatformCap>"
                    + "<isSupportOpenPlatform>" + openPlatformSupported + "</isSupportOpenPlatform></OpenPlatformCap></DeviceCap>");
        }
        if ("GET".equals(method) && path.equals("/ISAPI/OpenPlatform/App")) {
            StringBuilder list = new StringBuilder("<AppList>");
            for (App app : apps.values()) {
                list.append("<App><id>").append(app.id).append("</id><packageName>").append(app.packageName).append("</packageName><version>")
                        .append(app.version).append("</version><runStatus>").append(app.running).append("</runStatus></App>");
            }
            return ok(list.append("</AppList>").toString());
        }
        if ("PUT".equals(method) && path.equals("/ISAPI/OpenPlatform/uploadApp")) {
            String name = element(body, "packageName", null);
            if (name == null) return status(400, "badParameters");
            apps.values().removeIf(app -> app.packageName.equals(name));
            App app = new App(nextAppId++, name, element(body, "version", ""));
            apps.put(app.id, app);
            return status();
        }
        Matcher appPath = Pattern.compile("/ISAPI/OpenPlatform/App/(\\d+)(/start|/stop)?").matcher(path);
        if (appPath.matches()) {
            App app = apps.get(Integer.parseInt(appPath.group(1)));
            if (app == null) return status(404, "appNotExist");
            if ("PUT".equals(method) && appPath.group(2) != null) {
                app.running = appPath.group(2).equals("/start");
                return status();
            }
            if ("DELETE".equals(method) && appPath.group(2) == null) {
                apps.remove(app.id);
                return status();
            }
        }
        if (path.startsWith("/ISAPI/OpenPlatform/Vaconfig?")) {
            App app = null;
            for (App installed : apps.values()) if (installed.running && installed.packageName.equalsIgnoreCase(query(path, "appname"))) app = installed;
            if (app == null) return status(500, "appNotRunning");
            if ("PUT".equals(method)) {
                appConfig.clear();
                for (String pair : body.trim().split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) appConfig.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
                return status();
            }
            if ("GET".equals(method)) {
                boolean configured = !appConfig.getOrDefault("uid", "").isEmpty() && !appConfig.getOrDefault("streamname", "").isEmpty()
                        && !appConfig.getOrDefault("apihost", "").isEmpty();
                boolean authorised = username.equals(appConfig.get("isapi_user")) && password.equals(appConfig.get("isapi_pass"));
                String json = "{\"health_check\":{\"tested\":true,\"configured\":" + configured + ",\"authorised\":" + authorised
                        + ",\"reachable\":" + (configured && reachable(appConfig.get("apihost"))) + "}}";
                return "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + json.length()
                        + "\r\nConnection: close\r\n\r\n" + json;
            }
        }
        return null;
    }

    private static String query(String path, String name) {
        Matcher m = Pattern.compile("[?&]" + name + "=([^&]*)").matcher(path);
        return m.find() ? m.group(1) : "";
    }

    /** Whether the app's API host ("[scheme://]host:port") takes a connection, as the on-camera app checks. */
    private static boolean reachable(String apiHost) {
        java.net.URI uri = java.net.URI.create(apiHost.contains("://") ? apiHost : "http://" + apiHost);
        try (Socket probe = new Socket()) {
            probe.connect(new java.net.InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort()), 2000);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    private static String status(int code, String subStatus) {
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ResponseStatus><statusCode>4</statusCode><statusString>Invalid Operation"
                + "</statusString><subStatusCode>" + subStatus + "</subStatusCode></ResponseStatus>";
        return "HTTP/1.1 " + code + (code == 500 ? " Internal Server Error" : code == 404 ? " Not Found" : " Bad Request")
                + "\r\nContent-Type: application/xml\r\nContent-Length: " + body.length() + "\r\nConnection: close\r\n\r\n" + body;
    }

    private static String element(String xml, String name, String otherwise) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : otherwise;
    }

    /** Whether the Authorization header is a digest response to this camera's nonce with its admin password. */
    private boolean authorized(String method, String path, String authorization) {
        return digestMatches(method, path, authorization, username, REALM, password, nonce);
    }

    /** Whether the Authorization header is a digest response (RFC 2617) to this nonce from this user with this password. */
    static boolean digestMatches(String method, String path, String authorization, String user, String realm, String password, String nonce) {
        if (authorization == null || !authorization.startsWith("Digest ")) return false;
        Map<String, String> p = new HashMap<>();
        Matcher m = PARAM.matcher(authorization.substring(7));
        while (m.find()) p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        if (!user.equals(p.get("username")) || !nonce.equals(p.get("nonce")) || !path.equals(p.get("uri"))) return false;
        String ha1 = DigestCredentials.md5(user + ":" + realm + ":" + password);
        String ha2 = DigestCredentials.md5(method + ":" + path);
        String expected = "auth".equals(p.get("qop"))
                ? DigestCredentials.md5(ha1 + ":" + nonce + ":" + p.get("nc") + ":" + p.get("cnonce") + ":auth:" + ha2)
                : DigestCredentials.md5(ha1 + ":" + nonce + ":" + ha2);
        return expected.equals(p.get("response"));
    }

    private static String ok(String xml) {
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml;
        return "HTTP/1.1 200 OK\r\nContent-Type: application/xml\r\nContent-Length: " + body.getBytes(StandardCharsets.UTF_8).length
                + "\r\nConnection: close\r\n\r\n" + body;
    }

    private static String status() {
        return ok("<ResponseStatus><statusCode>1</statusCode><statusString>OK</statusString></ResponseStatus>");
    }
}
