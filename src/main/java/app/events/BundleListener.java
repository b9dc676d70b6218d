/*
 * Callback that receives a Bundle; BlockingEventWaiter implements it to log and wait.
 */
package app.events;

import android.os.Bundle;

public interface BundleListener {

    void onBundle(Bundle bundle);
}
