/*
 * Handles the live-quality PATCH response. On failure it restores the stored LiveVideoQuality flag
 * and flushes the activity's pending changes; on success it asks for a config refresh and closes
 * the dialog.
 */
package settings.items;

import app.core.ConverterUtils;

import app.pelvilor.util.PelvilorUtils;

import app.core2.AccountManager;
import app.core2.CameraDevice;
import app.core2.HttpUtil;
import app.core2.SettingsSync;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public final class LiveQualityCallback implements Consumer {
    public final LiveQualitySetting owner;
    public final CameraDevice device;
    /**
     * Holds the flag value from before the change, because LiveQualitySetting passes its
     * previousValue here.
     */
    public final boolean enabled;

    public LiveQualityCallback(LiveQualitySetting liveQualitySetting, CameraDevice camera, boolean enabled) {
        this.owner = liveQualitySetting;
        this.device = camera;
        this.enabled = enabled;
    }

    @Override
    public final void accept(Object obj) {
        HttpUtil.Response response = (HttpUtil.Response) obj;
        if (!PelvilorUtils.isSuccessStatus(response.code)) {
            // the request failed, so the earlier value is stored again
            SettingsSync.prefsFor(this.device).edit().putBoolean("LiveVideoQuality", this.enabled).commit();
            this.owner.activity.flushPendingChanges();
            return;
        }
        AccountManager accountManager = AccountManager.instance;
        // Fire-and-forget refresh on the io scheduler; the dialog is dismissed without waiting for
        // it.
        ConverterUtils.request("GET", this.device.host + "/sendcameratask?action=getconfig&uid=" + this.device.deviceId + "&token=" + AccountManager.instance.authToken, null, null, null)
                .subscribeOn(Schedulers.io()).subscribe();
        this.owner.activity.dismissDialog();
    }
}
