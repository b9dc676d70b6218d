/*
 * Reacts to an InfoDialogFragment closing. onShown does nothing. onClosed acts only when the
 * dialog reports number 1: it turns auto-start off, passes 1 to the activity's setRecordingState
 * and writes a crash-report note.
 */
package app.camera.listeners;

import com.pelvilor.autostart.BroadcastReceiver;
import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

import app.camera2.CameraDevice;
import app.core2.InfoDialogFragment;

public final class AppCloseListener implements InfoDialogFragment.DialogListener {
	public final ActivityCamera activity;

	public AppCloseListener(ActivityCamera activity) {
		this.activity = activity;
	}

	public final void onShown() {}

	public final void onClosed(int number) {
		// Any other number leaves auto-start and the recording state untouched.
		if (number == 1) {
			BroadcastReceiver.setAutoStart(false);
			activity.setRecordingState(1);
			CameraDevice.writeCrashReport("Application closed by user interaction.");
		}
	}

}
