/*
 * Once a public clip is prepared, hides the thumbnail, loading bar and progress bar. It then
 * closes the view timer by marking "showframe", setting started, stopping it and setting it to
 * null. These are the same steps the event flow takes on its own fields.
 */
package app.ui.handlers;

import android.media.MediaPlayer;
import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityPublicClipFlow;

/**
 * MediaPlayer prepared callback for the public-clip flow.
 */
public final class PublicClipPreparedListener implements MediaPlayer.OnPreparedListener {

    public final ActivityPublicClipFlow publicClipFlow;

    public PublicClipPreparedListener(ActivityPublicClipFlow publicClipFlow) {
        this.publicClipFlow = publicClipFlow;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        publicClipFlow.thumbImage.setVisibility(View.GONE);
        publicClipFlow.loadingBar.setVisibility(View.GONE);
        publicClipFlow.videoProgressBar.hide();
        // The timer is cleared after its first use, so a second prepare does not stop it again.
        if (publicClipFlow.viewTimer != null) {
            publicClipFlow.viewTimer.mark("showframe");
            publicClipFlow.viewTimer.started = true;
            publicClipFlow.viewTimer.stop();
            publicClipFlow.viewTimer = null;
        }
    }
}
