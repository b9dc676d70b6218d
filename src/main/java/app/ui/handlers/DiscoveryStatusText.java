/*
 * Sets the discovery hint text to the activity's current installing status. As a Runnable it can
 * be posted to the UI thread, where the TextView must be updated.
 */
package app.ui.handlers;

import com.pelvilor.manythingviewer.Activities.ActivityIPCameraDiscovery;

public final class DiscoveryStatusText implements Runnable {
    public final ActivityIPCameraDiscovery discovery;

    public DiscoveryStatusText(ActivityIPCameraDiscovery activityIPCameraDiscovery) {
        this.discovery = activityIPCameraDiscovery;
    }

    @Override
    public final void run() {
        ActivityIPCameraDiscovery discovery = this.discovery;
        discovery.discoveryHintText.setText(discovery.getInstallingStatus());
    }
}
