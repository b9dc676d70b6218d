/*
 * Click handler for the settings button. It logs "camera_settings_b", sends a "settings_button" UI
 * action, restores the button's alpha and opens ActivitySettingsNew with a slide transition.
 */
package app.camera.listeners;

import android.content.Intent;
import android.view.View;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;
import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.R;

import app.core2.AnalyticsLogger;
import app.pelvilor.util.PelvilorUtils;

public final class SettingsButtonListener implements View.OnClickListener {
	public final ActivityCamera activity;

	public SettingsButtonListener(ActivityCamera activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		AnalyticsLogger.logButtonClick("camera_settings_b");
		PelvilorUtils.sendUiAction("settings_button", activity.getAnalytics(), false);
		// Undoes the alpha of 100 that ButtonDimTouchListener set when the touch began.
		activity.settingsButton.setImageAlpha(255);
		// Passes extras position -1 and menuScreen 0 to the settings screen.
		activity.startActivity(
			(new Intent(activity, ActivitySettingsNew.class))
				.putExtra("position", -1)
				.putExtra("menuScreen", 0)
		);
		// overridePendingTransition must be called right after startActivity to replace that
		// launch's animation.
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
