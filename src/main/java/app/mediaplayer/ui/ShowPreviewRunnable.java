/*
 * Loading layout for the player view: the play button and player are hidden, and the progress bar
 * and preview are shown.
 */
package app.mediaplayer.ui;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.InstallerScreens.MediaPlayerViewImpl;

public final class ShowPreviewRunnable implements Runnable {
    public final MediaPlayerViewImpl view;

    public ShowPreviewRunnable(MediaPlayerViewImpl view) {
        this.view = view;
    }

    @Override
    public final void run() {
        // These calls touch views, so the runnable must run on the UI thread, for example through
        // View.post.
        view.playButton.setVisibility(View.GONE);
        view.player.setVisibility(View.GONE);
        view.progressBar.setVisibility(View.VISIBLE);
        view.previewView.setVisibility(View.VISIBLE);
    }
}
