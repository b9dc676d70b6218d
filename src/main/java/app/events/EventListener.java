/*
 * Callback for a named event with its Bundle, such as BlockingEventWaiter's release signal.
 */
package app.events;

import android.os.Bundle;

public interface EventListener {

    void onEvent(String event, Bundle bundle);
}
