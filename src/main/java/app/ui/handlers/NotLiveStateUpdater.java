/*
 * Puts the cover-flow stream screen into its not-live state. It marks the selected camera's
 * described status on the performance timer if one exists, stops the session with reason notlive,
 * hides the loading bar and shows the thumbnail.
 */
package app.ui.handlers;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;

import app.core2.CameraDevice;

public final class NotLiveStateUpdater implements Runnable {
    public final ActivityCoverFlowStream stream;

    public NotLiveStateUpdater(ActivityCoverFlowStream activityCoverFlowStream){
        stream = activityCoverFlowStream;
    }

    @Override
    public final void run() {
        if(stream.perfTimer != null)
            stream.perfTimer.mark(CameraDevice.describeStatus(BaseActivity.selectedDevice.statusCode));
        stream.stopSession("notlive");
        stream.loadingBar.setVisibility(View.GONE);
        stream.thumbnailView.setVisibility(View.VISIBLE);
    }
}
