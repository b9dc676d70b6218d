/*
 * Falls back to the intro screen when intro playback fails; returning true marks the error
 * handled, so MediaPlayer does not also call the completion listener.
 */
package app.evvinor.fragments;

import android.media.MediaPlayer;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final IntroVideoFragment owner;

    public PlaybackErrorListener(IntroVideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        owner.showIntro();

        // assume error handled
        return true;
    }
}
