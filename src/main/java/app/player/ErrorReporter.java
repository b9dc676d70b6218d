/*
 * Sends player errors as "player_error" value events carrying the code and text, at most one per
 * ten-second window.
 */
package app.player;

import org.json.JSONException;
import org.json.JSONObject;

import app.live.MetadataQueue;

public final class ErrorReporter {
    public final MetadataQueue analytics;
    public long lastErrorTime = 0;

    public ErrorReporter(MetadataQueue getAnalytics) {
        analytics = getAnalytics;
    }

    public void reportError(final int errorCode, String output) {
        // A reporter built with a null queue, like AbstractPlayer's default, drops every report.
        if (analytics == null) return;

        // Report at most one error every ten seconds
        if (System.currentTimeMillis() - lastErrorTime < 60 * 1000 / 6) {
            return;
        }

        // The window restarts before the event is built, so a failed JSON build still suppresses
        // reports for ten seconds.
        lastErrorTime = System.currentTimeMillis();

        try {
            final JSONObject jobj = new JSONObject();
            jobj.put("errorCode", errorCode);
            jobj.put("output", output);

            analytics.addEvent(
                MetadataQueue.EventBuilder.makeValueEvent("player_error", jobj), true);
        } catch (final JSONException e) {
            e.toString();
        }
    }
}
