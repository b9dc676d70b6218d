/*
 * Dispatches a click to one of twelve behaviours chosen by the kind code, each casting the stored
 * target to the activity, fragment, adapter or dialog it needs. Most branches forward to a
 * listener or presenter held by the target; others show an error or info dialog, show the intro,
 * or press back. Kind 1 sends an authorised GET for the selected device's alert rules on an I/O
 * thread, delivers the result on the main thread and adds the subscription to the activity's
 * disposables. Kind 4 checks a typed cloud ID and reports discovered cameras, kind 10 turns a
 * radio choice into trigger settings, and any kind above 10 confirms a schedule deletion.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.R;

import app.core.ConverterUtils;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.CameraDevice;
import app.pelvilor.util.PelvilorUtils;
import app.device.tasks.SwitchTask;
import app.device.tasks.DownloadSuccessCallback;
import app.callbacks.CallbackRouter;
import app.evvinor.fragments.AddDvrViaIpFragment;
import app.evvinor.fragments.CloudIdNotFoundFragment;
import app.evvinor.fragments.DiscoveryProgressFragment;
import app.evvinor.fragments.MelroTroFragment;
import app.evvinor.fragments.InstallTypeFragment;
import app.evvinor.fragments.InstallationProgressFragment;
import app.evvinor.fragments.IntroVideoFragment;
import app.install2.InstallTypeScreen;
import app.schedule.dialog.DeleteScheduleDialog;
import app.schedule.dialog.OnIndexSelectedListener;
import app.schedule.dialog.OnTriggerSettingsSelectedListener;
import app.schedule.dialog.TriggerSettingsDialog;
import app.scheduling.TriggerSettings;
import app.mvp.SettingsPresenter;
import adapters.CameraSelectionAdapter;
import model.AccountInfo;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Routes view clicks to the handler selected by {@code kind}.
 */
public final class ClickDispatcher implements View.OnClickListener {

