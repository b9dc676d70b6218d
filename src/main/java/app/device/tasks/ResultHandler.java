/*
 * Uses the same kind, target and payload dispatch across many callback interfaces. onInfo either
 * parses synced devices and releases a semaphore, or completes the add-DVR flow with device info
 * and channels. invoke forwards a player error to an analytics listener. accept either shows an
 * info dialog or reports a camera request error. apply builds the alert-rules GET request.
 * onResponse turns a device-info XML reply into setup support flags. run removes a deleted camera
 * from the account's lists and refreshes the list.
 */
package app.device.tasks;

import app.core.ConverterUtils;

import android.app.Activity;
import android.content.Intent;

import app.camera3.DeviceMatcher;
import app.camera3.CameraDevice;
import app.camera3.DeviceSyncManager;
import app.core2.AccountManager;
import app.core2.HighResImageLoader;
import app.core2.HttpUtil;
import app.core2.InfoDialogFragment;
import app.devicesetup.HikvisionInstaller;
import app.devicesetup.HttpClient;
import app.devicesetup.ResponseHandler;
import app.dvr.setup.AddDvrPresenter;
import app.dvr.setup.DeviceInfoUtils;
import app.pelvilor.util.PelvilorUtils;
import app.request.CameraRequest;
import app.rules.RulesScope;
import app.session.SessionScope;
import app.setup.DeviceSetup;
import app.setup.SetupPresenter;
import app.ui.handlers.BaseActivity;

