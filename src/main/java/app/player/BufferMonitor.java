/*
 * Runs once a second to steer ExoPlayer speed from the buffered duration and to report long
 * buffering. Each run posts a fresh instance to the player view, so the chain lasts until the
 * session's player is null. It reads playbackState and stateChangedAt, which PlayerStateListener
 * writes.
 */
package app.player;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.util.Log;
import com.pelvilor.manythingviewer.Classes.mediaplayer.ZoomableExoPlayerView;

public final class BufferMonitor implements Runnable {
    public final ExoPlayerImpl session;
    public final PlayerEventListener callback;
    public final ZoomableExoPlayerView playerView;

    public BufferMonitor(ExoPlayerImpl getSession,
                         PlayerEventListener getCallback, ZoomableExoPlayerView getView) {
        session = getSession;
        callback = getCallback;
        playerView = getView;
    }

    @Override
    public void run() {
        SimpleExoPlayer player = session.exoPlayer;

        // Returning before the repost ends the chain, so after release() clears exoPlayer,
        // monitoring stops at the next tick.
        if (player == null) {
            return;
        }

        // The gap between the 1000 ms and 1500 ms marks keeps the speed from flipping every tick.
        // At 1200 ms buffered the speed stays as it is.
        final int bufferAheadFast = 1000;
        final int bufferAheadSlow = 1500;
        final float playbackSpeedFast = 1.0f;
        final float playbackSpeedSlow = 1.2f;

        if (player.isPlaying()) {
            float currentSpeed = player.getPlaybackParameters().speed;

            Log.d("BufferMonitor", String.format("Currently buffered: %sms", player.getTotalBufferedDuration()));

            if (player.getTotalBufferedDuration() <= bufferAheadFast && currentSpeed > playbackSpeedFast) {
                // Slow down as we don't have much buffer ahead
                Log.d("BufferMonitor", String.format("Slowing player down to speed: %s", playbackSpeedFast));
                player.setPlaybackParameters(new PlaybackParameters(playbackSpeedFast));
            } else if (player.getTotalBufferedDuration() >= bufferAheadSlow && currentSpeed < playbackSpeedSlow) {
                // Speed up the player this time
                Log.d("BufferMonitor", String.format("Accelerating player up to speed: %s", playbackSpeedSlow));
                player.setPlaybackParameters(new PlaybackParameters(playbackSpeedSlow));
            }
        }

        // State 2 is ExoPlayer's buffering state, and stateChangedAt marks when it began.
        if (session.playbackState == 2) {
            if (System.currentTimeMillis() - session.stateChangedAt > 15000) {
                if (session.exoPlayer != null) {
                    Log.d("BufferMonitor", "Buffer timeout");
                    // This fires on every tick once buffering passes 15 s, while ErrorReporter
                    // keeps actual reports to one per ten seconds.
                    callback.onStateChanged(2);
                    session.errorReporter.reportError(0, "BUFFER_TIMEOUT: 15000ms");
                }
            } else {
                Log.d("BufferMonitor", String.format("Buffering for %sms",
                    (System.currentTimeMillis() - session.stateChangedAt)));
            }
        }

        playerView.postDelayed(new BufferMonitor(session, callback, playerView), 1000);
    }
}
