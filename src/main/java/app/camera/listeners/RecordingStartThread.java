/*
 * On a background thread, downloads cdnPrefix plus cdnSuffix to the given file's path, then
 * submits a SwitchCameraThenTask on the activity's recorder with that path. The inline callback
 * behaves like RecordingCallbacks.
 */
package app.camera.listeners;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

import java.io.File;

import app.camera.CameraController;
import app.camera.SwitchCameraThenTask;
import app.core2.HttpUtil;

public final class RecordingStartThread extends Thread {
	public final ActivityCamera activity;
	public final File file;

	public RecordingStartThread(ActivityCamera activity, File file) {
		this.activity = activity;
		this.file = file;
	}

	public final void run() {
		// Submission needs all three conditions: a non-null download result, an existing recorder,
		// and recording not paused.
		if (HttpUtil.download(this.activity.cdnPrefix + this.activity.cdnSuffix, this.file.getPath()) != null
				&& this.activity.recorder != null && !ActivityCamera.pauseRecording) {
			CameraController recorder = this.activity.recorder;
			String recordingFilePath = this.file.getPath();
			CameraController.CompletionCallback callback = new CameraController.CompletionCallback() {
				@Override
				public final void onSuccess() {
					activity.sendMotionSettings();
					activity.startTime = System.currentTimeMillis();
					activity.busy = false;
				}

				@Override
				public final void onFailure() {
					activity.onRecordingFailed();
				}
			};
			recorder.submit(new SwitchCameraThenTask(recorder, callback, recordingFilePath));
		} else {
			// When nothing is submitted, busy is cleared here, because no callback will run to
			// clear it.
			this.activity.busy = false;
		}
	}
}
