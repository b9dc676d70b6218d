/*
 * Makes the activity's progressBar visible when run, so a background thread can post the change to
 * the UI thread.
 */
package app.camera.listeners;

import android.view.View;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

public final class ShowOverlayRunnable implements Runnable {
	public final ActivityCamera activity;

	public ShowOverlayRunnable(ActivityCamera activity) {
		this.activity = activity;
	}

	public final void run() {
		activity.progressBar.setVisibility(View.VISIBLE);
	}
}
