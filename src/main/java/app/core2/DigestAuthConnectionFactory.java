package app.core2;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import app.camera3.CameraDevice;
import app.net.ConnectionFactory;

/**
 * Adds digest-style authorization for paths containing "/ISAPI"; for other URLs it copies the
 * given headers map onto the connection.
 */
public final class DigestAuthConnectionFactory extends ConnectionFactory {
    public DigestAuthConnectionFactory(Context context) {
        super(context);
    }

    @Override
    public final HttpURLConnection createConnection(Object parameters, String string) throws IOException {
        HttpURLConnection open = super.createConnection(parameters, string);
        if (new URL(string).getPath().contains("/ISAPI")) {
            URL url = new URL(string);
            // For ISAPI URLs the parameters object must be a CameraDevice; for other URLs it must
            // be a map or null.
            CameraDevice device = (CameraDevice) parameters;
            // Reading the response code sends the first request; only a 401 triggers the retry
            // with credentials.
            if (open.getResponseCode() == 401) {
                Comparator comparator = v0.b_2.e;
                Map<String, List<String>> headerFields = open.getHeaderFields();
                // Collect the challenges, falling back to a case-insensitive header lookup
                List challenges;
                // An exact header-name match is tried first, then a case-insensitive scan that
                // uses the first match.
                if (headerFields.containsKey("WWW-Authenticate")) {
                    ArrayList parsed = new ArrayList();
                    challenges = parsed;
                    for (String header : headerFields.get("WWW-Authenticate")) {
                        v0.g_2.c(header, parsed);
                    }
                } else {
                    challenges = Collections.emptyList();
                    for (String key : headerFields.keySet()) {
                        if ("WWW-Authenticate".equalsIgnoreCase(key)) {
                            ArrayList parsed = new ArrayList();
                            challenges = parsed;
                            for (String header : headerFields.get(key)) {
                                v0.g_2.c(header, parsed);
                            }
                            break;
                        }
                    }
                }
                v0.b_2 authentication = v0.b_2.b(challenges);
                String username = device.username;
                synchronized (authentication) {
                    v0.d_2 response = authentication.b;
                    if (response != null) {
                        response.G(username);
                    } else {
                        authentication.c = username;
                    }
                }
                authentication.g(device.password2);
                // A new connection is opened for the authorized request; the first connection's
                // response is discarded.
                open = (HttpURLConnection) url.openConnection();
                open.setRequestProperty("Authorization", authentication.c("GET", open.getURL().getPath()));
            }
        } else {
            Map<String, String> map = (Map) parameters;
            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    open.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
        }
        return open;
    }
}
