package app.camerasettings;

/**
 * A screen that shows a camera switch (HDMI output) changed through a CameraRequest.
 */
public interface CameraHost {
    /** Shows the switch's new state after the camera accepted the change. */
    void setSwitched(boolean on);
}
