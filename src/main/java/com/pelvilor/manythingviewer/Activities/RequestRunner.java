/*
 * UI-thread cleanup queued when the player reports state 1. It stops the session as
 * "player_stopped", shows the thumbnail and hides the player view.
 */
package com.pelvilor.manythingviewer.Activities;

import app.player.PlayerBackend;

/**
 * Runs on the UI thread when the player reports that it stopped: ends the
 * session, shows the thumbnail again and hides the player.
 */
public final class RequestRunner implements Runnable {

    public final LiveStreamRunnable data;

    public RequestRunner(LiveStreamRunnable data) {
        this.data = data;
    }

    @Override
    public final void run() {
        ActivityCoverFlowStream stream = this.data.owner;
        stream.stopSession("player_stopped");
        // Show the thumbnail instead of the stopped player.
        stream.thumbnailView.setVisibility(0);
        // streamSession may be null after stopSession, so the hide is guarded.
        PlayerBackend playerBackend = stream.streamSession;
        if (playerBackend != null) {
            playerBackend.setVisibility(8);
        }
    }
}
