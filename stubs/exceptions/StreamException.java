// Stand-in for libstreaming's stream-start exception (renamed in the app): an encoder that could
// not be set up.
package exceptions;

import java.io.IOException;

public class StreamException extends IOException {
    public StreamException(String message) {
        super(message);
    }
}
