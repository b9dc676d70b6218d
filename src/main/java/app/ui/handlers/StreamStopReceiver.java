/*
 * Receiver tied to one activity. Every broadcast it gets, whatever the intent, makes that activity
 * re-check connectivity; it needs registering with a filter to receive any.
 */
package app.ui.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class StreamStopReceiver extends BroadcastReceiver {
    public final BaseActivity owner;

    public StreamStopReceiver(BaseActivity baseActivity) {
        this.owner = baseActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.owner.checkConnectivity();
    }
}
