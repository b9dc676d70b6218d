/*
 * Sends IntroVideoFragment back to its intro screen by calling showIntro once the intro video
 * plays to its end.
 */
package app.evvinor.fragments;

import android.media.MediaPlayer;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final IntroVideoFragment owner;

    public PlaybackCompletionListener(IntroVideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        owner.showIntro();
    }
}
