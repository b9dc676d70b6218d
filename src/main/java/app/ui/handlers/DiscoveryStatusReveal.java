/*
 * Animates the discovery hint text to its measured height over 600 ms. It does this only when the
 * hint is already visible or forceShow is set; otherwise the run does nothing.
 */
package app.ui.handlers;

import android.view.animation.Animation;
import android.widget.TextView;

import app.pelvilor.util.HeightAnimation;
import app.pelvilor.util.PelvilorUtils;

import com.pelvilor.manythingviewer.Activities.ActivityIPCameraDiscovery;

public final class DiscoveryStatusReveal implements Runnable {
    public final ActivityIPCameraDiscovery discovery;
    public final boolean forceShow;

    public DiscoveryStatusReveal(ActivityIPCameraDiscovery activityIPCameraDiscovery, boolean z) {
        this.discovery = activityIPCameraDiscovery;
        this.forceShow = z;
    }

    @Override
    public final void run() {
        ActivityIPCameraDiscovery discovery = this.discovery;
        // A visibility of 0 is View.VISIBLE. forceShow skips this check.
        if (discovery.discoveryHintText.getVisibility() == 0 || this.forceShow) {
            TextView hintText = discovery.discoveryHintText;
            // getMeasuredHeight reflects the last measure pass and is 0 for a view that has never
            // been measured.
            int measuredHeight = hintText.getMeasuredHeight();
            Animation animation = new HeightAnimation(hintText, measuredHeight);
            animation.setDuration(600L);
            hintText.startAnimation(animation);
        }
    }
}
