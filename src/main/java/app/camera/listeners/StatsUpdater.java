/*
 * Refreshes the stream-info text view when run. With displayStreamInfo set and the camera on, it
 * shows the view and fills it with one status line. Otherwise it sets the view to GONE, so it
 * takes no layout space.
 */
package app.camera.listeners;

import android.view.View;
import android.widget.TextView;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

import app.live.CameraTickerThread;

public final class StatsUpdater implements Runnable {
	public final ActivityCamera activity;

	public StatsUpdater(ActivityCamera activity) {
		this.activity = activity;
	}

	public final void run() {
		if (activity.displayStreamInfo && ActivityCamera.cameraOn) {
			activity.streamInfoView.setVisibility(View.VISIBLE);
			// Fills memoryInfo in place, so availMem below is current.
			activity.activityManager.getMemoryInfo(activity.memoryInfo);
			TextView streamInfo = activity.streamInfoView;
			activity.getAnalytics();
			// availMem is in bytes, and dividing by 1024 twice gives whole megabytes:
			// 3,221,225,472 bytes shows "mF: 3072". The wq part appears only while the recorder
			// reports it is writing. bw is always 0.
			streamInfo.setText(
				ActivityCamera.appVersion + (" ip: " + ActivityCamera.localIpAddress)
					+ (" bitrate:" + ActivityCamera.elapsedTime)
					+ (" res:" + ActivityCamera.encoderSize[0])
					+ ("x" + ActivityCamera.encoderSize[1]) + (" bw:" + 0)
					+ (" mF: " + activity.memoryInfo.availMem / 1024L / 1024L)
					+ (" qL:" + CameraTickerThread.sampleCount)
					+ (activity.recorder.isWriting() ? (" wq:" + activity.recorder.getWriteQueueSize()) : "")
			);
		} else {
			activity.streamInfoView.setVisibility(View.GONE);
		}
	}
}
