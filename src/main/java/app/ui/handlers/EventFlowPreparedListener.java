/*
 * Once the event video is prepared, hides the thumbnail, loading indicator and seek bar. It then
 * closes the view-event logger by marking "showframe", setting started, stopping it and setting it
 * to null.
 */
package app.ui.handlers;

import android.media.MediaPlayer;
import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;

/**
 * MediaPlayer prepared callback for the per-event flow.
 */
public final class EventFlowPreparedListener implements MediaPlayer.OnPreparedListener {

    public final ActivityEventFlow eventFlow;

    public EventFlowPreparedListener(ActivityEventFlow eventFlow) {
        this.eventFlow = eventFlow;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        eventFlow.thumbnailView.setVisibility(View.GONE);
        eventFlow.loadingProgressBar.setVisibility(View.GONE);
        eventFlow.seekBarController.hide();
        // The logger is set to null after use, so it is stopped at most once. Later callbacks,
        // such as the error listener, then skip logging.
        if (eventFlow.viewEventLogger != null) {
            eventFlow.viewEventLogger.mark("showframe");
            eventFlow.viewEventLogger.started = true;
            eventFlow.viewEventLogger.stop();
            eventFlow.viewEventLogger = null;
        }
    }
}
