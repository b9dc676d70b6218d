/*
 * Builds the first DetectorState at once and keeps the preferences and listener so tasks can build
 * new ones. post queues a task on the handler, so posted tasks run one at a time in order; with a
 * null handler the task is dropped.
 */
package app.motion;

import android.content.SharedPreferences;
import android.os.Handler;

/**
 * Controller for the motion detector,,,
 *     - detector access is posted to the handler's thread
 */
public final class MotionController {

    public DetectorState state = null;
    public final SharedPreferences preferences;
    public final MotionListener listener;
    public final Handler handler;


    public MotionController(SharedPreferences preferences, MotionListener listener, Handler handler) {
        this.preferences = preferences;
        this.listener = listener;

        this.handler = handler;

        this.state = new DetectorState(preferences, listener);
    }


    public final void post(Runnable activity) {
        Handler handler = this.handler;

        if (handler != null)
        {
            handler.post(activity);
        }
    }

}
