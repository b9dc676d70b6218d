package app.pelvilor.util;

import android.app.Activity;

import app.core2.AccountManager;
import app.core2.CameraDevice;

/**
 * Deletes one event (alert id) of a camera on the server, off the UI thread. With finishActivity
 * the screen that showed the event closes, since its event is gone.
 */
public final class DeleteItemRunnable implements Runnable {
    public final Activity activity;
    public final long alertId;
    public final CameraDevice device;
    public final boolean finishActivity;

    public DeleteItemRunnable(Activity activity, long alertId, CameraDevice device, boolean finishActivity) {
        this.activity = activity;
        this.alertId = alertId;
        this.device = device;
        this.finishActivity = finishActivity;
    }

    @Override
    public final void run() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AccountManager.instance.deleteAlert(alertId, device);
            }
        }).start();
        if (finishActivity) {
            activity.finish();
        }
    }
}
