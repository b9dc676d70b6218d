/*
 * Settings row for the analytics switch. Toggling it sends a PUT with a JSON enabled flag to the
 * camera's analytics config endpoint and leaves the response to AnalyticsConfigCallback, which
 * updates the camera's local config.
 */
package settings.items;

import app.core.ConverterUtils;

import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.R;

import java.util.HashMap;

import app.pelvilor.util.PelvilorUtils;

import app.device.tasks.DownloadSuccessCallback;
import app.device.tasks.SwitchCallback;

import app.ui.handlers.BaseActivity;

import app.core2.AccountManager;
import app.core2.CameraDevice;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.schedulers.Schedulers;

public final class AnalyticsSetting extends BaseSetting {
    public AnalyticsSetting(ActivitySettingsNew activitySettingsNew) {
        super(activitySettingsNew);
    }

    @Override
    public final boolean onToggle(boolean enabled) {
        CameraDevice cameraDevice = BaseActivity.selectedDevice;
        AccountManager accountManager = AccountManager.instance;
        // Builds <authenticatorUrl>/camera/<nodeId>/<group>/config/analytics from the device
        // selected at toggle time.
        String format = String.format("%s/camera/%s/%s/config/analytics", new Object[]{accountManager.authenticatorUrl, cameraDevice.getNodeId(), cameraDevice.group});
        HashMap hashMap = new HashMap();
        hashMap.put("Content-Type", "application/json");
        String body = "{\"enabled\": false}";
        if (enabled) {
            body = "{\"enabled\": true}";
        }
        // Byte length of the chosen body: 17 for true, 18 for false.
        hashMap.put("Content-Length", Integer.toString(body.getBytes().length));
        StringBuilder sb = new StringBuilder();
        sb.append("PelvilorToken ");
        sb.append(accountManager.authToken);
        hashMap.put("Authorization", sb.toString());
        Single task = ConverterUtils.request("PUT", format, body, hashMap, null);
        SwitchCallback mapper = new SwitchCallback(17, this);
        // The request runs on the io scheduler and the callback runs on the main thread, where it
        // can show and dismiss dialogs.
        Single request = task.doOnSubscribe(mapper).doAfterTerminate(new DownloadSuccessCallback(19, this)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        // ON_ERROR_MISSING sends transport errors to RxJava's global error handler, so only
        // responses reach the callback.
        Consumer<Throwable> errorHandler = Functions.ON_ERROR_MISSING;
        ConsumerSingleObserver requestSubscription = new ConsumerSingleObserver(new AnalyticsConfigCallback(this, cameraDevice, enabled), errorHandler);
        request.subscribe(requestSubscription);
        // Kept in the activity's disposables together with the other settings' requests.
        this.activity.disposables.add(requestSubscription);
        // Returns true at once, before any response arrives.
        return true;
    }

    @Override
    public final ActivitySettingsNew.SettingItem buildSetting() {
        ActivitySettingsNew activitySettingsNew = this.activity;
        String translatedString = PelvilorUtils.getTranslatedString(activitySettingsNew, R.string.analytics);
        // The key matches the config key AnalyticsConfigCallback writes on success.
        return activitySettingsNew.new SettingItem(translatedString, 1, "analytics_enabled", (String[]) null, (Object[]) null, 0);
    }
}
