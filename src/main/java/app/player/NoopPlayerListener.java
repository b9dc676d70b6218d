/*
 * Player.Listener whose overrides all do nothing. ExoPlayerImpl registers it next to
 * PlayerStateListener, and it changes no state on any callback.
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

/**
 * Every override has an empty body, so adding this listener has no effect on playback, state
 * fields or forwarded events.
 */
public final class NoopPlayerListener implements Player.Listener {
    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {
    }

    @Override
    public void onPlaybackStateChanged(int state) {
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
