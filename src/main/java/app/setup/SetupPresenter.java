/*
 * Turns setup responses into status and progress updates for a SetupView and logs failures.
 * requestSetup shows a credentials message for 401, 403 and 405. Other failures increment
 * failCount, are queued as recorder_setup_failed events, and either call retry or show the final
 * failure. All view updates go through setStatus and setProgress, which do nothing while view is
 * null.
 */
package app.setup;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.camera3.CameraDevice;
import app.devicesetup.HttpClient;
import app.live.MetadataQueue;

import app.pelvilor.util.PelvilorUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SetupPresenter {

    public SetupView view;

    public final CameraDevice camera;
    public RequestRunner device;

    public interface ProgressListener {
    }
    public interface StatusListener {
    }

    public int failCount;
    public final ArrayList channelIds = new ArrayList();
    public final HashMap<String, CameraDevice> channels = new HashMap<String, CameraDevice>();

    public SetupPresenter(CameraDevice config) {
        this.camera = config;
    }

    /**
     * Sets the status, then passes -1.1F as progress.
     */
    public final void showMessage(String message) {
        setStatus(message);
        setProgress(-1.1F);
    }

    public final void requestSetup(String result) {
        // Stays 0 if parsing throws, so an unparsable response takes the failure path.
        int status = 0;
        try {
            status = HttpClient.parseResponse(result).statusCode;
        } catch (Exception e) {
            String temp = e.toString();
        }
        // Credential rejections are not counted in failCount and are not logged.
        if (status == 401 ||
                status == 403 ||
                status == 405) {
            showMessage(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.incorrect_username_password));
            return;
        }
        setStatus(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.setup_failed));
        failCount++;
        // For example, a third failure with result "timeout" is logged as "[IPC][3] timeout".
        result = String.format("[IPC][%s] %s", failCount, result);
        JSONObject data = new JSONObject();
        try {
            data.put("error", result);
        } catch (JSONException e) {
            String temp = e.toString();
        }
        MetadataQueue.instance.addEvent(MetadataQueue.EventBuilder.makeValueEvent("recorder_setup_failed", data), true);
        // Failures one to five call retry; the sixth and later show setup_failed. failCount is
        // never reset here.
        if (failCount <= 5) {
            retry();
        } else {
            showSetupFailed();
        }
    }

    public void retry() {
        throw null;
    }

    public final void showSetupFailed() {
        setStatus(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.setup_failed));
        setProgress(-1.0F);
    }

    public final void setProgress(float value) {
        if (view != null) {
            view.setProgress(value);
        }
    }

    public final void setStatus(String text) {
        if (view != null) {
            view.setStatus(text);
        }
    }

}
