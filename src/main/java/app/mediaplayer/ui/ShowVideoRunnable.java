/*
 * Returns the player view to its idle layout, with the play button and preview visible and the
 * progress bar and player hidden. PlayerStopper posts it after closing the player.
 */
package app.mediaplayer.ui;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.InstallerScreens.MediaPlayerViewImpl;

public final class ShowVideoRunnable implements Runnable {

    public final MediaPlayerViewImpl view;

    public ShowVideoRunnable(MediaPlayerViewImpl view) {
        this.view = view;
    }

    @Override
    public final void run() {
        // These calls touch views, so the runnable must be posted to the UI thread, as
        // PlayerStopper does with post.
        view.playButton.setVisibility(View.VISIBLE);
        view.previewView.setVisibility(View.VISIBLE);
        view.progressBar.setVisibility(View.GONE);
        view.player.setVisibility(View.GONE);
    }
}
