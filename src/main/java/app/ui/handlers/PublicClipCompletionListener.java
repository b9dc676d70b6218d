/*
 * When a public clip plays to its end, stops playback with the flag true. Unlike the event flow,
 * it passes no reason string and does not touch the review counter.
 */
package app.ui.handlers;

import android.media.MediaPlayer;

import com.pelvilor.manythingviewer.Activities.ActivityPublicClipFlow;

/**
 * MediaPlayer completion callback for the public-clip flow.
 */
public final class PublicClipCompletionListener implements MediaPlayer.OnCompletionListener {

    public final ActivityPublicClipFlow publicClipFlow;

    public PublicClipCompletionListener(ActivityPublicClipFlow publicClipFlow) {
        this.publicClipFlow = publicClipFlow;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        publicClipFlow.stopPlayback(true);
    }
}
