// Stand-in for the HTTP digest library (bare-bones-digest shaped) that no registry serves:
// the response to one Digest challenge, computed as RFC 2617 section 3.2.2 describes
// (MD5 / MD5-sess, qop=auth with nc and cnonce, and the RFC 2069 form without qop).
package digest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;

public final class DigestCredentials {
    private static final SecureRandom RANDOM = new SecureRandom();

    final String realm;
    final String nonce;
    final String opaque;
    final String algorithm;
    /** true when the server offers qop "auth", false for the RFC 2069 form. */
    final boolean qopAuth;
    String username;
    String password;
    String cnonce;
    int nonceCount;

    DigestCredentials(Map<String, String> params) {
        realm = params.get("realm");
        nonce = params.get("nonce");
        opaque = params.get("opaque");
        algorithm = params.get("algorithm");
        qopAuth = hasQopAuth(params.get("qop"));
        byte[] bytes = new byte[8];
        RANDOM.nextBytes(bytes);
        cnonce = hex(bytes);
    }

    private static boolean hasQopAuth(String qop) {
        if (qop != null) {
            for (String option : qop.split(",")) {
                if (option.trim().equalsIgnoreCase("auth")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a response can be computed: realm and nonce given, MD5 family, qop auth or none. */
    static boolean isSupported(Map<String, String> params) {
        String algorithm = params.get("algorithm");
        String qop = params.get("qop");
        return params.get("realm") != null && params.get("nonce") != null
                && (algorithm == null || algorithm.equalsIgnoreCase("MD5") || algorithm.equalsIgnoreCase("MD5-sess"))
                && (qop == null || hasQopAuth(qop));
    }

    public synchronized void setUsername(String username) {
        this.username = username;
    }

    synchronized void setPassword(String password) {
        this.password = password;
    }

    /** The Authorization header value for one request; each call counts one more use of the nonce. */
    synchronized String authorization(String method, String uri) {
        nonceCount++;
        String nc = String.format(Locale.US, "%08x", nonceCount);
        String ha1 = md5(username + ":" + realm + ":" + password);
        if (algorithm != null && algorithm.equalsIgnoreCase("MD5-sess")) {
            ha1 = md5(ha1 + ":" + nonce + ":" + cnonce);
        }
        String ha2 = md5(method + ":" + uri);
        String response = qopAuth
                ? md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2)
                : md5(ha1 + ":" + nonce + ":" + ha2);
        StringBuilder sb = new StringBuilder("Digest ");
        sb.append("username=").append(quote(username));
        sb.append(", realm=").append(quote(realm));
        sb.append(", nonce=").append(quote(nonce));
        sb.append(", uri=").append(quote(uri));
        sb.append(", response=").append(quote(response));
        if (algorithm != null) {
            sb.append(", algorithm=").append(algorithm);
        }
        if (opaque != null) {
            sb.append(", opaque=").append(quote(opaque));
        }
        if (qopAuth) {
            sb.append(", qop=auth, nc=").append(nc).append(", cnonce=").append(quote(cnonce));
        }
        return sb.toString();
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.ISO_8859_1)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }
}
