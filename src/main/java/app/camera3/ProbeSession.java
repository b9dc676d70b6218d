/*
 * Holds a device, the activity and a listener for one probe, and the nested listener receives JSON
 * info messages and found devices.
 */
package app.camera3;

import org.json.JSONObject;

import app.ui.handlers.BaseActivity;

public class ProbeSession {
    public final CameraDevice device;

    public final BaseActivity context;

    public final ProbeListener listener;

    public ProbeSession(BaseActivity context, CameraDevice device, ProbeListener listener) {
        this.device = device;
        this.context = context;
        this.listener = listener;
    }

    public interface ProbeListener {
        void onMessage(JSONObject info);

        void onDeviceFound(CameraDevice device);
    }
}
