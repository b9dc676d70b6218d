/*
 * Click handler that logs the click as "camera_back_b", sends a "menu_button" UI action to the
 * activity's analytics queue, then runs the activity's own back-press handling.
 */
package app.camera.listeners;

import android.view.View;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

import app.core2.AnalyticsLogger;
import app.pelvilor.util.PelvilorUtils;

public final class BackButtonListener implements View.OnClickListener {
	public final ActivityCamera activity;

	public BackButtonListener(ActivityCamera activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		AnalyticsLogger.logButtonClick("camera_back_b");
		PelvilorUtils.sendUiAction("menu_button", activity.getAnalytics(), false);
		activity.onBackPressed();
	}
}
