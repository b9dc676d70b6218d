/*
 * Polls the device after a reboot until it reports activation or has gone unseen for three
 * minutes, then resumes the installer at checkCapabilities. An OK reply with Activated false, or a
 * body that cannot be parsed, ends the wait through requestSetup. A failed reply only means no
 * status yet, so the offline test decides whether to poll again through waitForRestart after five
 * seconds.
 */
package app.devicesetup;

import com.pelvilor.manythingviewer.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import static app.pelvilor.util.PelvilorUtils.getTranslatedString;
import static com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication.appContext;

public final class RebootWaitHandler implements ResponseHandler {
    public final HikvisionInstaller owner;

    public RebootWaitHandler(HikvisionInstaller owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String response) {
        boolean activated = false;
        if (HikvisionInstaller.isOkResponse(response)) {
            HttpClient.HttpResponse result = HttpClient.parseResponse(response);
            try {
                JSONObject json = XML.toJSONObject(result.body);
                JSONObject status = json.getJSONObject("ActivateStatus");
                activated = status.getBoolean("Activated");
                if (!activated) {
                    owner.requestSetup("Not activated after camera reboot.");
                    return;
                }
            } catch (JSONException e) {
                owner.requestSetup(e.toString());
                return;
            }
        }

        // after 3 mins, carry on even without an activation status
        boolean offline = (System.currentTimeMillis() / 1000) - owner.camera.lastSeen >= 180;

        // lastSeen is compared in seconds. Seen 200 s ago, the device counts as offline and setup
        // carries on; seen 60 s ago, another poll is scheduled.
        if (activated || offline) {
            owner.camera.ignoreErrors = false;
            owner.setStatus(getTranslatedString(appContext, R.string.initialising));
            try {
                // Holds this thread for 80 seconds before the capability check runs.
                Thread.sleep(80000);
            } catch (InterruptedException e1) {
            }
            HikvisionInstaller.checkCapabilities(owner);
        } else {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
            }
            HikvisionInstaller.waitForRestart(owner);
        }

    }
}