import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Activities.ActivityImageViewer;
import com.pelvilor.manythingviewer.Activities.DeleteDeviceCallback;
import com.pelvilor.manythingviewer.Activities.DeleteDeviceHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public final class ResultHandler implements com.google.android.exoplayer2.util.ListenerSet.Event, ResponseHandler, CameraDevice.InfoCallback, Function, Action, Consumer, HighResImageLoader.ImageListener {
    /**
     * Read by onInfo (8), invoke (5) and accept (12). Any other value takes each method's default
     * branch, or does nothing in invoke.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public ResultHandler(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onInfo(HttpUtil.Response response) {
        switch (kind) {
            case 8: {
                DeviceSyncManager loader = (DeviceSyncManager) target;
                Semaphore sem = (Semaphore) payload;
                // Devices are parsed only on a success status, but the semaphore is released
                // either way, so the waiting side is unblocked on failure too.
                if (PelvilorUtils.isSuccessStatus(response.code)) {
                    String body = response.body;
                    DeviceSyncManager.parseDevices(loader.pending, body, loader.callback);
                }
                sem.release();
                break;
            }
            default: {
                AddDvrPresenter presenter = (AddDvrPresenter) target;
                JSONArray channels = (JSONArray) payload;
                String body = response.body;
                // This fills presenter.deviceInfo, and it must come before the enabled flag is
                // read for the analytics event.
                DeviceInfoUtils.applyDeviceInfoJson(presenter, presenter.deviceInfo, channels, body);
                if (presenter.deviceInfo.enabled) {
                    presenter.getAnalytics().logDeviceEvent("add_ip_model_supported", presenter.deviceInfo, null);
                } else {
                    presenter.getAnalytics().logDeviceEvent("add_ip_model_unsupported", presenter.deviceInfo, null);
                }
                presenter.view.dismissSession();
                // On a multi-channel device every channel starts out selected; the device is
                // handed to the host (which stores it and offers the channel choice) either way.
                if (PelvilorUtils.hasMultipleItems(presenter.deviceInfo)) {
                    Iterator iterator = presenter.deviceInfo.getChannelList().iterator();
                    while (iterator.hasNext()) {
                        ((DeviceMatcher) iterator.next()).active = true;
                    }
                }
                presenter.view.showDeviceInfo(presenter.deviceInfo);
                // The flags are cleared and connectSemaphore is released only after the view has
                // the device info.
                presenter.active = false;
                presenter.channelsFound = false;
                presenter.connectSemaphore.release();
                break;
            }
        }
    }

    @Override
    public final void invoke(Object o) {
        // Kind 5 reports a player error; target holds its event time.
        switch (kind) {
            case 5: {
                ExoPlaybackException request = (ExoPlaybackException) payload;
                ((AnalyticsListener) o).onPlayerError((AnalyticsListener.EventTime) target, request);
                break;
            }
        }
    }

    @Override
    public final void accept(Object o) {
        switch (kind) {
            case 12: {
                Activity activity = (BaseActivity) target;
                InfoDialogFragment caller = (InfoDialogFragment) payload;
                // A null dialog is skipped. The isAdded check avoids showing a dialog that is
                // already added. The tag is the current time in milliseconds, and any exception
                // from show is ignored.
                if (caller != null) {
                    try {
                        if (!caller.isAdded()) {
                            caller.show(activity.getFragmentManager(), Long.toString(System.currentTimeMillis()));
                        }
                    } catch (Exception e) {}
                }
                break;
            }
            default: {
                CameraRequest handler = (CameraRequest) target;
                app.core2.CameraDevice device = (app.core2.CameraDevice) payload;
                Throwable e = (Throwable) o;
                // The device and the error message go to the view. The message may be null for
                // throwables that carry none.
                handler.view.onError(device, e.getMessage());
                break;
            }
        }
    }

    @Override
    public final Object apply(Object o) {
        // The input o is not used. The payload must be a RulesScope, whose account supplies the
        // base URL and the token.
        SessionScope authProvider = (RulesScope) payload;
        // This reads the static current device, not one passed in, so it needs
        // BaseActivity.selectedDevice to be set when the call runs.
        app.core2.CameraDevice device = BaseActivity.selectedDevice;
        AccountManager account = authProvider.account;
        // This yields "<authenticatorUrl>/analytics/<node id>/<group>/alerts/rules".
        String url = String.format("%s/analytics/%s/%s/alerts/rules", account.authenticatorUrl, device.getNodeId(), device.group);
        HashMap httpMap = new HashMap<>();
        httpMap.put("Authorization", "PelvilorToken " + account.authToken);
        return ConverterUtils.request("GET", url, null, httpMap, null);
    }

    public final void openImageViewer(String str) {
        HighResImageLoader task = (HighResImageLoader) target;
        BaseActivity parent = (BaseActivity) payload;
        Intent intent = new Intent(parent, ActivityImageViewer.class);
        // The image path goes in the "ImagePathKey" extra. The dialog is dismissed and the
        // loader's ready flag cleared only after the viewer is started.
        intent.putExtra("ImagePathKey", str);
        parent.startActivity(intent);
        parent.dismissDialog();
        task.ready = false;
    }

    @Override
    public final void onResponse(String str) {
        HikvisionInstaller installer = (HikvisionInstaller) target;
        SetupPresenter.StatusListener callback = (SetupPresenter.StatusListener) payload;
        // Without an OK response nothing is parsed, and the result comes from the status text and
        // subStatusCode only.
        boolean success = HikvisionInstaller.isOkResponse(str);
        boolean activated = true;
        if (success) {
            HttpClient.HttpResponse response = HttpClient.parseResponse(str);
            try {
                JSONObject info = new JSONObject();
                JSONObject deviceInfo = XML.toJSONObject(response.body).getJSONObject("DeviceInfo");
                // The manufacturer is always set. The other four fields are copied under new key
                // names only when present, for example serialNumber becomes serial.
                info.put("manufacturer", "HIKVISION");
                if (deviceInfo.has("model")) {
                    info.put("model", deviceInfo.getString("model"));
                }
                if (deviceInfo.has("serialNumber")) {
                    info.put("serial", deviceInfo.getString("serialNumber"));
                }
                if (deviceInfo.has("firmwareVersion")) {
                    info.put("firmware_version", deviceInfo.getString("firmwareVersion"));
                }
                if (deviceInfo.has("deviceType")) {
                    info.put("device_type", deviceInfo.getString("deviceType"));
                }
                // The callback must be a StatusHandler whose target is the DeviceSetup. A missing
                // DeviceInfo element reports false, false, false and null.
                DeviceSetup.parseDeviceSupport((DeviceSetup) ((StatusHandler) callback).target, true, true, true, info);
            } catch (JSONException e) {
                e.toString();
                DeviceSetup.parseDeviceSupport((DeviceSetup) ((StatusHandler) callback).target, false, false, false, null);
            }
        } else {
            // For example, a "403 " reply whose body says notActivated reports authorized false
            // and activated false. A reply with another error status and no subStatusCode reports
            // false, true, true and null.
            boolean authorized = !str.contains("401 ") && !str.contains("403 ") && !str.contains("405 ");
            try {
                String subStatus = XML.toJSONObject(HttpClient.parseResponse(str).body).optString("subStatusCode");
                // optString gives an empty string when the key is absent, so activated stays true
                // in that case.
                if (subStatus != null && subStatus.equals("notActivated")) {
                    activated = false;
                }
            } catch (Exception e) {
                e.toString();
            }
            DeviceSetup.parseDeviceSupport((DeviceSetup) ((StatusHandler) callback).target, false, authorized, activated, null);
        }
    }

    @Override
    public final void run() {
        DeleteDeviceCallback task = (DeleteDeviceCallback) target;
        app.core2.CameraDevice param = (app.core2.CameraDevice) payload;
        DeleteDeviceHolder listener = task.owner;
        AccountManager accountManager = AccountManager.instance;
        // The camera is removed by equality from three lists: visible, all, and the selected
        // user's entries. The list is refreshed only after all three removals.
        accountManager.visibleCameras.remove(param);
        accountManager.cameras.remove(param);
        ActivityDeviceList activity = listener.activity;
        accountManager.selectedUser.entries.remove(param);
        activity.refreshDeviceList();
    }
}
