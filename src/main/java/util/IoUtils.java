package util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing helper for the finally blocks of stream, reader and socket code.
 */
public final class IoUtils {

    private IoUtils() {
    }

    /**
     * Closes a stream, reader, writer or socket, ignoring null and any IOException thrown by close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
