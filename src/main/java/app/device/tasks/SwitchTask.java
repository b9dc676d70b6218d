/*
 * Routes another set of callbacks through one class: each instance holds an integer kind and a
 * target object, and each interface method casts target to the one type it serves. Only accept
 * branches on kind, with cases 9, 10, 13 and 14 and a default for every other value; the other
 * methods ignore it. Paths cover opening alert rules with analytics, rule-fetch errors, unlink
 * results over IoT, session bodies, FFmpeg talkback conversion results, camera selection dialogs,
 * address resolution logging, IoT delivery status and building a settings fetch request.
 */
package app.device.tasks;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttMessageDeliveryCallback;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.Activities.AlertRules.AlertRulesActivity;

import app.callback.IotCallback;
import app.evvinor.fragments.CameraSelectFragment;
import app.core2.AnalyticsLogger;
import app.core2.CameraDevice;
import app.core2.HttpUtil;
import app.devicesetup.CameraSetupTask;
import app.dialog2.MessageDialogFragment;
import app.iot.IotShadowClient;
import app.live.MetadataQueue;
import app.live.TalkbackAudioFiles;
import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.BaseActivity;
import app.unlink.UnlinkPresenter;
import app.unlink.UnlinkView;
import app.unlink.UnlinkResultHandler;
import app.core.ConverterUtils;
import app.core2.SettingsSync;
import app.rules.AlertRuleParser;
import app.connection.ConnectionContext;
import app.mvp.ViewContract;
import britetor.BritetorItem;
import britetor.BritetorUtils;
import settings.items.BaseSetting;
import settings.items.LiveQualitySetting;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class SwitchTask implements
    ExecuteCallback,
    CameraSetupTask.AddressListener,
    app.setup.SetupPresenter.StatusListener,
    Consumer,
    Function,
    MessageDialogFragment.DialogResultListener,
    AWSIotMqttMessageDeliveryCallback {

    // Read only by accept: 9, 10, 13 and 14 pick their cases, and any other value reaches the
    // LiveQualitySetting default.
    public final int kind;

    // Cast separately by each callback to the type it needs; a mismatched target throws
    // ClassCastException when that callback fires.
    public final Object target;

    public SwitchTask(int selector, Object target) {
        this.kind = selector;

        this.target = target;
    }

    @Override
    public final void statusChanged(AWSIotMqttMessageDeliveryCallback.MessageDeliveryStatus status, Object userData) {
        // Kind 15 passes an IoT publish result on to its IotCallback: 1 when delivered, 2 when not.
        ((IotCallback) this.target).onStatus(status == AWSIotMqttMessageDeliveryCallback.MessageDeliveryStatus.Success ? 1 : 2);
    }

    // Logs the resolved router address in brackets, such as "Using address: [r1]", before asking
    // the setup task to check the camera status.
    @Override
    public final void onAddressResolved() {
        CameraSetupTask camera = (CameraSetupTask) this.target;
        boolean ver = CameraSetupTask.verbose;
        StringBuilder message = new StringBuilder();
        message.append("Using address: [");
        message.append(camera.device.routerAddress);
        message.append("]");
        camera.logInfo(message.toString());
        camera.checkCameraStatus();
    }

    @Override
    public final void accept(Object input) {
        switch (this.kind) {
            case 9: {
                ActivityCoverFlowStream owner = (ActivityCoverFlowStream) this.target;
                HttpUtil.Response response = (HttpUtil.Response) input;
                // Kind 9 closes the open dialog and opens AlertRulesActivity with the rules parsed
                // from the body under the RuleList extra, then sends analytics about the current
                // selection.
                owner.dismissDialog();
                Intent intent = new Intent(owner, AlertRulesActivity.class);
                intent.putParcelableArrayListExtra("RuleList", AlertRuleParser.parse(response.body));
                owner.startActivity(intent);

                AnalyticsLogger.logButtonClick("britetor_create_alert_b");

                MetadataQueue queue = owner.getAnalytics();
                CameraDevice device = BaseActivity.selectedDevice;
                ArrayList<BritetorItem> adapterItems = owner.labelItems;
                HashSet<BritetorItem> selectedItems = owner.selectedItems;
                String dateFilter = null;
                if (owner.selectedTime != null) {
                    dateFilter = owner.selectedTime.toString();
                }
                // The totals cover every item in the adapter, while the selected and absent counts
                // come only from selectedItems.
                int labelsCount = 0, textsCount = 0;
                int selectedLabelsCount = 0, selectedTextsCount = 0;
                int absentLabelsCount = 0, absentTextsCount = 0;
                for (BritetorItem i : adapterItems) {
                    if (i.type == "label") {
                        ++labelsCount;
                    } else if (i.type == "text") {
                        ++textsCount;
                    }
                }
                ArrayList<String> britetorFilters = new ArrayList<>();
                // State 1 counts as selected and state 2 as absent, and both add the item's value
                // to the filter; other states are skipped. Two state-1 labels "a" and "b" and a
                // state-2 text "c" give selected_labels_count 2, selected_absent_texts_count 1 and
                // a britetor_filter joining a, b and c in the set's iteration order.
                for (BritetorItem i : selectedItems) {
                    if (i.type == "label") {
                        if (i.state == 1) {
                            ++selectedLabelsCount;
                            britetorFilters.add(i.value);
                        } else if (i.state == 2) {
                            ++absentLabelsCount;
                            britetorFilters.add(i.value);
                        }
                    } else if (i.type == "text") {
                        if (i.state == 1) {
                            ++selectedTextsCount;
                            britetorFilters.add(i.value);
                        } else if (i.state == 2) {
                            ++absentTextsCount;
                            britetorFilters.add(i.value);
                        }
                    }
                }
                JSONObject event = new JSONObject();
                JSONObject d = new JSONObject();
                JSONObject britetor = new JSONObject();
                try {
                    event.put("action", "create_alert");
                    event.put("device", d);
                    event.put("britetor", britetor);

                    d.put("device_id", device.group);
                    d.put("device_user_id", device.getNodeId());

                    // The filter and date keys are written only when present, so the event omits
                    // them rather than holding empty values.
                    if (britetorFilters.size() > 0) {
                        britetor.put("britetor_filter", TextUtils.join(",", britetorFilters));
                    }

                    if (dateFilter != null) {
                        britetor.put("date_filter", dateFilter);
                    }

                    britetor.put("labels_count", labelsCount);
                    britetor.put("texts_count", textsCount);
                    britetor.put("selected_labels_count", selectedLabelsCount);
                    britetor.put("selected_texts_count", selectedTextsCount);
                    britetor.put("selected_absent_labels_count", absentLabelsCount);
                    britetor.put("selected_absent_texts_count", absentTextsCount);
                } catch (JSONException e1) {
                    e1.toString();
                }
                event.toString();
                queue.addEvent(queue.eventBuilder.makeValueEvent("britetor", event), true);
                return;
            }
            case 10: {
                // Kind 10 handles a rule-fetch error: the dialog is dismissed and a plain "Failed
                // to fetch rules" dialog with code 0 and no listener is shown.
                BaseActivity activitySettingsNew = (ActivitySettingsNew) this.target;
                Throwable throwable = (Throwable) input;
                String[] storageOptionLabels = ActivitySettingsNew.storageOptionLabels;
                activitySettingsNew.dismissDialog();
                activitySettingsNew.showDialog("", "Failed to fetch rules", 0, null);
                return;
            }
            case 13: {
                UnlinkPresenter unlinkPresenter = (UnlinkPresenter) this.target;
                HttpUtil.Response response = (HttpUtil.Response) input;
                int statusCode = response.code;
                ViewContract view = unlinkPresenter.view;
                // Kind 13 maps the unlink HTTP status: 404 and 403 show their specific errors, 200
                // marks the presenter active and publishes an uninstall shadow state, and any
                // other code such as 500 shows the generic error before logging
                // adapter_unlink_failed.
                if (statusCode == 404) {
                    unlinkPresenter.getAnalytics().logEventWith("unlink_failure_404", unlinkPresenter.eventParams());
                    ((UnlinkView) view).showNotFoundError();
                } else if (statusCode == 403) {
                    unlinkPresenter.getAnalytics().logEventWith("unlink_failure_403", unlinkPresenter.eventParams());
                    ((UnlinkView) view).showDifferentAccountError();
                } else if (statusCode == 200) {
                    unlinkPresenter.getAnalytics().logEventWith("unlink_success_200", unlinkPresenter.eventParams());
                    unlinkPresenter.active = true;
                    ConnectionContext connection = unlinkPresenter.getConnection();
                    // The connection must be an IotShadowClient, or the cast fails before anything
                    // is published.
                    String command = app.camera3.CameraDevice.buildUninstallState(Boolean.TRUE).toString();
                    UnlinkResultHandler handler = new UnlinkResultHandler(unlinkPresenter);
                    ((IotShadowClient) connection).publish(command, handler);
                } else {
                    ((UnlinkView) view).showUnlinkError();
                    unlinkPresenter.getAnalytics().logEventWith("adapter_unlink_failed", unlinkPresenter.eventParams());
                }
                return;
            }
            case 14: {
                sessions.SessionListener listener = (sessions.SessionListener) this.target;
                HttpUtil.Response response = (HttpUtil.Response) input;
                // Kind 14 passes the body on only for a success status; failing responses end here
                // with no call to the listener.
                if (PelvilorUtils.isSuccessStatus(response.code)) {
                    listener.onBody(response.body);
                }
                return;
            }
            default: {
                // Any other kind expects a Disposable input and opens error dialog 3 with empty
                // title and text.
                BaseSetting setting = (LiveQualitySetting) this.target;
                Disposable disposable = (Disposable) input;
                setting.activity.showErrorDialog(3, "", "");
                return;
            }
        }
    }

    // Receives the end of an FFmpeg run for talkback audio: code 0 sends the file from
    // getMulawFile, 255 sends null, and any other code prints the last command output at INFO
    // level and also sends null, so ChannelTask always gets exactly one sendTalkbackAudio call.
    @Override
    public final void apply(long executionId, int returnCode) {
        ChannelTask callback = (ChannelTask) this.target;
        if (returnCode == 0) {
            File f = TalkbackAudioFiles.getMulawFile();
            ((ChannelTask) callback).sendTalkbackAudio(f);
        } else {
            if (returnCode == 255) {
                ((ChannelTask) callback).sendTalkbackAudio(null);
            } else {
                String.format("Async command execution failed with returnCode=%d.", Integer.valueOf(returnCode));
                Config.printLastCommandOutput(Log.INFO);
                ((ChannelTask) callback).sendTalkbackAudio(null);
            }
        }
    }

    // Button 0 hands the adapter's selected cameras to the selection listener and hides the
    // header's right button (4 is View.INVISIBLE); the dialog is dismissed for every button.
    @Override
    public final void onResult(int which, MessageDialogFragment dialog) {
        CameraSelectFragment owner = (CameraSelectFragment) this.target;
        if (which == 0) {
            owner.selectionListener.onCamerasSelected(owner.cameraAdapter.getSelectedItems());
            owner.headerView.rightButtonHolder.setVisibility(4);
        }
        dialog.dismiss();
    }

    // Ignores the incoming response and builds a GET to the fetchsettings path from the device
    // host and id: host "h1" and id "42" give "h1/fetchsettings?uid=42"; the result of
    // ConverterUtils.request becomes this function's output.
    @Override
    public final Object apply(Object input) {
        SettingsSync fetcher = (SettingsSync) this.target;
        HttpUtil.Response response = (HttpUtil.Response) input;
        Object[] args = new Object[2];
        CameraDevice device = fetcher.device;
        args[0] = device.host;
        args[1] = device.deviceId;
        return ConverterUtils.request("GET", String.format("%s/fetchsettings?uid=%s", args), null, null, null);
    }

}
