/*
 * Handles the header's right button on step two of adding cameras, and the result of a message
 * dialog. A tap first looks for a reason to wait, taking the first that applies in this order:
 * presenter stopped, no cameras, a camera still waiting or authenticating, pending serial checks,
 * or the test filter. A wait shows a please-wait prompt, later with camera names, and from the
 * sixth wait a message dialog. Otherwise the selection is checked against the camera limit and the
 * presenter's current device before saving.
 */
package app.discovery;

import app.camera3.CameraDevice;
import app.core.ConverterUtils;
import app.core2.AnalyticsLogger;
import app.dialog2.MessageDialogFragment;
import app.header.HeaderBar;
import app.pelvilor.util.PelvilorUtils;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.mvp.DeviceListContract;


import app.util.TimeUtils;

import java.util.Iterator;

public final class AddStepTwoListener implements HeaderBar.RightListener, MessageDialogFragment.DialogResultListener {
    /**
     * Holds the DiscoveryFragment; its presenter field is cast to DeviceAuthPresenter and its
     * callbacks to DeviceListContract.
     */
    public final DiscoveryFragment presenter;

    public AddStepTwoListener(DiscoveryFragment parent) {
        this.presenter = parent;
    }

    @Override
    public final void onRightClick() {
        AnalyticsLogger.logButtonClick("add_ca_step2_next_b");
        DeviceAuthPresenter p = (DeviceAuthPresenter) this.presenter.presenter;
        // A set conflictFlag skips every wait check and goes straight to saving; it is cleared
        // below so the next tap checks again.
        if (!p.conflictFlag) {
            String message = "";
            String string;
            boolean mustWait;
            if (p.isStopped) {
                string = "initialisation";
                mustWait = true;
            } else {
                mustWait = false;
                string = "";
            }
            // Each later check runs only while no reason is set, so the first matching reason
            // wins.
            if (string.contentEquals("") && ((DeviceAuthView) p.view).getCameras().size() == 0) {
                string = "show_devices";
                mustWait = true;
            }
            String details;
            if (string.contentEquals("")) {
                // a camera still waiting for a reply or authenticating blocks the next step
                boolean allResponded = true;
                for (CameraDevice cam : ((DeviceAuthView) p.view).getCameras()) {
                    if (PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.na_waiting_for_response).equals(cam.getInstallStatus())
                            || PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.na_authenticating).equals(cam.getInstallStatus())) {
                        allResponded = false;
                        break;
                    }
                }
                if (!allResponded) {
                    string = "authentication";
                    mustWait = true;
                }
                details = "";
                // details gathers the display names of the cameras that blocked, for use in the
                // prompt.
                for (CameraDevice cam : ((DeviceAuthView) p.view).getCameras()) {
                    if (!PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.na_waiting_for_response).equals(cam.getInstallStatus())
                            && !PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.na_authenticating).equals(cam.getInstallStatus())) {
                        continue;
                    }
                    details = ConverterUtils.appendTwoStrings(new StringBuilder(details), cam.displayName, "\n");
                }
            } else {
                details = "";
            }
            if (string.contentEquals("") && (p.serialSync.pending.size() > 0)) {
                string = "pending_checks";
                mustWait = true;
            }
            if (string.contentEquals("")) {
                // The "test" reason applies only when the adapter's filter is "testpleasewait";
                // details is then replaced by the names of cameras with installRequested set.
                if (p.view.getCameraAdapter().filter.contentEquals("testpleasewait")) {
                    string = "test";
                    mustWait = true;
                }
                details = "";
                for (CameraDevice cam : ((DeviceAuthView) p.view).getCameras()) {
                    if (cam.installRequested) {
                        details = ConverterUtils.appendTwoStrings(new StringBuilder(details), cam.displayName, "\n");
                    }
                }
            }
            if (!details.contentEquals("")) {
                details = "\n\n" + PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.devices) + "\n\n" + details;
            }
            if (mustWait) {
                AnalyticsLogger.logPopupView("add_ca_step2_please_wait_p");
                p.getAnalytics().logEvent("please_wait_".concat(string));
                // retryCount2 lives on the presenter and grows on each waiting tap without being
                // reset here: taps one to three show the prompt without names, taps four and five
                // add the names, and from tap six the message dialog is shown instead.
                int attempts = p.retryCount2 + 1;
                p.retryCount2 = attempts;
                // the device list is only shown after a few attempts
                if (attempts > 3) {
                    message = details;
                }
                if (attempts <= 5) {
                    p.view.showPleaseWait(string, message);
                    return;
                }
                AnalyticsLogger.logPopupView("add_ca_step2_please_wait_dont_show_again_p");
                p.view.showMessageDialog(string);
                return;
            }
        }
        p.conflictFlag = false;
        // With no cameras in the adapter the selection is saved without the limit or selection
        // checks.
        if (p.view.getCameraAdapter().getItemCount() > 0) {
            int count = p.view.getCameraAdapter().countFiltered();
            int maxCameras = DeviceAuthPresenter.maxConcurrentAuths;
            // A non-positive maxConcurrentAuths disables the limit; with a limit of 4, five
            // filtered cameras lead to showCameraLimitReached.
            if (count <= maxCameras || maxCameras <= 0) {
                boolean foundSelection = false;
                Iterator items = p.view.getCameraAdapter().items.iterator();
                while (items.hasNext()) {
                    CameraDevice dev = (CameraDevice) items.next();
                    // Saving is blocked if any item is the same cloud device as the presenter's
                    // current device but is not marked for install.
                    boolean sameDevice = dev.isSameCloudDevice(p.getDevice());
                    if (!dev.installRequested && sameDevice) {
                        foundSelection = true;
                        break;
                    }
                }
                if (foundSelection) {
                    p.view.showCameraSelectionError();
                    return;
                }
                p.view.saveSelectedCameras();
                return;
            }
            p.view.showCameraLimitReached();
        } else {
            p.view.saveSelectedCameras();
        }
    }

    @Override
    public final void onResult(int result, MessageDialogFragment diag) {
        // Only result 0 reloads the list; the dialog is dismissed for every result.
        if (result == 0) {
            ((DeviceListContract) this.presenter.callbacks).reload();
        }
        diag.dismiss();
    }
}
