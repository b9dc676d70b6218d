package app.live;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

import net.majorkernelpanic.streaming.gl.SurfaceView;

public final class ScreenBrightnessController {
    public final Activity activity;
    public final LinearLayout overlay;
    public final SurfaceView surfaceView;
    public long lastBrightnessChange;
    public long lastUpdate;

    public ScreenBrightnessController(LinearLayout overlay, ActivityCamera activity, SurfaceView surfaceView) {
        this.overlay = overlay;
        this.activity = activity;
        this.surfaceView = surfaceView;
        // lastUpdate starts at construction time and is refreshed on every reset.
        lastUpdate = System.currentTimeMillis();
    }

    public final void resetBrightness() {
        lastUpdate = System.currentTimeMillis();
        final Activity activity = this.activity;
        final WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Falls back to -1 when the setting cannot be read; a negative window brightness means no
        // override.
        params.screenBrightness = (float) Settings.System.getInt(activity.getContentResolver(), "screen_brightness", -1);

        // The attributes take effect only through setAttributes, so this runs on the UI thread
        // together with hiding the overlay.
        activity.runOnUiThread(new Runnable() {
            public final void run() {
                activity.getWindow().setAttributes(params);
                overlay.setVisibility(View.GONE);
            }
        });
    }

}
