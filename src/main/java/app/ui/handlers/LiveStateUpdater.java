/*
 * Hides the loading bar on the live stream's owner screen and shows either still images or the
 * video session, as the showStills flag chooses. It sets the status text to the matching
 * translated label. It then logs a view_live analytics event for the selected camera.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.view.View;

import com.pelvilor.manythingviewer.Activities.LiveStreamRunnable;
import com.pelvilor.manythingviewer.R;

import app.core2.AnalyticsLogger;
import app.pelvilor.util.PelvilorUtils;

public final class LiveStateUpdater implements Runnable {
    public final LiveStreamRunnable liveStream;

    public LiveStateUpdater(LiveStreamRunnable liveStreamRunnable){
        liveStream = liveStreamRunnable;
    }

    @Override
    public final void run() {
        liveStream.owner.loadingBar.setVisibility(View.GONE);
        if(!liveStream.showStills){
            liveStream.owner.thumbnailView.setVisibility(View.GONE);
            // The session may be null; then only the thumbnail is hidden and nothing is shown in
            // its place.
            if(liveStream.owner.streamSession != null)
                liveStream.owner.streamSession.setVisibility(View.VISIBLE);
        } else {
            liveStream.owner.thumbnailView.setVisibility(View.VISIBLE);
        }
        final String streamTypeText;
        if(liveStream.showStills){
            streamTypeText = PelvilorUtils.getTranslatedString(liveStream.owner.getApplicationContext(), R.string.live_stills);
        } else {
            streamTypeText = PelvilorUtils.getTranslatedString(liveStream.owner.getApplicationContext(), R.string.live_video);
        }
        liveStream.owner.showStatus(streamTypeText);

        // The camera id comes from the static selected device, so that selection must still be set
        // when this runs.
        final String cameraId = BaseActivity.selectedDevice.deviceId;
        Bundle bundle = new Bundle();
        bundle.putString("content_type", "live");
        bundle.putString("item_id", cameraId);

        AnalyticsLogger.logEvent("view_live", bundle);
    }
}
