/*
 * Relays ExoPlayer playback-state changes into ExoPlayerImpl and the app's PlayerEventListener.
 * Each change records the state and the time, which BufferMonitor uses to time buffering. Ready is
 * forwarded as 0 and ended as 3. Other states only update the fields, and all other callbacks do
 * nothing.
 */
package app.player;


import java.util.List;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.device.DeviceInfo;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.video.VideoSize;

public final class PlayerStateListener implements Player.Listener {
    public final ExoPlayerImpl session;
    public final PlayerEventListener callback;

    public PlayerStateListener(ExoPlayerImpl getSession, PlayerEventListener getCallback) {
        session = getSession;
        callback = getCallback;
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // The timestamp marks entry into the new state. Entering buffering at time t makes
        // BufferMonitor report a timeout after t + 15000 ms.
        session.stateChangedAt = System.currentTimeMillis();
        session.playbackState = state;

        // Only the ready (3) and ended (4) states are forwarded
        switch (state) {
            case 3:
                callback.onStateChanged(0);
                break;
            case 4:
                callback.onStateChanged(3);
                break;
        }
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int value) {
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int value) {
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands commands) {
    }

    @Override
    public void onVideoSizeChanged(VideoSize size) {
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata metadata) {
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo info) {
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
    }

    @Override
    public void onSurfaceSizeChanged(int first, int second) {
    }

    @Override
    public void onMetadata(Metadata metadata) {
    }

    @Override
    public void onCues(List<Cue> items) {
    }
}
