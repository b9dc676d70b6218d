/*
 * Loads the selected device's last still image into the given image view through the shared image
 * loader.
 */
package app.ui.handlers;

import android.widget.ImageView;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;

import app.core2.AccountManager;
import app.core2.ImageLoaderHelper;

public final class StillImageLoader implements Runnable {
    public final ImageView imageView;
    public final ActivityCoverFlowStream stream;

    public StillImageLoader(ActivityCoverFlowStream activityCoverFlowStream, ImageView imageView) {
        this.stream = activityCoverFlowStream;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        ActivityCoverFlowStream activityCoverFlowStream = this.stream;
        activityCoverFlowStream.getClass();
        // Nothing is loaded when the device has no still name, and the view keeps whatever it
        // showed.
        if (BaseActivity.selectedDevice.lastStill == null || BaseActivity.selectedDevice.lastStill.isEmpty()) {
            return;
        }
        AccountManager accountManager = AccountManager.instance;
        // With an invalid token the request is skipped as well.
        if (accountManager.isTokenValid()) {
            activityCoverFlowStream.getClass();
            String host = BaseActivity.selectedDevice.host;
            activityCoverFlowStream.getClass();
            String deviceId = BaseActivity.selectedDevice.deviceId;
            activityCoverFlowStream.getClass();
            // The URL is host/getstill/deviceId/lastStill/authToken; for example, host h, device
            // d, still s and token t give h/getstill/d/s/t. The token travels in the path.
            String url = host + "/getstill/" + deviceId + "/" + BaseActivity.selectedDevice.lastStill + "/" + accountManager.authToken;
            ImageLoaderHelper.getImageLoader().displayImage(url, this.imageView);
        }
    }
}
