/*
 * Click handler for the red button. It logs "camera_red_b" and sends a "red_button" UI action,
 * then passes 0 to setRecordingState when ActivityCamera.cameraOn is false and 1 when it is true.
 */
package app.camera.listeners;

import android.view.View;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

import app.core2.AnalyticsLogger;
import app.pelvilor.util.PelvilorUtils;

public final class RecordButtonListener implements View.OnClickListener {
	public final ActivityCamera activity;

	public RecordButtonListener(ActivityCamera activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		AnalyticsLogger.logButtonClick("camera_red_b");
		PelvilorUtils.sendUiAction("red_button", activity.getAnalytics(), false);
		if (!ActivityCamera.cameraOn) {
			activity.setRecordingState(0);
		} else if (ActivityCamera.cameraOn) {
			activity.setRecordingState(1);
		}
	}
}
