// Plain stand-in for a Hikvision IP camera on the LAN (no device can be had here): an HTTP server on 127.0.0.1 that
// answers the ISAPI requests the app sends, behind HTTP digest authentication (RFC 2617, via the stubs' digest code),
// keeps its state (admin password, activation, network interface, UPnP, time) and announces itself over DNS-SD
// (_http._tcp, through JmDNS on loopback) under the name "<model> - <serial>", as the camera does. As a recorder (DVR/NVR,
// startRecorder) it also has video input channels, each with a camera connected or not, and is reached by its address.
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

    synchronized String firmware() {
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
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            for (int read = 0; read < body.length; ) {
                int n = in.read(body, read, body.length - read);
                if (n < 0) break;
                read += n;
            }
            String method = request[0];
            String path = request.length > 1 ? request[1] : "/";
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
        return "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
    }

    private static String element(String xml, String name, String otherwise) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : otherwise;
    }

    /** Whether the Authorization header is a digest response to this camera's nonce with its admin password. */
    private boolean authorized(String method, String path, String authorization) {
        if (authorization == null || !authorization.startsWith("Digest ")) return false;
        Map<String, String> p = new HashMap<>();
        Matcher m = PARAM.matcher(authorization.substring(7));
        while (m.find()) p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        if (!username.equals(p.get("username")) || !nonce.equals(p.get("nonce")) || !path.equals(p.get("uri"))) return false;
        String ha1 = DigestCredentials.md5(username + ":" + REALM + ":" + password);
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
