/*
 * Sets recordingModeView's text to the label captured at construction. As a Runnable, it lets
 * another thread hand the change to the UI thread, where Android requires view updates.
 */
package app.camera.listeners;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

public final class SetFirstLabelRunnable implements Runnable {
	public final ActivityCamera activity;
	public final String newLabel;

	public SetFirstLabelRunnable(ActivityCamera activity, String newLabel) {
		this.activity = activity;
		this.newLabel = newLabel;
	}

	public final void run() {
		activity.recordingModeView.setText(newLabel);
	}
}
