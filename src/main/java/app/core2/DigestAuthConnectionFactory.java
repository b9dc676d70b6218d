/*
 * Image downloader hook that opens each HTTP connection and adjusts it by URL path. For paths
 * containing /ISAPI the parameters object is a CameraDevice: if the first request answers 401, the
 * WWW-Authenticate challenges are parsed and filled with the device's username and password, and a
 * fresh connection is opened with a computed Authorization header. For any other path the
 * parameters object is a header map copied onto the connection.
 */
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
import digest.DigestChallenge;
import digest.DigestCredentials;
import digest.DigestHeaderParser;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public final class DigestAuthConnectionFactory extends BaseImageDownloader {
    public DigestAuthConnectionFactory(Context context) {
        super(context);
    }

    @Override
    public final HttpURLConnection createConnection(String string, Object parameters) throws IOException {
        HttpURLConnection open = super.createConnection(string, parameters);
        // Asking for the response code below sends the request without credentials; any reply
        // other than 401 returns that connection unchanged.
        if (new URL(string).getPath().contains("/ISAPI")) {
            URL url = new URL(string);
            CameraDevice device = (CameraDevice) parameters;
            if (open.getResponseCode() == 401) {
                Comparator comparator = DigestChallenge.DEFAULT_CHALLENGE_COMPARATOR;
                Map<String, List<String>> headerFields = open.getHeaderFields();
                // Collect the challenges, falling back to a case-insensitive header lookup
                List challenges;
                // An exact key match is tried first; otherwise header names are scanned ignoring
                // case, and if none matches the challenge list stays empty.
                if (headerFields.containsKey("WWW-Authenticate")) {
                    ArrayList parsed = new ArrayList();
                    challenges = parsed;
                    for (String header : headerFields.get("WWW-Authenticate")) {
                        DigestHeaderParser.parse(header, parsed);
                    }
                } else {
                    challenges = Collections.emptyList();
                    for (String key : headerFields.keySet()) {
                        if ("WWW-Authenticate".equalsIgnoreCase(key)) {
                            ArrayList parsed = new ArrayList();
                            challenges = parsed;
                            for (String header : headerFields.get(key)) {
                                DigestHeaderParser.parse(header, parsed);
                            }
                            break;
                        }
                    }
                }
                DigestChallenge authentication = DigestChallenge.fromParts(challenges);
                String username = device.username;
                // The username goes into the existing credentials object when there is one,
                // otherwise onto the challenge itself.
                synchronized (authentication) {
                    DigestCredentials response = authentication.credentials;
                    if (response != null) {
                        response.setUsername(username);
                    } else {
                        authentication.username = username;
                    }
                }
                authentication.setPassword(device.password);
                // The 401 connection is not reused; a new one is opened on the same URL, and the
                // digest is computed for GET over its path plus query.
                open = (HttpURLConnection) url.openConnection();
                open.setRequestProperty("Authorization", authentication.authorization("GET", open.getURL().getFile()));
            }
        } else {
            // A null map leaves the connection with only the base class settings.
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
