/*
 * Completion callback for a CameraController task. On success it sends the motion settings, stamps
 * startTime with the current time and clears busy. On failure it hands off to onRecordingFailed.
 */
package app.camera.listeners;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

import app.camera.CameraController;

public final class RecordingCallbacks implements CameraController.CompletionCallback {
	public final ActivityCamera activity;

	public RecordingCallbacks(ActivityCamera activity) {
		this.activity = activity;
	}

	public final void onSuccess() {
		this.activity.sendMotionSettings();
		this.activity.startTime = System.currentTimeMillis();
		this.activity.busy = false;
	}

	public final void onFailure() {
		this.activity.onRecordingFailed();
	}
}
