package alerttrigger;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.json.JSONException;
import org.json.JSONObject;

import app.core2.AccountManager;
import app.core2.CameraDevice;
import app.mvp.ViewImpl;
import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.BasePresenterFragment;

import com.pelvilor.manythingviewer.R;

/**
 * Alert trigger screen: the device's config "analytics_alerts" picks what raises an alert, 1 for
 * analytics and anything else for motion (as ActivitySettingsNew shows it). A choice is written to
 * the config and saved like the other settings rows (ConfigSaveThread).
 */
public class AlertTriggerFragment extends BasePresenterFragment {

    public CameraDevice device;

    @Override
    public ViewImpl createView() {
        return new ViewImpl() {
            @Override
            public View inflateView(LayoutInflater inflater, ViewGroup container) {
                RadioGroup group = new RadioGroup(inflater.getContext());
                RadioButton analytics = new RadioButton(inflater.getContext());
                RadioButton motion = new RadioButton(inflater.getContext());
                analytics.setText(PelvilorUtils.getTranslatedString(inflater.getContext(), R.string.analytics));
                motion.setText(PelvilorUtils.getTranslatedString(inflater.getContext(), R.string.motion));
                group.addView(analytics);
                group.addView(motion);
                if (device.config.optInt("analytics_alerts") == 1) {
                    analytics.setChecked(true);
                } else {
                    motion.setChecked(true);
                }
                analytics.setOnClickListener(v -> saveTrigger(1));
                motion.setOnClickListener(v -> saveTrigger(0));
                return group;
            }
        };
    }

    /**
     * Stores the value in the shared config, then sends only the changed key to the server and
     * asks the camera to reload its config.
     */
    public final void saveTrigger(int value) {
        final CameraDevice camera = device;
        final JSONObject change = new JSONObject();
        try {
            camera.config.put("analytics_alerts", value);
            change.put("analytics_alerts", value);
        } catch (JSONException e) {
            e.toString();
        }
        new Thread(() -> {
            try {
                AccountManager.instance.saveCameraSettings(camera, change);
                PelvilorUtils.sendCameraTask(camera.host, camera.deviceId, "getconfig");
            } catch (Exception e) {
                e.toString();
            }
        }).start();
    }
}
