/*
 * A Player.Listener whose overridden callbacks all have empty bodies. VideoPlayerAdapter registers
 * one next to its own listener, so this listener takes no action on any event. Callbacks of the
 * interface that are not overridden here fall back to the interface's default methods.
 */
package com.pelvilor.manythingviewer.Classes.mediaplayer;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.device.DeviceInfo;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.List;

/**
 * The class and every override are final, so it cannot be subclassed to react to player events.
 */
public final class NoOpPlayerListener implements Player.Listener {
    @Override public final void onVideoSizeChanged(VideoSize videoSize) {}
    @Override public final void onAvailableCommandsChanged(Player.Commands events) {}
    @Override public final void onSurfaceSizeChanged(int width, int height) {}
    /**
     * Playback state changes are ignored here; VideoPlayerAdapter's playerListener is the one that
     * acts on them.
     */
    @Override public final void onPlaybackStateChanged(int state) {}
    @Override public final void onPlaybackParametersChanged(PlaybackParameters error) {}
    @Override public final void onMediaMetadataChanged(MediaMetadata tracks) {}
    @Override public final void onDeviceInfoChanged(DeviceInfo mediaPlaybackException) {}
    @Override public final void onEvents(Player player, Player.Events eventTime) {}
    @Override public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int positionDiscontinuityReason) {}
    @Override public final void onMediaItemTransition(MediaItem mediaItem, int reason) {}
    @Override public final void onMetadata(Metadata metadata) {}
    @Override public final void onCues(List<Cue> listTrackSelections) {}
}
