/*
 * Keeps a reference to the BaseActivity it was created for; onResume hands one to each new
 * HeartbeatTimer.
 */
package app.ui.handlers;

import app.core2.HeartbeatTimer;

/**
 * Implements HeartbeatTimer.HeartbeatListener and holds the activity that registered it; the timer
 * reaches the activity through the public field.
 */
public final class ActivityRefreshListener implements HeartbeatTimer.HeartbeatListener {
    public final BaseActivity activity;

    public ActivityRefreshListener(BaseActivity activity) {
        this.activity = activity;
    }
}
