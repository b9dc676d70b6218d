package handlers;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;
import com.pelvilor.manythingviewer.R;

/**
 * Posted by ActivityEventFlow.stopPlayback: puts the event cell back to its still image with a
 * play button, the replay icon after a completed playback (replay true), the play icon otherwise.
 */
public final class SlideAnimationStopRunnable implements Runnable {
    public final ActivityEventFlow flow;
    public final boolean replay;

    public SlideAnimationStopRunnable(ActivityEventFlow flow, boolean replay) {
        this.flow = flow;
        this.replay = replay;
    }

    @Override
    public final void run() {
        try {
            flow.thumbnailView.setVisibility(View.VISIBLE);
            flow.playButton.setImageResource(replay ? R.drawable.replayiconshadow : R.drawable.playiconshadow);
            flow.playButton.setVisibility(View.VISIBLE);
            flow.pauseButton.setVisibility(View.GONE);
            flow.replayButton.setVisibility(View.GONE);
            flow.mediaPlayer.setViewVisibility(View.GONE);
            flow.loadingProgressBar.setVisibility(View.GONE);
            flow.seekBarController.hide();
        } catch (Exception e) {
            // Views not built yet (no media cell): nothing to reset.
            e.toString();
        }
    }
}
