/*
 * Runnable that reveals the discovery hint on ActivityIPCameraDiscovery by growing its height with
 * a HeightAnimation from almost nothing to its measured height.
 */
package app.ui.handlers;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import app.pelvilor.util.HeightAnimation;

import com.pelvilor.manythingviewer.Activities.ActivityIPCameraDiscovery;

public final class TextRevealTask implements Runnable {
    public final ActivityIPCameraDiscovery discovery;

    public TextRevealTask(ActivityIPCameraDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public void run() {
        // Runs only while the hint is not visible, so a repeated post does not restart the reveal.
        if (discovery.discoveryHintText.getVisibility() != View.VISIBLE) {
            TextView button = discovery.discoveryHintText;

            // Explanation: measures the full height, then collapses the view and animates it open
            button.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int height = button.getMeasuredHeight();

            // The view starts at 1 pixel tall and is made visible before the animation grows it to
            // the measured height.
            button.getLayoutParams().height = 1;
            button.setVisibility(View.VISIBLE);

            Animation animation = new HeightAnimation(button, height);
            // The reveal lasts 600 ms.
            animation.setDuration(600);
            button.startAnimation(animation);
        }
    }
}
