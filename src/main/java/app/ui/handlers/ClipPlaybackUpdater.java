/*
 * Returns a public clip screen to its idle state: the thumbnail and play button are shown, while
 * the pause button, video view, loading bar and progress bar are hidden.
 */
package app.ui.handlers;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityPublicClipFlow;
import com.pelvilor.manythingviewer.R;

public final class ClipPlaybackUpdater implements Runnable {
    public final ActivityPublicClipFlow flow;
    public final boolean replay;
    public ClipPlaybackUpdater(ActivityPublicClipFlow flow, boolean playReplay){
        this.flow = flow;
        this.replay = playReplay;
    }

    @Override
    public final void run() {
        try{
            flow.thumbImage.setVisibility(View.VISIBLE);
            // When replay is true, the same button shows the replay icon instead of the play icon.
            flow.playButton.setImageResource(replay ? R.drawable.replayiconshadow : R.drawable.playiconshadow);
            flow.playButton.setVisibility(View.VISIBLE);
            flow.pauseButton.setVisibility(View.GONE);
            flow.videoView.setVisibility(View.GONE);
            flow.loadingBar.setVisibility(View.GONE);
            flow.videoProgressBar.hide();
        }
        catch(Exception e){
            e.toString();
        }
    }
}
