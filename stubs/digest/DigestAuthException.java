// Stand-in for the HTTP digest library (bare-bones-digest shaped) that no registry serves:
// the exception thrown when a WWW-Authenticate header cannot be parsed.
package digest;

import java.io.IOException;

public class DigestAuthException extends IOException {
    public DigestAuthException(String message) {
        super(message);
    }
}
