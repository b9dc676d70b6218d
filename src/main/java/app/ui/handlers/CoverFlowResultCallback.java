package app.ui.handlers;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import io.reactivex.functions.Consumer;

/**
 * Callback for loading the labels in ActivityCoverFlowStream. Mode 0 receives the failure and
 * records a load-labels analytics event; any other mode shows the loading dialog.
 */
public final class CoverFlowResultCallback implements Consumer {
    public final int mode;
    public final ActivityCoverFlowStream activity;

    public CoverFlowResultCallback(ActivityCoverFlowStream activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * @param arg the failure in mode 0, otherwise the subscription
     */
    @Override
    public void accept(Object arg) {
        // The mode is fixed at construction, so one instance always handles the same kind of
        // argument.
        switch (mode) {
            case 0:
            {

            // A mode 0 argument that is not a Throwable throws ClassCastException here.
            Throwable t = (Throwable) arg;
            t.getMessage();
            activity.sendBritetorAnalytics("load_labels_failed", null);

            }

            break;
            default:
            {

            // Mode 3 with empty title and message shows the loading dialog, as described above.
            activity.showDialog("", "", 3, null);

            }

            break;
        }

    }
}
