package app.devicesetup;

import app.camera3.CameraDevice;
import app.ui.handlers.BaseActivity;
import app.pelvilor.util.PelvilorUtils;

import com.pelvilor.manythingviewer.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Reads the camera's device info, compares its firmware version with the
 * latest known firmware and decides how setup continues:
 *
 * <ul>
 *   <li>Restart pending and firmware up to date → configure the user account</li>
 *   <li>Firmware below 5.4.0 on an unlocked camera → report firmware too old</li>
 *   <li>Firmware within the model's version cap → install the rescue app, or
 *       list the installed apps to stop them</li>
 *   <li>Firmware above the cap → report firmware too new</li>
 * </ul>
 */
public final class FirmwareCheckCallback implements ResponseHandler {

    public final CameraSetupTask controller;

    public FirmwareCheckCallback(CameraSetupTask controller) {
        this.controller = controller;
    }

    @Override
    public final void onResponse(String responseString) {
        if (CameraSetupTask.isOkResponse(controller, responseString)) {
            HttpClient.HttpResponse httpResponse = HttpClient.parseResponse(responseString);
            boolean firmwareUpToDate;
            boolean isAtLeastMinimumAllowedVersion;
            boolean isLowerThanFirmwareVersionCap;
            String newFirmwareVersionSimple;

            try {
                JSONObject json = XML.toJSONObject(httpResponse.body);
                JSONObject deviceInfo = json.getJSONObject("DeviceInfo");
                CameraDevice camera = controller.device;

                if (deviceInfo.has("firmwareVersion")) {
                    String releaseDate;
                    String currentFirmwareVersion = deviceInfo.getString("firmwareVersion");
                    // The raw firmware version is kept in vendorCode, and the too-new message
                    // shows it from there.
                    camera.vendorCode = currentFirmwareVersion;
                    String newFirmwareVersion = camera.newFirmwareVersion;

                    // Keeps digits only, so a missing release date becomes an empty string.
                    releaseDate = PelvilorUtils.retainCharsIn(deviceInfo.optString("firmwareReleasedDate"), "1234567890");

                    // the latest firmware is named <version>_<release date>
                    String[] newFirmwareParts = newFirmwareVersion.split("_");
                    int currentReleaseDate;
                    int newReleaseDate;
                    // This branch needs a release date with digits and the latest firmware
                    // having a date part, e.g. "5.5.0_200101" gives newReleaseDate 200101.
                    if (!releaseDate.isEmpty() && newFirmwareParts.length > 1) {
                        currentReleaseDate = Integer.parseInt(releaseDate);
                        newReleaseDate = Integer.parseInt(newFirmwareParts[1]);
                    } else {
                        currentReleaseDate = 0;
                        newReleaseDate = 0;
                    }

                    String[] versionParts = newFirmwareVersion.split("_");
                    String newFirmwareVersionBase = versionParts.length > 1 ? versionParts[0] : newFirmwareVersion;

                    // Strips everything but digits and dots, e.g. "V5.5.0 build" becomes "5.5.0".
                    String currentFirmwareVersionSimple = PelvilorUtils.retainCharsIn(currentFirmwareVersion, "1234567890.");
                    newFirmwareVersionSimple = PelvilorUtils.retainCharsIn(newFirmwareVersionBase, "1234567890.");

                    isAtLeastMinimumAllowedVersion = PelvilorUtils.isVersionNewerThan(currentFirmwareVersionSimple, "5.4.0");

                    // Passes the model code as the first version and the current firmware as the
                    // second, with both dates 0.
                    isLowerThanFirmwareVersionCap = CameraSetupTask.isVersionAtLeast(0, 0, camera.modelCode, currentFirmwareVersionSimple);

                    // Only true while a restart is pending; otherwise the checks below always run.
                    firmwareUpToDate = controller.restartPending
                            && CameraSetupTask.isVersionAtLeast(currentReleaseDate, newReleaseDate, currentFirmwareVersionSimple, newFirmwareVersionSimple);
                } else {
                    // With no version the camera counts as below the minimum but within the cap,
                    // so an unlocked camera is reported too old with a null version.
                    newFirmwareVersionSimple = null;
                    firmwareUpToDate = false;
                    isAtLeastMinimumAllowedVersion = false;
                    isLowerThanFirmwareVersionCap = true;
                }

                // The checks run in this order and the first match returns.
                if (firmwareUpToDate) {
                    CameraSetupTask.restartOrDownloadApp(controller);
                    return;
                }

                if (!isAtLeastMinimumAllowedVersion && !camera.locked) {
                    CameraSetupTask.showFirmwareTooOld(controller, newFirmwareVersionSimple);
                    return;
                }

                BaseActivity activity = controller.context;
                if (isLowerThanFirmwareVersionCap) {
                    // The rescue app is installed only while a restart is pending and installing
                    // it is not disabled.
                    if (!controller.rescueInstallDisabled && controller.restartPending) {
                        CameraSetupTask.downloadRescueApp(controller);
                        return;
                    }

                    controller.setProgress(31, PelvilorUtils.getTranslatedString(activity, R.string.stopping_existing_app));

                    // AppListCallback stops the running apps and then starts the firmware update.
                    controller.httpClient.sendRequest("GET", "/ISAPI/OpenPlatform/App", null, null, new AppListCallback(controller));
                    return;
                }

                String message = String.format(PelvilorUtils.getTranslatedString(activity, R.string.firmware_version_too_new), camera.modelName, camera.vendorCode, PelvilorUtils.getAppLabel());
                controller.handleError(message, true);
            } catch (JSONException exception) {
                controller.handleError(exception.toString(), false);
            }
        } else {
            controller.handleError(responseString, false);
        }
    }
}
