/*
 * Ends a camera scan whose timeout is still pending. It reports the timeout with the scanner's
 * devices, clears the flag and stops the scanner. It then replaces the open dialog with a
 * no-cameras-found message.
 */
package app.ui.handlers;

import com.pelvilor.manythingviewer.Activities.ActivityIPCameraDiscovery;
import com.pelvilor.manythingviewer.R;

import app.pelvilor.util.PelvilorUtils;

public final class NoCamerasFoundTask implements Runnable {
    public final ActivityIPCameraDiscovery discovery;

    public NoCamerasFoundTask(ActivityIPCameraDiscovery activityIPCameraDiscovery){
        discovery = activityIPCameraDiscovery;
    }

    @Override
    public final void run() {
        ActivityIPCameraDiscovery cameraDiscovery = discovery;
        // The flag is cleared below, so a second run does nothing.
        if(cameraDiscovery.scanTimeoutPending){
            try{
                // A failing analytics report is swallowed, so the scanner still stops and the
                // dialog still shows.
                cameraDiscovery.discoveryAnalytics.reportTimeout(cameraDiscovery.discoveryScanner.getDevices());
            } catch (Exception e){
                e.toString();
            }
            cameraDiscovery.scanTimeoutPending = false;
            cameraDiscovery.discoveryScanner.stop();
            cameraDiscovery.dismissDialog();
            cameraDiscovery.showDialog(PelvilorUtils.getTranslatedString(cameraDiscovery,R.string.no_cameras_found), PelvilorUtils.getTranslatedString(cameraDiscovery,R.string.devices_found_none_supported), 0, new EmptyDialogListener());
        }
    }
}
