/*
 * Option-list row for the device's NVR mode. Picking option i changes the selected device's mode
 * to pendingArgs[i] at once. The new mode then goes in a form-encoded PUT to the device's simple
 * config endpoint. TriggerTypeSaveTask receives the response together with the mode from before
 * the change.
 */
package settings.items;

import android.widget.CheckBox;

import app.core.ConverterUtils;

import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.R;

import java.util.HashMap;

import app.pelvilor.util.PelvilorUtils;

import app.device.tasks.DownloadSuccessCallback;

import app.callbacks.CallbackRouter;

import triggers.TriggerTypeSaveTask;

import app.ui.handlers.BaseActivity;

import app.core2.AccountManager;
import app.core2.CameraDevice;

import account.Account;

import config.AppConfig;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.schedulers.Schedulers;

public final class NvrModeSetting extends MultiOptionSetting {
    public NvrModeSetting(ActivitySettingsNew activitySettingsNew) {
        super(activitySettingsNew);
    }

    @Override
    public final boolean onCheckChanged(CheckBox checkBox, int i) {
        BaseActivity baseActivity = this.activity;
        CameraDevice cameraDevice = BaseActivity.selectedDevice;
        // Read before setNvrMode so the earlier mode can be handed to the response handler.
        int nvrMode = cameraDevice.getNvrMode();
        // pendingArgs[i] must be an Integer; the local device changes before the server has
        // answered.
        cameraDevice.setNvrMode(((Integer) ActivitySettingsNew.pendingArgs[i]).intValue());
        AccountManager accountManager = AccountManager.instance;
        // Reads the mode back from the device; e.g. mode 2 gives the body nvrmode=2 and a
        // Content-Length of 9.
        String body = String.format("%s=%s", new Object[]{"nvrmode", Integer.toString(cameraDevice.getNvrMode())});
        String configKey = "nvrmode";
        // Unlike the other settings, this goes to
        // <authenticatorUrl>/simple/<nodeId>/<group>/config/nvrmode.
        String url = String.format("%s/simple/%s/%s/config/%s", new Object[]{accountManager.authenticatorUrl, cameraDevice.getNodeId(), cameraDevice.group, configKey});
        HashMap hashMap = new HashMap();
        hashMap.put("Content-Type", "application/x-www-form-urlencoded");
        hashMap.put("Content-Length", Integer.toString(body.getBytes().length));
        StringBuilder sb = new StringBuilder();
        sb.append("PelvilorToken ");
        sb.append(accountManager.authToken);
        hashMap.put("Authorization", sb.toString());
        // Only this request carries an api-version header.
        hashMap.put("api-version", "2.0.0");
        Single task = ConverterUtils.request("PUT", url, body, hashMap, null);
        DownloadSuccessCallback mapper = new DownloadSuccessCallback(20, this);
        // Runs on the io scheduler, with the response handled on the main thread.
        Single request = task.doOnSubscribe(mapper).doAfterTerminate(new CallbackRouter(15, this)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        Consumer<Throwable> errorHandler = Functions.ON_ERROR_MISSING;
        // the earlier mode is handed on so it can be restored
        ConsumerSingleObserver requestSubscription = new ConsumerSingleObserver(new TriggerTypeSaveTask(this, cameraDevice, nvrMode, 2), errorHandler);
        request.subscribe(requestSubscription);
        baseActivity.disposables.add(requestSubscription);
        // Returns the check state at once, not the outcome of the request.
        return checkBox.isChecked();
    }

    @Override
    public final ActivitySettingsNew.SettingItem buildSetting() {
        ActivitySettingsNew activitySettingsNew = this.activity;
        String translatedString = PelvilorUtils.getTranslatedString(activitySettingsNew, R.string.video_quality);
        int i = this.selectedIndex;
        String[] labels = ActivitySettingsNew.backendLabels;
        Object[] values = ActivitySettingsNew.backendValues;
        // Titled from the video_quality string and keyed NVRMode, with help text from the current
        // account's quality info.
        return activitySettingsNew.new SettingItem(translatedString, i, "NVRMode", labels, values, 6, ((Account) AppConfig.getAccount()).getQualityInfo());
    }

    @Override
    public final MultiOptionSetting createOption(ActivitySettingsNew activitySettingsNew) {
        return new NvrModeSetting(activitySettingsNew);
    }
}
