package app.ui.handlers;

import app.header.AlertVideoProxy;

import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;

/**
 * Ties the alert video proxy to the alert screen it serves, so the proxy can mark the screen's
 * load timer when the playlist comes from the cache.
 */
public final class PlayerHolder implements AlertVideoProxy.PlaybackHost {
    public final ActivityEventFlow player;

    public PlayerHolder(ActivityEventFlow player) {
        this.player = player;
    }
}
