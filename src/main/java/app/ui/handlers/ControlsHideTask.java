/*
 * Runnable that hides the pause and replay buttons, and also the seek bar when media is playing,
 * once 3000 ms have passed since flow.lastUpdateTime.
 */
package app.ui.handlers;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;

/**
 * Hides video playback controls after 3 seconds of no user interaction.
 */
public final class ControlsHideTask implements Runnable {
    public final ActivityEventFlow flow;
    
    public ControlsHideTask(ActivityEventFlow flow) {
        this.flow = flow;
    }
    
    @Override
    public final void run() {
        // For example an update 2500 ms ago makes this run do nothing and leaves the controls
        // shown.
        if ((System.currentTimeMillis() - flow.lastUpdateTime) >= 3000L) {
            try {
                flow.pauseButton.setVisibility(View.GONE);
                flow.replayButton.setVisibility(View.GONE);
                
                // While playback is paused the seek bar stays visible.
                if (flow.mediaPlayer.isPlaying()) {
                    flow.seekBarController.hide();
                }
                
            } catch (Exception e) {
                e.toString();
            }
        }
    }
}
