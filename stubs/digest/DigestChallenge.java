// Stand-in for the HTTP digest library (bare-bones-digest shaped) that no registry serves:
// the digest authentication for a set of challenges; picks the best supported Digest challenge
// and builds the Authorization header for it (RFC 2617).
package digest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class DigestChallenge {
    /** Prefers challenges offering qop "auth" to the RFC 2069 form without qop. */
    public static final Comparator<DigestCredentials> DEFAULT_CHALLENGE_COMPARATOR = new Comparator<DigestCredentials>() {
        @Override
        public int compare(DigestCredentials lhs, DigestCredentials rhs) {
            return Boolean.compare(rhs.qopAuth, lhs.qopAuth);
        }
    };

    private final List<DigestCredentials> candidates;
    /** The response to the chosen challenge, null until one is chosen. */
    public DigestCredentials credentials;
    /** Username kept until a challenge is chosen. */
    public String username;
    private String password;

    private DigestChallenge(List<DigestCredentials> candidates) {
        this.candidates = candidates;
        Collections.sort(candidates, DEFAULT_CHALLENGE_COMPARATOR);
    }

    /** Builds the authentication from challenges as split by {@link DigestHeaderParser#parse}. */
    public static DigestChallenge fromParts(List<String> challenges) throws DigestAuthException {
        List<DigestCredentials> candidates = new ArrayList<>();
        for (String challenge : challenges) {
            String[] schemeAndRest = challenge.trim().split("\\s+", 2);
            if (!schemeAndRest[0].equalsIgnoreCase("Digest")) {
                continue;
            }
            Map<String, String> params = new HashMap<>();
            if (schemeAndRest.length > 1) {
                for (int[] item : DigestHeaderParser.splitItems(schemeAndRest[1])) {
                    String param = schemeAndRest[1].substring(item[0], item[1]);
                    int eq = param.indexOf('=');
                    if (eq < 0) {
                        if (!param.trim().isEmpty()) {
                            throw new DigestAuthException("Malformed auth-param: " + param);
                        }
                        continue;
                    }
                    params.put(param.substring(0, eq).trim().toLowerCase(Locale.US),
                            DigestHeaderParser.unquote(param.substring(eq + 1).trim()));
                }
            }
            if (DigestCredentials.isSupported(params)) {
                candidates.add(new DigestCredentials(params));
            }
        }
        return new DigestChallenge(candidates);
    }

    public synchronized void setPassword(String password) {
        if (credentials != null) {
            credentials.setPassword(password);
        } else {
            this.password = password;
        }
    }

    /** Whether a response can be given: some Digest challenge is supported. */
    public boolean isValid() {
        return credentials != null || !candidates.isEmpty();
    }

    /** The Authorization header value for a request with this method and request-uri. */
    public synchronized String authorization(String method, String uri) {
        return choose().authorization(method, uri);
    }

    /** Chooses the preferred challenge once, handing it the username and password set so far. */
    synchronized DigestCredentials choose() {
        if (credentials == null) {
            if (candidates.isEmpty()) {
                throw new IllegalStateException("No supported Digest challenge");
            }
            credentials = candidates.get(0);
            credentials.setUsername(username);
            credentials.setPassword(password);
        }
        return credentials;
    }
}
