/*
 * One callback object serves many unrelated async APIs: camera setup, HTTP and dialog results,
 * RxJava consumers and actions, Play Billing SKU queries, IoT status, WAV recording chunks and
 * mobile-ffmpeg command completion. Each interface method casts the stored target to the one class
 * it works with and calls into it. Only accept() also looks at type, to choose between several
 * targets and value types. The caller must pair each type and target with the interface it will be
 * invoked through, because a mismatched target fails with a ClassCastException at the first cast.
 */
package app.device.tasks;

import app.core2.AccountManager;
import app.core2.HttpUtil;
import axis.AxisAuthenticator;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;
import app.evvinor.fragments.CameraSelectFragment;
import app.camera3.CameraDevice;
import app.core.ConverterUtils;
import app.dialog2.MessageDialogFragment;
import app.ptz.PtzController;
import app.player.FfmpegPlayer;
import app.player.PlayerEventListener;
import app.player.StreamConfig;
import app.ui.handlers.BaseActivity;
import app.adapter.AdapterInstaller;
import app.callback.IotCallback;
import app.onvif.OnvifCamera;
import app.devicesetup.CameraSetupTask;
import app.devicesetup.ResponseHandler;
import app.schedule.ScheduleData;
import settings.items.AnalyticsSetting;
import settings.items.BaseSetting;
import settings.items.NvrModeSetting;
import app.callbacks.CallbackRouter;
import app.pelvilor.util.PelvilorUtils;
import com.android.billingclient.api.SkuDetails;

