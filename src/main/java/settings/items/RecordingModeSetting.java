/*
 * Option-list row for recording mode, backed by the RecordOnMotionEnabled entry. On a choice it
 * reads the entry's current Boolean and maps it to a mode name. It PUTs that name as JSON to the
 * camera's recordingmode config and passes the same Boolean to LimitReachedHandler along with the
 * response.
 */
package settings.items;

import app.core.LimitReachedHandler;

import app.core.ConverterUtils;

import android.widget.CheckBox;

import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.pelvilor.util.PelvilorUtils;

import app.device.tasks.SwitchCallback;

import app.dispatch.CallbackAdapter;

import app.ui.handlers.BaseActivity;

import app.core2.AccountManager;
import app.core2.CameraDevice;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.schedulers.Schedulers;

public final class RecordingModeSetting extends MultiOptionSetting {
    public RecordingModeSetting(ActivitySettingsNew activitySettingsNew) {
        super(activitySettingsNew);
    }

    @Override
    public final boolean onCheckChanged(CheckBox checkBox, int i) {
        try {
            return applyRecordingMode(checkBox);
        } catch (JSONException e) {
            // A JSONException reports the box as not checked, and no request is sent.
            return false;
        }
    }

    @Override
    public final ActivitySettingsNew.SettingItem buildSetting() {
        ActivitySettingsNew activitySettingsNew = this.activity;
        String translatedString = PelvilorUtils.getTranslatedString(activitySettingsNew, R.string.recording_mode);
        // Read during the BaseSetting constructor, so this is 0, not MultiOptionSetting's 3.
        int i = this.selectedIndex;
        String[] labels = ActivitySettingsNew.recordModeLabels;
        Object[] values = ActivitySettingsNew.recordModeValues;
        // Type 6 row without help text, unlike the live-quality and NVR rows.
        ActivitySettingsNew.SettingItem entry = activitySettingsNew.new SettingItem(translatedString, i, "RecordOnMotionEnabled", labels, values, 6);
        // nothing stored yet: default to true
        if (entry.getCurrentValue() == null) {
            entry.setValue(Boolean.valueOf(true));
        }
        return entry;
    }

    @Override
    public final MultiOptionSetting createOption(ActivitySettingsNew activitySettingsNew) {
        return new RecordingModeSetting(activitySettingsNew);
    }

    public final boolean applyRecordingMode(CheckBox checkBox) throws JSONException {
        // The mode follows the entry's stored Boolean, not the index passed to onCheckChanged; the
        // cast needs a non-null Boolean, which buildSetting seeds.
        boolean continuous = ((Boolean) this.setting.getCurrentValue()).booleanValue();
        AccountManager accountManager = AccountManager.instance;
        BaseActivity baseActivity = this.activity;
        CameraDevice cameraDevice = BaseActivity.selectedDevice;
        JSONObject payload = new JSONObject();
        String configKey = "recordingmode";
        String mode;
        // true sends continuous and false sends rom, e.g. {"mode":"continuous"}.
        if (continuous) {
            mode = "continuous";
        } else {
            mode = "rom";
        }
        payload.put("mode", mode);
        // Targets <authenticatorUrl>/camera/<nodeId>/<group>/config/recordingmode.
        String format = String.format("%s/camera/%s/%s/config/%s", new Object[]{accountManager.authenticatorUrl, cameraDevice.getNodeId(), cameraDevice.group, configKey});
        HashMap hashMap = new HashMap();
        hashMap.put("Content-Type", "application/json");
        // Byte length of the JSON text that is also sent as the body: 14 for {"mode":"rom"}, 21
        // for continuous.
        hashMap.put("Content-Length", Integer.toString(payload.toString().getBytes().length));
        StringBuilder sb = new StringBuilder();
        sb.append("PelvilorToken ");
        sb.append(accountManager.authToken);
        hashMap.put("Authorization", sb.toString());
        Single task = ConverterUtils.request("PUT", format, payload.toString(), hashMap, null);
        CallbackAdapter mapper = new CallbackAdapter(18, this);
        // Runs on the io scheduler, with LimitReachedHandler called on the main thread.
        Single request = task.doOnSubscribe(mapper).doAfterTerminate(new SwitchCallback(18, this)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        Consumer<Throwable> errorHandler = Functions.ON_ERROR_MISSING;
        ConsumerSingleObserver requestSubscription = new ConsumerSingleObserver(new LimitReachedHandler(this, continuous), errorHandler);
        request.subscribe(requestSubscription);
        baseActivity.disposables.add(requestSubscription);
        // Returns the check state at once, not the outcome of the request.
        return checkBox.isChecked();
    }
}
