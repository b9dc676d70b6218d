/*
 * Option-list row for live video quality, backed by the per-device LiveVideoQuality preference. A
 * choice first writes the new flag, then sends it as mainstream_live in a PATCH to the camera's
 * config. The earlier flag goes to LiveQualityCallback, which writes it back if the server
 * refuses.
 */
package settings.items;

import app.core.ConverterUtils;

import android.widget.CheckBox;

import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.pelvilor.util.PelvilorUtils;

import app.device.tasks.SwitchTask;

import app.dispatch.CallbackAdapter;

import app.ui.handlers.BaseActivity;

import app.core2.AccountManager;
import app.core2.CameraDevice;
import app.core2.SettingsSync;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.schedulers.Schedulers;

public final class LiveQualitySetting extends MultiOptionSetting {
    public LiveQualitySetting(ActivitySettingsNew activitySettingsNew) {
        super(activitySettingsNew);
    }

    @Override
    public final boolean onCheckChanged(CheckBox checkBox, int i) {
        try {
            return applyLiveQuality(checkBox, i);
        } catch (JSONException e) {
            // A JSONException while building the payload reports the box as not checked, though
            // the preference may already hold the new value.
            return false;
        }
    }

    @Override
    public final ActivitySettingsNew.SettingItem buildSetting() {
        ActivitySettingsNew activitySettingsNew = this.activity;
        String translatedString = PelvilorUtils.getTranslatedString(activitySettingsNew, R.string.live_quality);
        // buildSetting runs from the BaseSetting constructor, before MultiOptionSetting assigns
        // selectedIndex, so i is still 0 here.
        int i = this.selectedIndex;
        String[] labels = ActivitySettingsNew.backendExtraLabels;
        Object[] values = ActivitySettingsNew.backendExtraValues;
        // Type 6 row whose help text is read through the application context.
        return activitySettingsNew.new SettingItem(translatedString, i, "LiveVideoQuality", labels, values, 6, PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.live_quality_info));
    }

    @Override
    public final MultiOptionSetting createOption(ActivitySettingsNew activitySettingsNew) {
        return new LiveQualitySetting(activitySettingsNew);
    }

    public final boolean applyLiveQuality(CheckBox checkBox, int i) throws JSONException {
        CameraDevice cameraDevice = BaseActivity.selectedDevice;
        // Read before the write below so that a failed request can restore it.
        boolean previousValue = SettingsSync.prefsFor(cameraDevice).getBoolean("LiveVideoQuality", false);
        boolean enabled = false;
        // Only index 1 turns the flag on; any other index stores false.
        if (i == 1) {
            enabled = true;
        }
        // commit writes synchronously, so the payload below reads back the value just stored.
        SettingsSync.prefsFor(cameraDevice).edit().putBoolean("LiveVideoQuality", enabled).commit();
        AccountManager accountManager = AccountManager.instance;
        CameraDevice targetCamera = BaseActivity.selectedDevice;
        JSONObject payload = new JSONObject();
        // e.g. i = 1 gives {"mainstream_live":"1"}; the value goes out as a string, not a number.
        payload.put("mainstream_live", Integer.toString(SettingsSync.prefsFor(cameraDevice).getBoolean("LiveVideoQuality", false) ? 1 : 0));
        String configKey = "mainstream_live";
        String format = String.format("%s/camera/%s/%s/config/", new Object[]{accountManager.authenticatorUrl, targetCamera.getNodeId(), targetCamera.group, configKey});
        HashMap hashMap = new HashMap();
        hashMap.put("Content-Type", "application/json");
        hashMap.put("Content-Length", Integer.toString(payload.toString().getBytes().length));
        StringBuilder sb = new StringBuilder();
        sb.append("PelvilorToken ");
        sb.append(accountManager.authToken);
        hashMap.put("Authorization", sb.toString());
        Single task = ConverterUtils.request("PATCH", format, payload.toString(), hashMap, null);
        SwitchTask mapper = new SwitchTask(16, this);
        // The request runs on the io scheduler and its callback on the main thread.
        Single request = task.doOnSubscribe(mapper).doAfterTerminate(new CallbackAdapter(17, this)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        Consumer<Throwable> errorHandler = Functions.ON_ERROR_MISSING;
        ConsumerSingleObserver requestSubscription = new ConsumerSingleObserver(new LiveQualityCallback(this, cameraDevice, previousValue), errorHandler);
        request.subscribe(requestSubscription);
        this.activity.disposables.add(requestSubscription);
        // The check state is returned at once; the server's answer arrives later through the
        // callback.
        return checkBox.isChecked();
    }
}
