package app.live;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Touches window attributes and views, which Android allows only on the UI thread.
 */
public final class OverlayShowTask implements Runnable {
    public final ScreenBrightnessController controller;
    public final WindowManager.LayoutParams params;

    public OverlayShowTask(ScreenBrightnessController controller, WindowManager.LayoutParams params) {
        this.controller = controller;
        this.params = params;
    }

    public final void run() {
        ScreenBrightnessController target = this.controller;
        Activity activity = target.activity;
        WindowManager.LayoutParams lp = this.params;

        activity.getWindow().setAttributes(lp);
        LinearLayout overlay = target.overlay;

        overlay.setVisibility(View.VISIBLE);
        overlay.setOnClickListener(null);
        overlay.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Tapping the overlay restores brightness, which also hides the overlay again.
                OverlayShowTask.this.controller.resetBrightness();
            }
        });
    }
}
