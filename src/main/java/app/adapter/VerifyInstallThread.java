/*
 * Makes one poll of the bootstrap status for the installer's adapter and picks the next step from
 * its health check. A tested check that is configured, authorised and reachable completes the
 * install: it waits for the cameras, refreshes account data and calls finishInstall. A tested
 * check that fails, or a missing health check, counts an attempt and then either polls again
 * through startVerification after a pause or, once the count passes 10, reports failure with a
 * message. An untested check polls again after 3 seconds without being counted.
 */
package app.adapter;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.List;

import app.camera3.CameraDevice;
import app.core2.AccountManager;
import app.core2.HttpUtil;
import app.pelvilor.util.PelvilorUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class VerifyInstallThread extends Thread {
    public VerifyInstallThread(AdapterInstaller installer) {
        this.installer = installer;
    }

    public final AdapterInstaller installer;

    @Override
    public final void run() {
        HttpUtil.Response r = HttpUtil.execute(String.format(config.AppConfig.adapterLaunchHost + "/deviceBootstrap/%s/status",
                installer.device.bootstrapId), "GET", null, null, null);
        boolean hasHealthCheck = false;
        boolean done = false;
        // A non-success status skips parsing and is handled below as a missing health check.
        if (PelvilorUtils.isSuccessStatus(r.code)) {
            String.format("Response: %s, %s", r.code, r.body);
            JSONObject json = null;
            try {
                json = new JSONObject(r.body);
                if (json.has("health_check")) {
                    json = json.getJSONObject("health_check");
                    hasHealthCheck = true;
                    done = json.optBoolean("tested");
                    boolean configured = json.optBoolean("configured");
                    boolean authorised = json.optBoolean("authorised");
                    boolean reachable = json.optBoolean("reachable");
                    // The whole health_check object is queued as an event before any decision, so
                    // every poll that finds one is recorded.
                    installer.logger.getEventQueue().addEvent(installer.logger.getEventQueue().eventBuilder.makeValueEvent("cloud_adapter_health_check", json), true);
                    // Attempts are counted here only when the check has been run.
                    if (done) {
                        installer.verifyAttempts++;
                        if (configured && authorised) {
                            // Configured and authorised but unreachable polls again after 10
                            // seconds, until verifyAttempts exceeds 10, e.g. on the 11th counted
                            // poll.
                            if (!reachable) {
                                if (installer.verifyAttempts > 10) {
                                    String message = String.format(PelvilorApplication.appContext.getString(R.string.xvr_finished_installing_cannot_connect), PelvilorUtils.getAppLabel(), installer.device.hostAddress);
                                    installer.reportFailure();
                                    installer.setProgress(-1, message);
                                } else {
                                    try { sleep(10000); } catch (InterruptedException ignored) {}
                                    AdapterInstaller.startVerification(installer);
                                }
                            } else {
                                installer.logger.logEvent("verify_install_success");

                                List<CameraDevice> channels = new ArrayList<>();
                                // Passing an empty list means waitForCameras always takes its
                                // shorter wait, about 30 seconds.
                                installer.waitForCameras(channels);
                                AccountManager manager = AccountManager.instance;
                                manager.login();
                                manager.refreshVisibleCameras();
                                manager.refreshCameraInfo();
                                manager.refreshStatus();
                                // Completion is reported with freshly collected channel copies,
                                // not with the list passed to waitForCameras.
                                installer.finishInstall(installer.collectChannels());
                            }
                        } else {
                            // Not configured or not authorised follows the same retry limit and
                            // pause, with a different failure message.
                            if (installer.verifyAttempts > 10) {
                                String message = String.format(PelvilorApplication.appContext.getString(R.string.not_configured_properly), installer.device.hostAddress);
                                installer.reportFailure();
                                installer.setProgress(-1, message);
                            } else {
                                try { sleep(10000); } catch (InterruptedException ignored) {}
                                AdapterInstaller.startVerification(installer);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.toString();
            }
        }
        // Reached on a non-success status, a body without health_check, or a parse failure before
        // the flag was set; further polls here come after 6 seconds.
        if (!hasHealthCheck) {
            installer.verifyAttempts++;
            if (installer.verifyAttempts > 10) {
                String message = String.format(PelvilorApplication.appContext.getString(R.string.xvr_finished_installing_cannot_connect), PelvilorUtils.getAppLabel(), installer.device.hostAddress);
                installer.reportFailure();
                installer.setProgress(-1, message);
                installer.logger.logEvent("verify_install_failed");
            } else {
                try { sleep(6000); } catch (InterruptedException ignored) {}
                AdapterInstaller.startVerification(installer);
            }
        } else if (!done) {
            // Health check not run yet: poll again
            try { sleep(3000); } catch (InterruptedException ignored) {}
            AdapterInstaller.startVerification(installer);
        }
    }
}
