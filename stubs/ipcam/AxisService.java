// Plain stand-in for the VAPIX HTTP API of an Axis IP camera (IpCameraServer.startAxis): whether the root password is set
// (/axis-cgi/rootpwdsetvalue.cgi, open to anyone), the root password's creation on a factory-new camera and its change
// (/axis-cgi/pwdroot/pwdroot.cgi?action=update&user=root&pwd=..., open while no root password is set, then behind the
// root account), and the parameter list (/axis-cgi/param.cgi?action=list&group=...: the listed groups' parameters, one
// "root.<group>.<name>=<value>" line each) behind HTTP digest authentication of the root account, as the camera does.
package ipcam;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class AxisService {

    private final String realm;
    private final String nonce = UUID.randomUUID().toString().replace("-", "");
    /** the root password; null on a factory-new camera */
    private String rootPassword;
    /** its parameters, by full name (root.Brand.ProdNbr ...) */
    private final Map<String, String> params = new LinkedHashMap<>();

    AxisService(String model, String serial, int port) {
        realm = "AXIS_" + serial;
        params.put("root.Brand.Brand", "AXIS");
        params.put("root.Brand.ProdNbr", model);
        params.put("root.Brand.ProdType", "Network Camera");
        params.put("root.Network.RTSP.Port", "554");
        params.put("root.Properties.Firmware.BuildDate", "Jan 01 2020 00:00");
        params.put("root.Properties.Firmware.BuildNumber", "1");
        params.put("root.Properties.Firmware.Version", "9.80.1");
        params.put("root.Properties.System.SerialNumber", serial);
        params.put("root.System.BoaPort", Integer.toString(port));
    }

    /** The root password, null while none is set. */
    public synchronized String rootPassword() {
        return rootPassword;
    }

    /** The HTTP reply to one VAPIX request. */
    synchronized String answer(String method, String path, String authorization) {
        if ("GET".equals(method) && path.equals("/axis-cgi/rootpwdsetvalue.cgi")) {
            return ok("root.System.RootPwdSet=\"" + (rootPassword != null ? "yes" : "no") + "\"\n");
        }
        if ("GET".equals(method) && path.startsWith("/axis-cgi/pwdroot/pwdroot.cgi?")) {
            if (rootPassword != null && !authorized(method, path, authorization)) return challenge();
            Map<String, String> q = query(path);
            if (!"update".equals(q.get("action")) || !"root".equals(q.get("user")) || q.getOrDefault("pwd", "").isEmpty()) {
                return ok("Request failed: bad parameters\n");
            }
            boolean created = rootPassword == null;
            rootPassword = q.get("pwd");
            return ok((created ? "Created account root." : "Modified account root.") + "\n");
        }
        if ("GET".equals(method) && path.startsWith("/axis-cgi/param.cgi?")) {
            if (!authorized(method, path, authorization)) return challenge();
            Map<String, String> q = query(path);
            if (!"list".equals(q.get("action"))) return ok("# Request failed: unknown action\n");
            StringBuilder list = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                for (String group : q.getOrDefault("group", "").split(",")) {
                    if (!group.isEmpty() && param.getKey().startsWith("root." + group + ".")) {
                        list.append(param.getKey()).append('=').append(param.getValue()).append('\n');
                    }
                }
            }
            return ok(list.toString());
        }
        return "HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
    }

    private String challenge() {
        return "HTTP/1.0 401 Unauthorized\r\nWWW-Authenticate: Digest realm=\"" + realm + "\", nonce=\"" + nonce
                + "\", qop=\"auth\"\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
    }

    private static Map<String, String> query(String path) {
        Map<String, String> q = new HashMap<>();
        for (String pair : path.substring(path.indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Whether the Authorization header is a digest response to this camera's nonce with its root password. */
    private boolean authorized(String method, String path, String authorization) {
        return rootPassword != null && IpCameraServer.digestMatches(method, path, authorization, "root", realm, rootPassword, nonce);
    }

    private static String ok(String text) {
        return "HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + text.getBytes(StandardCharsets.UTF_8).length
                + "\r\nConnection: close\r\n\r\n" + text;
    }
}
