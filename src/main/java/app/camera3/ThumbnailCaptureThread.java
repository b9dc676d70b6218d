/*
 * Asks one account camera to run its capturethumb action, then refreshes the account status, both
 * in that order on this background thread.
 */
package app.camera3;

import app.core2.AccountManager;
import app.pelvilor.util.PelvilorUtils;

public final class ThumbnailCaptureThread extends Thread {
    public final app.core2.CameraDevice device;

    public ThumbnailCaptureThread(app.core2.CameraDevice device) {
        this.device = device;
    }

    @Override
    public void run() {
        PelvilorUtils.requestDeviceAction(this.device, "/capturethumb");
        AccountManager.instance.refreshStatus();
    }
}
