/*
 * Click handler that toggles which camera faces by flipping a boolean in the activity's shared
 * preferences. It then pushes the FrontFacingCamera and LastSetBy keys through the streaming
 * helper.
 */
package app.camera.listeners;

import android.view.View;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

import app.camera2.CameraDevice;
import app.core2.AnalyticsLogger;
import app.pelvilor.util.PelvilorUtils;

public final class SwitchCameraListener implements View.OnClickListener {
	public final ActivityCamera activity;

	public SwitchCameraListener(ActivityCamera activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		String[] key = new String[]{"FrontFacingCamera", "LastSetBy"};
		AnalyticsLogger.logButtonClick("camera_switch_camera_b");
		// Does nothing while CameraDevice.switchingCamera is true. Otherwise it flips FrontFacingCamera,
		// records who set it, commits and reapplies settings.
		if (!CameraDevice.switchingCamera) {
			// Reads the current value from prefs and writes its opposite through prefsEditor.
			if (PelvilorUtils.getPreferenceBoolean(activity.prefs, "FrontFacingCamera")) {
				activity.prefsEditor.putBoolean("FrontFacingCamera", false);
			} else {
				activity.prefsEditor.putBoolean("FrontFacingCamera", true);
			}

			activity.prefsEditor.putString("LastSetBy", activity.streamingHelper.getDeviceName());
			// commit() writes synchronously, so the new values are stored before applySettings
			// runs.
			activity.prefsEditor.commit();
			activity.applySettings();
			PelvilorUtils.sendUiAction("switch_camera_button", activity.getAnalytics(), false);
		}
		// This call is outside the switchingCamera check, so it runs on every click, even when the
		// toggle was skipped.
		activity.streamingHelper.sendSettings(key);
	}
}
