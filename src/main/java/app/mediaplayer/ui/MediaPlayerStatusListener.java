package app.mediaplayer.ui;

import com.pelvilor.manythingviewer.Activities.InstallerScreens.MediaPlayerViewImpl;

import java.nio.ByteBuffer;

import veg.mediaplayer.sdk.MediaPlayer;

/**
 * Maps player notify codes to actions on the owning PlayerStopper.
 */
public final class MediaPlayerStatusListener implements MediaPlayer.MediaPlayerCallback {

    public final PlayerStopper owner;

    public MediaPlayerStatusListener(PlayerStopper playerStopper) {
        this.owner = playerStopper;
    }

    @Override
    public final int OnReceiveData(ByteBuffer data, int size, long index) {
        return 0;
    }

    @Override
    public final int Status(int code) {
        // cases are ordinals of the SDK's notify codes
        int ordinal = MediaPlayer.PlayerNotifyCodes.forValue(code).ordinal();
        PlayerStopper owner = this.owner;
        switch (ordinal) {
            // Posted to the view because this callback may not run on the UI thread.
            case 35:
                {
                    MediaPlayerViewImpl playerView = (MediaPlayerViewImpl) owner.view;
                    playerView.post(new ShowErrorRunnable(playerView));
                    break;
                }
            // This group and the next both only stop playback.
            case 20:
            case 31:
            case 33:
            case 39:
            case 41:
                owner.stopPlayback();
                break;
            case 21:
            case 17:
            case 18:
            case 8:
            case 2:
            case 5:
            case 9:
            case 19:
            case 26:
            case 10:
                owner.stopPlayback();
                break;
            // All other codes are ignored.
            default:
                break;
        }
        // Always returns 0, whatever the code.
        return 0;
    }


}
