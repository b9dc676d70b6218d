package app.camera3;

import org.json.JSONObject;

/**
 * Probe listener that ignores all callbacks.
 */
public final class NoOpDeviceListener implements ProbeSession.ProbeListener {

    @Override
    public final void onDeviceFound(CameraDevice device) {}

    @Override
    public final void onMessage(JSONObject message) {}
}
