/*
 * Handles a player error in the event flow. It marks the error code on the view-event logger if
 * one is still active, shows a cannot-play dialog for error code 1 only, clears the data source's
 * entry and stops playback with reason "player_error". Returning true tells MediaPlayer the error
 * was handled, so the completion listener is not called and the review counter is not bumped.
 */
package app.ui.handlers;

import android.media.MediaPlayer;

import app.core2.AnalyticsLogger;
import app.header.AlertVideoProxy;
import app.pelvilor.util.PelvilorUtils;

import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;
import com.pelvilor.manythingviewer.R;

import java.io.FileNotFoundException;

/**
 * MediaPlayer error callback for the per-event flow.
 */
public final class EventFlowErrorListener implements MediaPlayer.OnErrorListener {

    public final ActivityEventFlow eventFlow;
    public final AlertVideoProxy dataSource;

    public EventFlowErrorListener(ActivityEventFlow eventFlow, AlertVideoProxy dataSource) {
        this.eventFlow = eventFlow;
        this.dataSource = dataSource;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The logger is set to null once the prepared listener has closed it, so errors after the
        // first frame are not marked.
        if (eventFlow.viewEventLogger != null) {
            eventFlow.viewEventLogger.mark(String.format("player_error: %s", what));
        }
        if (what == 1) {
            AnalyticsLogger.logPopupView(
                    "event_dtls_cant_play_video_p");
            // SHOW ERROR
            eventFlow.showErrorDialog(
                    10,
                    PelvilorUtils.getTranslatedString(eventFlow,
                            R.string.device_cant_play_video),
                    PelvilorUtils.getTranslatedString(eventFlow,
                            R.string.resolution_exceeds_capabilities).replace(
                            "[AppName]", PelvilorUtils.getAppLabel()));
            if (eventFlow.viewEventLogger != null) {
                eventFlow.viewEventLogger.mark("format_exceeds_capabilities");
            }
        }
        try {
            // A FileNotFoundException here is ignored so that playback is still stopped below.
            dataSource.clearEntry();
        } catch (FileNotFoundException e) {
            // ignored
        }
        eventFlow.stopPlayback("player_error", false);
        return true;
    }
}