import app.live.WavRecorder;
import omrecorder.AudioChunk;
import omrecorder.WriteAction;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.google.android.gms.internal.measurement.x_2;
import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;
import com.pelvilor.manythingviewer.Activities.ActivityMyPlan;
import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.Activities.DownloadCompleteRunnable;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public final class DownloadSuccessCallback implements CameraSetupTask.AddressListener, ResponseHandler, Consumer, SkuDetailsResponseListener, MessageDialogFragment.DialogResultListener, IotCallback, WriteAction, Action, ExecuteCallback {
    /**
     * Selects the branch in accept(); the other callbacks ignore it.
     */
    public final int type;
    /**
     * Object the callback acts on. Its expected class depends on which interface method is called
     * and, for accept(), on type.
     */
    public final Object target;

    public DownloadSuccessCallback(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onAddressResolved() {
        final AxisAuthenticator axisAuthenticator = (AxisAuthenticator) target;
        // Sends a GET to the Axis root-password CGI through a fresh request from the
        // authenticator. The reply is handled by a CallbackRouter of kind 5 that holds the same
        // authenticator.
        axisAuthenticator.newRequest().sendRequest("GET", "/axis-cgi/rootpwdsetvalue.cgi", null, null, new CallbackRouter(5, axisAuthenticator));
    }

    @Override
    public void execute(final AudioChunk audioChunk, final OutputStream outputStream) throws IOException {
        final WavRecorder recorder = (WavRecorder) this.target;
        // Only the first readCount() bytes of the chunk are written, so unused buffer space does
        // not reach the file. The limit is checked after the write, so the chunk that crosses it
        // is still recorded.
        outputStream.write(audioChunk.toBytes(), 0, audioChunk.readCount());
        // The talkback ends by itself once it has run chunkMillis (the maximum talkback length).
        if (recorder.startMillis != 0 && System.currentTimeMillis() - recorder.startMillis >= recorder.chunkMillis) {
            // A startMillis of 0 means no start time has been set, so recording never stops here.
            // Example: with chunkMillis 30000 and a start at 1000, the first chunk handled at
            // 31000 or later triggers stop().
            recorder.stop();
        }
    }

    @Override
    public void accept(Object o) {
        // The type code decides how target and the emitted value are read.
        switch (type) {
            case 11: {
                final ActivityDeviceList activityDeviceList = (ActivityDeviceList) target;
                final Long n = (Long) o;
                final int defaultFlag = ActivityDeviceList.DEFAULT_FLAG;
                activityDeviceList.getClass();
                int index = 0;
                int sent = 0;
                // Sends the live command to at most ten cameras with status 4.
                while (true) {
                    // The visible camera list is read again from the AccountManager singleton on
                    // every pass. The loop ends either at the end of that list or once ten
                    // requests have gone out.
                    AccountManager accountManager = AccountManager.instance;
                    if (index >= accountManager.visibleCameras.size()) {
                        return;
                    }
                    ArrayList<app.core2.CameraDevice> visibleCameras = accountManager.visibleCameras;
                    if (visibleCameras.get(index).statusCode == 4) {
                        final app.core2.CameraDevice camera = visibleCameras.get(index);
                        final boolean hasEnoughSpace = PelvilorUtils.hasEnoughSpace;
                        // Each request is a GET to the camera's own host, with the device id and
                        // the account token in the query string. It runs and is observed on the IO
                        // scheduler with no result handler, and its Disposable is kept in the
                        // activity's disposables collection.
                        final Single request = ConverterUtils.request("GET", camera.host + "/sendcameratask?action=livecommand&uid=" + camera.deviceId + "&token=" + accountManager.authToken, null, null, null);
                        final Scheduler io = Schedulers.io();
                        final Disposable subscription = request.subscribeOn(io).observeOn(io).subscribe();
                        activityDeviceList.disposables.add(subscription);
                        ++sent;
                    }
                    // The cap is checked after every index. Example: with cameras of status 4 at
                    // indices 0 to 14, the loop stops after index 9 with sent equal to 10.
                    if (sent >= 10) {
                        break;
                    }
                    ++index;
                }
                break;
            }
            case 12: {
                // Type 12 expects the emitted HTTP response to hold a JSON body that names a video
                // file to download.
                final ActivityEventFlow.VideoDownloadTask videoDownloadTask = (ActivityEventFlow.VideoDownloadTask) target;
                final HttpUtil.Response response = (HttpUtil.Response) o;
                final ActivityEventFlow outer = videoDownloadTask.flow;
                final int defaultFlag = ActivityEventFlow.defaultFlag;
                final String body = response.body;
                try {
                    final JSONObject obj = new JSONObject(response.body);
                    // A response whose file field is null or missing is skipped without any
                    // notice.
                    if (!obj.isNull("file")) {
                        final String string2 = obj.getString("file");
                        final Object[] array = new Object[3];
                        final AccountManager instance = AccountManager.instance;
                        array[0] = instance.region;
                        array[1] = string2;
                        array[2] = instance.authToken;
                        // The URL is the download host followed by the region and the file name
                        // from the response. It is also stored on the static selected camera.
                        final String videoUrl = String.format(config.AppConfig.downloadVideoHost + "%s/%s", array);
                        outer.getClass();
                        BaseActivity.selectedCamera.videoUrl = videoUrl;
                        videoDownloadTask.shareIntent.setType("video/mp4");
                        // The output path is first chosen from the camera id plus .mp4 and the
                        // share mode. The download's return value then replaces outputFile, so
                        // outputFile ends as whatever HttpUtil.download returns.
                        videoDownloadTask.outputFile = HttpUtil.download(videoUrl, (videoDownloadTask.outputFile = ActivityEventFlow.getOutputFile(outer, BaseActivity.selectedCamera.cameraId + ".mp4", videoDownloadTask.shareMode)).getPath());
                        // A failed download is neither scanned nor reported as saved.
                        if (videoDownloadTask.outputFile == null) {
                            break;
                        }
                        // The media scanner broadcast makes the saved file visible to other apps.
                        // The completion runnable is posted to the current activity's UI thread.
                        final Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        intent.setData(Uri.fromFile(videoDownloadTask.outputFile));
                        outer.sendBroadcast(intent);
                        BaseActivity.currentActivity.runOnUiThread(new DownloadCompleteRunnable(videoDownloadTask));
                    }
                    break;
                } catch (JSONException ex) {
                    // Malformed JSON ends the branch with no download and no message.
                    ex.toString();
                    break;
                }
            }
            case 14: {
                // Type 14: when a Disposable arrives, the settings activity shows dialog kind 3
                // with an empty title and message.
                final BaseActivity activitySettingsNew = (ActivitySettingsNew) target;
                final Disposable handle = (Disposable) o;
                final String[] storageOptionLabels = ActivitySettingsNew.storageOptionLabels;
                activitySettingsNew.showDialog("", "", 3, null);
                break;
            }
            case 15: {
                final ScheduleData scheduleData = (ScheduleData) this.target;
                final Throwable error = (Throwable) o;
                // Type 15: a Throwable restores the original schedule data through the schedule's
                // callback. The error itself is not inspected.
                scheduleData.callback.revert(scheduleData.original);
                break;
            }
            case 20: {
                final BaseSetting setting = (NvrModeSetting) this.target;
                final Disposable handle2 = (Disposable) o;
                // Type 20: when a Disposable arrives, the NVR mode setting's activity shows error
                // dialog kind 3 with empty strings.
                setting.activity.showErrorDialog(3, "", "");
                break;
            }
            default: {
                // Every other type, including unknown codes, expects a PtzController target and an
                // HTTP response value.
                final PtzController handler = (PtzController) this.target;
                final HttpUtil.Response response2 = (HttpUtil.Response) o;
                handler.getClass();
                final String body = response2.body;
                break;
            }
        }
    }

    @Override
    public void apply(final long executionId, final int i) {
        // This is the mobile-ffmpeg completion callback. Return codes 0 (success) and 255 (cancel)
        // both report player state 3. Any other code reports state 2 and passes the code, with the
        // last command output, to the player's error reporter.
        final StreamConfig streamConfig = (StreamConfig) this.target;
        if (i == 0) {
            final StreamConfig.StreamCallback callback = streamConfig.callback;
            if (callback != null) {
                // The stream callback is cast to FfmpegPlayer. Its listener is optional and is
                // skipped when null.
                final FfmpegPlayer ffmpegPlayer = (FfmpegPlayer) callback;
                final PlayerEventListener listener = ffmpegPlayer.listener;
                if (listener != null) {
                    listener.onStateChanged(3);
                }
            }
            return;
        }
        if (i == 255) {
            final StreamConfig.StreamCallback callback2 = streamConfig.callback;
            if (callback2 != null) {
                final FfmpegPlayer ffmpegPlayer2 = (FfmpegPlayer) callback2;
                final PlayerEventListener listener2 = ffmpegPlayer2.listener;
                if (listener2 != null) {
                    listener2.onStateChanged(3);
                }
            }
            return;
        }
        streamConfig.getClass();
        String.format("Async command execution failed with returnCode=%d.", i);
        // The last command output is logged at INFO before the callback check, so it is printed
        // even when no callback is set.
        Config.printLastCommandOutput(Log.INFO);
        final StreamConfig.StreamCallback callback3 = streamConfig.callback;
        if (callback3 == null) {
            return;
        }
        final String output = Config.getLastCommandOutput();
        final FfmpegPlayer ffmpegPlayer3 = (FfmpegPlayer) callback3;
        final PlayerEventListener listener3 = ffmpegPlayer3.listener;
        if (listener3 != null) {
            listener3.onStateChanged(2);
        }
        // The error is reported even when the player has no listener. Example: return code 1 gives
        // state 2 on the listener and then reportError(1, output).
        ffmpegPlayer3.errorReporter.reportError(i, output);
    }

    @Override
    public void onResult(final int n, final MessageDialogFragment dialog) {
        final CameraSelectFragment cameraSelectFragment = (CameraSelectFragment) this.target;
        cameraSelectFragment.getClass();
        // The dialog is dismissed for every result. Result 1 then stops without moving on.
        dialog.dismiss();
        if (n == 1) {
            return;
        }
        // The flag starts true, so an empty selection, or one with no ONVIF cameras marked for
        // install, moves straight on.
        boolean allHaveProfiles = true;
        for (final CameraDevice camera : (ArrayList<CameraDevice>) cameraSelectFragment.cameraAdapter.getSelectedItems()) {
            // The assignment happens only for ONVIF cameras with installRequested set. The first
            // such camera with a profileCount of 0 sets the flag to false and ends the loop.
            // Example: a selected ONVIF camera to install that has 0 profiles leads to the warning
            // below.
            if (camera instanceof OnvifCamera && camera.installRequested && !(allHaveProfiles = (((OnvifCamera) camera).profileCount > 0))) {
                break;
            }
        }
        if (allHaveProfiles) {
            cameraSelectFragment.warnDynamicIp = false;
            cameraSelectFragment.nextClickListener.onRightClick();
            return;
        }
        // Otherwise a warning request of kind 4 is shown, and its result goes to a CallbackRouter
        // of kind 10 for this fragment; warnDynamicIp is left as it was.
        cameraSelectFragment.openRequest(PelvilorUtils.getTranslatedString(cameraSelectFragment.requireContext(), R.string.warning), PelvilorUtils.getTranslatedString(cameraSelectFragment.requireContext(), R.string.couldnt_find_onvif_profiles), 4, new CallbackRouter(10, cameraSelectFragment));
    }

    @Override
    public void onSkuDetailsResponse(final BillingResult result, final List list) {
        final ActivityMyPlan outer = (ActivityMyPlan) this.target;
        // Response code 0 is the billing OK code. Any other code leaves the activity unchanged.
        if (result.getResponseCode() == 0) {
            try {
                // gmsClient is rebuilt on every OK response. Its c field is read as a map from
                // lowercased SKU id to SkuDetails.
                outer.gmsClient = new x_2(0);
                final ArrayList list2 = new ArrayList();
                for (int i = 0; i < outer.upgradeIds.size(); ++i) {
                    // Each upgrade id gets the _sub suffix and is lowercased. Only ids present in
                    // the map are kept, in upgradeIds order.
                    final String string = (String) outer.upgradeIds.get(i) + "_sub";
                    final x_2 client = outer.gmsClient;
                    if (((Map) client.c).containsKey(string.toLowerCase())) {
                        list2.add(string.toLowerCase());
                    }
                }
                if (list2.size() > 0) {
                    String s = null;
                    // The loop leaves s at the last kept id. Example: with kept ids a_sub and
                    // b_sub, only b_sub is passed to restorePurchases.
                    for (int j = 0; j < list2.size(); ++j) {
                        s = (String) list2.get(j);
                        ((SkuDetails) ((Map) outer.gmsClient.c).get(s)).getClass();
                    }
                    ActivityMyPlan.restorePurchases(outer, (SkuDetails) ((Map) outer.gmsClient.c).get(s));
                }
            }
            catch (Exception ex) {
                // Any exception in the block, including a failed cast or a null value, is
                // swallowed here.
                final boolean purchaseInProgress = ActivityMyPlan.purchaseInProgress;
                ex.toString();
            }
            return;
        }
        final boolean purchaseInProgress2 = ActivityMyPlan.purchaseInProgress;
    }

    @Override
    public void onResponse(final String s) {
        final ResponseHandler handler = (ResponseHandler) this.target;
        // Forwards the response string unchanged to the target handler.
        handler.onResponse(s);
    }

    @Override
    public void onStatus(final int status) {
        final AdapterInstaller adapterInstaller = (AdapterInstaller) this.target;
        // Status 1 counts as success: progress is set to -2 with the all-cameras-uninstalled
        // message and an uninstall_complete event is logged. Any other status goes to
        // reportFailure().
        if (status == 1) {
            adapterInstaller.getClass();
            adapterInstaller.setProgress(-2, PelvilorApplication.appContext.getString(R.string.all_cameras_uninstalled));
            adapterInstaller.logger.logEvent("uninstall_complete");
            return;
        }
        adapterInstaller.reportFailure();
    }

    /**
     * Action callback that dismisses the dialog of the analytics setting's activity.
     */
    @Override
    public void run() {
        ((AnalyticsSetting) target).activity.dismissDialog();
    }
}