    /**
     * Fixed at construction; 0 to 10 select explicit branches and anything else selects the
     * delete-schedule default.
     */
    public final int kind;
    /**
     * Target whose runtime type must match the cast in the branch chosen by kind.
     */
    public final Object target;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                BaseActivity activity = (ActivityCoverFlowStream) target;
                AnalyticsLogger.logPopupView("device_dtls_cant_play_video_p");
                // Error dialog code 10 with a translated title, and a message whose [AppName]
                // placeholder is replaced by the app label.
                activity.showErrorDialog(10, PelvilorUtils.getTranslatedString(activity, R.string.device_cant_play_video),
                        PelvilorUtils.getTranslatedString(activity, R.string.resolution_exceeds_capabilities_live)
                        .replace("[AppName]", PelvilorUtils.getAppLabel()));
                return;
            }
            case 1: {
                BaseActivity activity = (ActivitySettingsNew) target;
                AccountManager account = AccountManager.instance;
                CameraDevice device = BaseActivity.selectedDevice;
                // Builds authenticatorUrl/analytics/<node id>/<group>/alerts/rules for the
                // selected device; for example node n1 and group g2 give
                // .../analytics/n1/g2/alerts/rules.
                String url = String.format("%s/analytics/%s/%s/alerts/rules", account.authenticatorUrl, device.getNodeId(), device.group);
                HashMap<String, String> headers = new HashMap<>();
                // The auth token is sent under the AppToken scheme in the Authorization header.
                headers.put("Authorization", "AppToken " + account.authToken);
                // subscribeOn moves the request onto the I/O scheduler, and observeOn brings the
                // success and error callbacks back to the main thread, where they can touch views.
                Single request = ConverterUtils.request("GET", url, null, headers, null)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                DownloadSuccessCallback onSubscribe = new DownloadSuccessCallback(14, activity);
                // doOnSubscribe runs its callback when the subscription starts; success is routed
                // to CallbackRouter kind 9 and failure to SwitchTask kind 10, both bound to the
                // activity.
                Disposable subscription = request.doOnSubscribe(onSubscribe)
                        .subscribe(new CallbackRouter(9, activity), new SwitchTask(10, activity));
                // Storing the Disposable in the activity's collection ties the request's lifetime
                // to whatever disposes that collection.
                activity.disposables.add(subscription);
                return;
            }
            case 2: {
                CameraSelectionAdapter cameraSelectionAdapter = (CameraSelectionAdapter) target;
                // The row position comes from the ItemHolder stored as the clicked view's tag, so
                // the view must carry that tag or the cast fails.
                int position = ((CameraSelectionAdapter.ItemHolder) view.getTag()).position;
                AccountInfo accountInfo = cameraSelectionAdapter.items.get(position);
                cameraSelectionAdapter.listener.onSelectionChanged();
                return;
            }
            case 3: {
                AddDvrViaIpFragment fragment = (AddDvrViaIpFragment) target;
                AnalyticsLogger.logButtonClick("add_ca_add_ip_info_b");
                // Same static-IP explanation as the other add-by-IP screen, shown through
                // showMessage with 1 as its first argument.
                fragment.showMessage(1, fragment.getStringSafe(R.string.ip_address),
                        fragment.getStringSafe(R.string.ip_address_must_be_static));
                return;
            }
            case 4: {
                MelroTroFragment fragment = (MelroTroFragment) target;
                fragment.getInstallationActivity().sendEvent("adapter_search", null, null);
                AnalyticsLogger.logButtonClick("add_ca_step1_search_b");
                // Trimmed, so an ID typed as spaces only counts as empty.
                String cloudId = ((EditText) fragment.getView().findViewById(R.id.melroTro)).getText().toString().trim();
                // Three outcomes: an empty ID shows an error and stops, an empty
                // discovered-adapters map reports nothing found, and otherwise the cameras are
                // reported and then the cloud ID is passed on.
                if (cloudId.isEmpty()) {
                    AnalyticsLogger.logPopupView("add_ca_step1_enter_cloud_id_p");
                    fragment.reportError("", fragment.getStringSafe(R.string.please_enter_cloud_id), 1, null);
                } else if (fragment.discoveredAdapters.size() == 0) {
                    // The cloud ID is not forwarded here; only the nothing-found callback fires.
                    fragment.discoveryCompleteListener.onNothingFound();
                } else {
                    DiscoveryProgressFragment.DiscoveryListener searchListener = fragment.discoveryCompleteListener;
                    ArrayList<CameraDevice> devices = new ArrayList<>();
                    // Copies every value of the discovered-adapters map into a list and casts each
                    // one to CameraDevice; two entries give a two-camera list.
                    for (String key : (Set<String>) fragment.discoveredAdapters.keySet()) {
                        devices.add((CameraDevice) fragment.discoveredAdapters.get(key));
                    }
                    // Cameras are reported before the cloud ID is handed to its own listener.
                    searchListener.onCamerasFound(devices);
                    fragment.melroTroListener.onCloudIdEntered(cloudId);
                }
                return;
            }
            case 5:
                ((InstallTypeFragment) target).listener.onOnvifViaIpSelected();
                return;
            case 6: {
                InstallationProgressFragment fragment = (InstallationProgressFragment) target;
                // getActivity returns null once the fragment is detached, so the back press is
                // skipped in that case.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().onBackPressed();
                }
                return;
            }
            case 7:
                ((CloudIdNotFoundFragment) target).listener.onDetailsRequested();
                return;
            case 8: {
                IntroVideoFragment fragment = (IntroVideoFragment) target;
                fragment.showIntro();
                return;
            }
            case 9: {
                BasePresenterFragment fragment = (InstallTypeScreen) target;
                ((SettingsPresenter) fragment.callbacks).showSignInScreen();
                return;
            }
            case 10: {
                TriggerSettingsDialog dialog = (TriggerSettingsDialog) target;
                // When nothing has changed the click does nothing: the dialog stays open and no
                // listener is called.
                if (dialog.changed) {
                    boolean softwareChecked = ((RadioButton) dialog.getView().findViewById(R.id.softwareMotionCheckBox))
                            .isChecked();
                    boolean hikvisionChecked = ((RadioButton) dialog.getView().findViewById(R.id.hikvisionMotionCheckBox))
                            .isChecked();
                    ((RadioButton) dialog.getView().findViewById(R.id.combinedMotionCheckBox)).isChecked();
                    // The hosting activity must implement OnTriggerSettingsSelectedListener, or
                    // this cast fails.
                    OnTriggerSettingsSelectedListener activity = (OnTriggerSettingsSelectedListener) dialog.getActivity();
                    TriggerSettings settings = new TriggerSettings();
                    // The radio buttons map to motion types: the software option gives 0, the
                    // second option gives 1, and anything else, including the combined option,
                    // gives 2.
                    if (softwareChecked) {
                        settings.motionType = 0;
                    } else if (hikvisionChecked) {
                        settings.motionType = 1;
                    } else {
                        settings.motionType = 2;
                    }
                    dialog.getArguments().getInt("id");
                    // The host is notified before the dialog is dismissed.
                    activity.onTriggerSettingsSelected(settings);
                    dialog.dismiss();
                }
                return;
            }
            default: {
                DeleteScheduleDialog dialog = (DeleteScheduleDialog) target;
                ((OnIndexSelectedListener) dialog.getActivity()).onIndexSelected(dialog.getArguments().getInt("id"));
                dialog.dismiss();
                return;
            }
        }
    }
}
