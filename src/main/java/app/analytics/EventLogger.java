package app.analytics;

import android.os.Bundle;

/**
 * Sends one analytics event, described by its bundle, to the analytics backend.
 */
public interface EventLogger {
    void logEvent(Bundle params);
}
