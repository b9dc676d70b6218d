/*
 * Handles the HDMI button on a device row. A non-full account gets only the demo-account message.
 * Otherwise a confirmation dialog opens, worded for enabling or disabling HDMI output according to
 * the device's current flag. Closing it with result 0 sends one setting update that flips
 * hdmi_enabled through SettingsApi on an IO thread, and the results are handled on the main
 * thread. No request is made if the device has recording enabled, or if the host activity is not a
 * CameraHost.
 */
package app.clip;

import android.view.View;

import com.pelvilor.manythingviewer.R;

import org.json.JSONException;
import org.json.JSONObject;

import account.Account;
import app.api.BaseRequest;
import app.callbacks.ResponseHandler;
import app.camerasettings.CameraHost;
import app.camerasettings.ErrorHandler;
import app.camerasettings.SettingsApi;
import app.camerasettings.SuccessHandler;
import config.AppConfig;
import app.core.MultiTaskAdapter;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.CameraDevice;
import app.core2.InfoDialogFragment;
import app.device.tasks.ResultHandler;
import app.pelvilor.util.PelvilorUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import app.request.CameraRequest;
import app.ui.handlers.BaseActivity;

public final class HdmiClickListener implements View.OnClickListener {
    public final DeviceListAdapter adapter;
    public final CameraDevice device;

    public HdmiClickListener(DeviceListAdapter adapter, CameraDevice device) {
        this.adapter = adapter;
        this.device = device;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        boolean fullAccount = ((Account) AppConfig.getAccount()).isFullAccount();
        final DeviceListAdapter adapter = this.adapter;
        if (!fullAccount) {
            PelvilorUtils.showDemoAccountMessage(adapter.activity);
            return;
        }
        AnalyticsLogger.logButtonClick("device_list_hdmi_b");
        String str = device.deviceId;
        str.substring(0, str.indexOf("."));
        str.substring(str.indexOf(".") + 1, str.length());
        String str2 = "";
        String str3 = "";
        // A device with HDMI off is offered enabling, and one with HDMI on is offered disabling.
        if (!device.hdmiEnabled) {
            str2 = PelvilorUtils.getTranslatedString(adapter.activity, R.string.enable_hdmi_output_camera);
            str3 = PelvilorUtils.getTranslatedString(adapter.activity, R.string.show_live_local_monitor);
        } else {
            str2 = PelvilorUtils.getTranslatedString(adapter.activity, R.string.disable_hdmi_output_camera);
            str3 = PelvilorUtils.getTranslatedString(adapter.activity, R.string.stop_live_local_monitor);
        }
        BaseActivity activity2 = adapter.activity;
        // The prompt uses dialog id 24. The device flags are read when the dialog closes, not when
        // it is shown.
        activity2.showDialog(str2, str3, 24, new InfoDialogFragment.DialogListener() {

            @Override // app.core2.InfoDialogFragment.DialogListener
            public final void onShown() {
            }

            @Override // app.core2.InfoDialogFragment.DialogListener
            public final void onClosed(int i) {
                if (i == 0) {
                    if (device.recordingEnabled) {
                        return;
                    }
                    if (adapter.activity instanceof CameraHost) {
                        SettingsApi settingsApi = new SettingsApi(AccountManager.instance);
                        BaseActivity activity = adapter.activity;
                        CameraRequest request = new CameraRequest(settingsApi, (CameraHost) activity, activity.disposables, activity.getAnalytics());
                        CameraDevice device = HdmiClickListener.this.device;
                        JSONObject jSONObject = new JSONObject();
                        try {
                            // Sends the inverse of the current flag: hdmiEnabled true gives
                            // {"hdmi_enabled":0}, and false gives 1.
                            jSONObject.put("hdmi_enabled", !device.hdmiEnabled ? 1 : 0);
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        CompositeDisposable disposables = (CompositeDisposable) request.disposables;
                        SettingsApi api = (SettingsApi) request.api;
                        String setting = jSONObject.toString();
                        // SuccessHandler runs after each emitted result. ResponseHandler runs
                        // after termination, on success or error.
                        Observable source = api.updateSetting(device, setting).toObservable().subscribeOn(Schedulers.io());
                        SuccessHandler successHandler = new SuccessHandler(request, device, 0);
                        Observable chain = source.doAfterNext(successHandler).doAfterTerminate(new ResponseHandler(10, request, device));
                        // ErrorHandler is passed as the onSubscribe consumer of doOnLifecycle, so
                        // it runs when the subscription starts. The dispose action is empty.
                        ErrorHandler errorHandler = new ErrorHandler(request, device, 0);
                        Action onComplete = Functions.EMPTY_ACTION;
                        // Results reach MultiTaskAdapter and errors reach ResultHandler, both on
                        // the main thread. Adding the subscription to the activity's disposables
                        // lets the activity cancel it.
                        disposables.add(chain.doOnLifecycle(errorHandler, onComplete).observeOn(AndroidSchedulers.mainThread()).subscribe(new MultiTaskAdapter(6, device, request), new ResultHandler(14, request, device)));
                    } else {
                    }
                }
            }
        });
    }
}
