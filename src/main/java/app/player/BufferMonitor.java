package app.player;

import com.pelvilor.manythingviewer.Activities.PlayerActivity;
import com.pelvilor.manythingviewer.Classes.mediaplayer.ZoomableExoPlayerView;

import t3.o_2;

import z1.i1_2;
import z1.s1_2;

/**
 * Runs once a second while the player lives, nudging speed to the buffer and failing a stalled
 * buffer.
 */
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
        s1_2 player = session.exoPlayer;

        // A null player means release() ran, so the chain of reschedules stops here.
        if (player == null) {
            return;
        }

        final int bufferAheadFast = 1000;
        final int bufferAheadSlow = 1500;
        final float playbackSpeedFast = 1.0f;
        final float playbackSpeedSlow = 1.2f;

        if (player.isPlaying()) {
            float currentSpeed = player.d().a;

            String.format("Currently buffered: %sms", player.c());
            o_2.b();

            // Hysteresis: at 1000 ms or less buffered drop to normal speed, at 1500 ms or more
            // speed to 1.2x; between them speed is kept so it does not flip each tick.
            if (player.c() <= bufferAheadFast && currentSpeed > playbackSpeedFast) {
                // Slow down as we don't have much buffer ahead
                String.format("Slowing player down to speed: %s", playbackSpeedFast);
                o_2.b();
                player.c0(new i1_2(playbackSpeedFast));
            } else if (player.c() >= bufferAheadSlow && currentSpeed < playbackSpeedSlow) {
                // Speed up the player this time
                String.format("Accelerating player up to speed: %s", playbackSpeedSlow);
                o_2.b();
                player.c0(new i1_2(playbackSpeedSlow));
            }
        }

        // Buffering for over 15 s is reported as a failure, then again each later tick while it
        // stays buffering.
        if (session.playbackState == 2) {
            if (System.currentTimeMillis() - session.stateChangedAt > 15000) {
                // Checked again since this tick may run after the player was released.
                if (session.exoPlayer != null) {
                    o_2.b();
                    ((PlayerActivity.PlayerListenerHolder) callback).setState(2);
                    session.errorReporter.reportError(0, "BUFFER_TIMEOUT: 15000ms");
                }
            } else {
                String.format("Buffering for %sms",
                    (System.currentTimeMillis() - session.stateChangedAt));
                o_2.b();
            }
        }

        // A fresh monitor is posted each tick rather than rescheduling this instance.
        playerView.postDelayed(new BufferMonitor(session, callback, playerView), 1000);
    }
}
