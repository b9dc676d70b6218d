/*
 * Stops playback at most once per playing flag. When playing is set, it clears the flag, closes
 * the player and posts ShowVideoRunnable to return the view to its idle layout.
 */
package app.mediaplayer.ui;

import com.pelvilor.manythingviewer.Activities.InstallerScreens.MediaPlayerViewImpl;

import veg.mediaplayer.sdk.MediaPlayer;

public final class PlayerStopper {

    public String videoUrl;
    /**
     * volatile, so a value written on one thread is seen by stopPlayback on another.
     */
    public volatile boolean playing;
    public final MediaPlayer player;
    public final PlayerView view;

    public PlayerStopper(MediaPlayer player, PlayerView view) {
        this.player = player;
        this.view = view;
    }
    public final void stopPlayback() {
        if(playing) {
            playing = false;
            player.Close();
            // view must be a MediaPlayerViewImpl, or this cast throws ClassCastException.
            MediaPlayerViewImpl impl = (MediaPlayerViewImpl) view;
            impl.post(new ShowVideoRunnable(impl));
        }
    }
}
