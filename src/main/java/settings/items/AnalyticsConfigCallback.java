/*
 * Handles the response of the analytics toggle request. On success it records the new flag in the
 * camera's config JSON, asks for a config refresh in the background and closes the activity's
 * dialog; on failure it reacts only to 403.
 */
package settings.items;

import app.core.ConverterUtils;

import com.pelvilor.manythingviewer.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.pelvilor.util.PelvilorUtils;

import app.core2.AccountManager;
import app.core2.CameraDevice;
import app.core2.HttpUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public final class AnalyticsConfigCallback implements Consumer {
    public final AnalyticsSetting owner;
    public final CameraDevice device;
    public final boolean enabled;

    public AnalyticsConfigCallback(AnalyticsSetting analyticsSetting, CameraDevice camera, boolean enabled) {
        this.owner = analyticsSetting;
        this.device = camera;
        this.enabled = enabled;
    }

    @Override
    public final void accept(Object obj) throws JSONException {
        HttpUtil.Response response = (HttpUtil.Response) obj;
        // Failures other than 403 return without changing the config or dismissing the dialog.
        if (!PelvilorUtils.isSuccessStatus(response.code)) {
            if (response.code == 403) {
                // A 403 is shown as an error dialog of kind 10 built from two translated strings,
                // and the stored flag keeps its old value.
                this.owner.activity.showErrorDialog(10, PelvilorUtils.getTranslatedString(this.owner.activity, R.string.analytics_not_available), PelvilorUtils.getTranslatedString(this.owner.activity, R.string.please_upgrade_your_plan));
                return;
            }
            return;
        }
        CameraDevice camera = this.device;
        JSONObject config = camera.config;
        // Stored as 1 or 0 under the same key the settings row uses; the JSONObject is changed in
        // place.
        config.put("analytics_enabled", this.enabled ? 1 : 0);
        camera.config = config;
        AccountManager accountManager = AccountManager.instance;
        // asks the camera to reload its configuration
        ConverterUtils.request("GET", this.device.host + "/sendcameratask?action=getconfig&uid=" + this.device.deviceId + "&token=" + AccountManager.instance.authToken, null, null, null)
                .subscribeOn(Schedulers.io()).subscribe();
        this.owner.activity.dismissDialog();
    }
}
