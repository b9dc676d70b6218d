package app.ui.handlers;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;
import com.pelvilor.manythingviewer.R;

/**
 * Brings the event-flow playback UI into its "stopped" state: reveals the thumbnail, hides
 * the player view, shows the play (or replay) button, hides the pause/replay buttons and the
 * loading indicator, and shows the seek bar.
 */
public final class EventFlowPlaybackUiUpdater implements Runnable {

    public final ActivityEventFlow eventFlow;
    public final boolean showReplay;

    public EventFlowPlaybackUiUpdater(ActivityEventFlow eventFlow, boolean showReplay) {
        this.eventFlow = eventFlow;
        this.showReplay = showReplay;
    }

    @Override
    public void run() {
        // Any failure, such as views already gone after the screen closed, is swallowed, leaving
        // the UI partly updated.
        try {
            eventFlow.thumbnailView.setVisibility(View.VISIBLE);
            eventFlow.mediaPlayer.setViewVisibility(View.GONE);
            eventFlow.playButton
                    .setImageResource(showReplay ? R.drawable.replayiconshadow : R.drawable.playiconshadow);
            eventFlow.playButton.setVisibility(View.VISIBLE);
            eventFlow.pauseButton.setVisibility(View.GONE);
            eventFlow.replayButton.setVisibility(View.GONE);
            eventFlow.loadingProgressBar.setVisibility(View.GONE);

            eventFlow.seekBarController.show();
        } catch (Exception e) {
            // ignored
        }
    }
}
