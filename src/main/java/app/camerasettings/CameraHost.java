package app.camerasettings;

import app.core2.CameraDevice;

/**
 * A screen that shows a camera switch (HDMI output) changed through a CameraRequest.
 */
public interface CameraHost {
    /** Shows the switch's new state after the camera accepted the change. */
    void setSwitched(boolean on);

    /** Shows that the change failed for this device, with the error's message. */
    void onError(app.core2.CameraDevice device, String message);

    /**
     * The change for this device has ended, answered or failed (runs after the request
     * terminates), so the screen can stop showing it as in progress.
     */
    void requestFinished(CameraDevice device);
}
