/*
 * Sets miniThingView to alpha 100 on every touch event and returns false, so the touch is not
 * consumed and the view's own click handling still runs.
 */
package app.camera.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

public final class CameraDimTouchListener implements View.OnTouchListener {
	public final ActivityCamera activity;

	public CameraDimTouchListener(ActivityCamera activity) {
		this.activity = activity;
	}

	public final boolean onTouch(View view, MotionEvent motionEvent) {
		activity.miniThingView.setImageAlpha(100);
		return false;
	}
}
