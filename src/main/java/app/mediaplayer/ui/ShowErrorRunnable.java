/*
 * Puts the player view into a layout where the play button, preview and progress bar are hidden
 * and only the player view is shown.
 */
package app.mediaplayer.ui;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.InstallerScreens.MediaPlayerViewImpl;

public final class ShowErrorRunnable implements Runnable {

    public final MediaPlayerViewImpl view;

    public ShowErrorRunnable(MediaPlayerViewImpl view) {
        this.view = view;
    }

    @Override
    public final void run() {
        // These calls touch views, so the runnable must run on the UI thread, for example through
        // View.post.
        view.playButton.setVisibility(View.GONE);
        view.previewView.setVisibility(View.GONE);
        view.progressBar.setVisibility(View.GONE);
        view.player.setVisibility(View.VISIBLE);
    }

}
