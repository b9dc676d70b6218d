/*
 * Sets the settings button to alpha 100 on every touch event and returns false, so the touch is
 * not consumed and the button's click still fires. SettingsButtonListener restores the alpha.
 */
package app.camera.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

public final class ButtonDimTouchListener implements View.OnTouchListener {
	public final ActivityCamera activity;

	public ButtonDimTouchListener(ActivityCamera activity) {
		this.activity = activity;
	}

	public final boolean onTouch(View view, MotionEvent motionEvent) {
		activity.settingsButton.setImageAlpha(100);
		return false;
	}
}
