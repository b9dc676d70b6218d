/*
 * One click listener shared by many screens: the action id given at construction picks a case, and
 * target is cast to the screen, adapter, fragment or dialog that case drives. Most cases forward
 * the click to a listener or presenter, open a dialog, or start another activity; the cover flow
 * case rearranges the stream screen to show events. A target of the wrong type for its id throws
 * ClassCastException only when the view is clicked, not at construction.
 */
package app.ui.handlers;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.Activities.AlertRules.AlertRulesActivity;
import com.pelvilor.manythingviewer.Activities.Scheduling.DaySchedulingActivity;
import com.pelvilor.manythingviewer.Activities.Scheduling.DaySelectorActivity;
import com.pelvilor.manythingviewer.Activities.Scheduling.TimeSchedulingActivity;
import com.pelvilor.manythingviewer.R;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import adapters.CameraSelectionAdapter;
import app.callbacks.DialogCallback;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.CameraDevice;
import app.evvinor.fragments.CadiscoveredFragment;
import app.evvinor.fragments.CloudIdNotFoundFragment;
import app.evvinor.fragments.InstallTypeFragment;
import app.evvinor.fragments.InstallationProgressFragment;
import app.evvinor.fragments.MonitorKeyboardMouseFragment;
import model.AccountInfo;
import app.mvp.SettingsPresenter;
import app.install.InstallProgressFragment;
import app.schedule.dialog.ActionSettingsDialog;
import app.schedule.dialog.YesNoDialog;
import app.scheduling.FilterCategory;
import app.scheduling.ScheduleEditor;
import app.install2.InstallTypeScreen;
import app.unlink.UnlinkStepFragment;
import app.unlink.UnlinkStepListener;
import app.pelvilor.util.PelvilorUtils;

public final class MultiActionClickListener implements View.OnClickListener {
    public final int actionId;
    public final Object target;

    public MultiActionClickListener(int i, Object obj) {
        this.actionId = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int i = this.actionId;
        Object obj = this.target;
        switch (i) {
            // Switches the stream screen to its event tab. The swipe container and calendar icon
            // are shown and enabled, the event, talkback and repeat controls are hidden, and the
            // date data is refreshed before the next view is chosen.
            case 0:
                ActivityCoverFlowStream activityCoverFlowStream = (ActivityCoverFlowStream) obj;
                activityCoverFlowStream.getClass();
                AnalyticsLogger.logEvent("device_dtls_event_tab_b", null);
                activityCoverFlowStream.swipeContainer.setVisibility(0);
                activityCoverFlowStream.eventButton.setVisibility(8);
                activityCoverFlowStream.talkBackLayout.setVisibility(8);
                activityCoverFlowStream.repeatSwitch.setVisibility(8);
                activityCoverFlowStream.showCalendarControls();
                ImageView imageView = (ImageView) activityCoverFlowStream.findViewById(R.id.calendar);
                imageView.setVisibility(0);
                imageView.setEnabled(true);
                activityCoverFlowStream.refreshDateData();
                // When the PTZ icon is visible, the PTZ view is hidden instead, so the event list
                // opens only when no PTZ icon shows.
                if (activityCoverFlowStream.ptzIcon.getVisibility() == 0) {
                    activityCoverFlowStream.hidePtzView();
                    return;
                } else {
                    activityCoverFlowStream.showEventList();
                    return;
                }
            case 1:
                ActivitySettingsNew activitySettingsNew = (ActivitySettingsNew) obj;
                String[] strArr = ActivitySettingsNew.storageOptionLabels;
                activitySettingsNew.getClass();
                // AlertRulesActivity is opened with RootScreen set to 1.
                Intent intent = new Intent(activitySettingsNew, AlertRulesActivity.class);
                intent.putExtra("RootScreen", 1);
                activitySettingsNew.startActivity(intent);
                return;
            case 2:
                CameraSelectionAdapter cameraSelectionAdapter = (CameraSelectionAdapter) obj;
                cameraSelectionAdapter.getClass();
                // The clicked row's tag must hold its Integer position in items; a null or
                // non-Integer tag throws on this unboxing cast.
                int intValue = (Integer) view.getTag();
                AccountInfo accountInfo = cameraSelectionAdapter.items.get(intValue);
                cameraSelectionAdapter.listener.onSelected(accountInfo);
                return;
            case 3:
                CadiscoveredFragment cadiscoveredFragment = (CadiscoveredFragment) obj;
                cadiscoveredFragment.getClass();
                AnalyticsLogger.logEvent("add_ca_step1_continue_b", null);
                cadiscoveredFragment.listener.onCadiscoveredAction();
                return;
            case 4:
                ((MonitorKeyboardMouseFragment) obj).listener.onMonitorNo();
                return;
            case 5:
                ((InstallTypeFragment) obj).listener.onOnvifSelected();
                return;
            case 6:
                InstallationProgressFragment installationProgressFragment = (InstallationProgressFragment) obj;
                installationProgressFragment.getClass();
                AnalyticsLogger.logEvent("add_ca_step4_viewcams_b", null);
                // With notifyEnabled set, the user gets a login-required request (code 3) instead
                // of the device list; otherwise the device list opens only when
                // getInstallationActivity returns non-null.
                if (AccountManager.instance.notifyEnabled) {
                    installationProgressFragment.openRequest(installationProgressFragment.getStringSafe(R.string.log_in_required), installationProgressFragment.getStringSafe(R.string.log_in_as_subscriber), 3, new DialogCallback(17));
                    return;
                } else {
                    if (installationProgressFragment.getInstallationActivity() != null) {
                        installationProgressFragment.getInstallationActivity().startActivity(new Intent(installationProgressFragment.getInstallationActivity(), ActivityDeviceList.class));
                        return;
                    }
                    return;
                }
            case 7:
                ((CloudIdNotFoundFragment) obj).listener.onRetryRequested();
                return;
            case 8:
                UnlinkStepFragment unlinkStepFragment = (UnlinkStepFragment) obj;
                int i7 = UnlinkStepFragment.INITIAL_MODE;
                // Opens a warning request with code 7, whose outcome is handled by an
                // UnlinkStepListener on the same fragment.
                unlinkStepFragment.openRequest(unlinkStepFragment.getStringSafe(R.string.warning___), "This should only be performed if you wish to move the cloud adapter to a different account", 7, new UnlinkStepListener(unlinkStepFragment));
                return;
            case 9:
                InstallProgressFragment installProgressFragment = (InstallProgressFragment) obj;
                installProgressFragment.progress = 1;
                installProgressFragment.getActivity().onBackPressed();
                return;
            case 10:
                InstallTypeScreen installTypeScreen = (InstallTypeScreen) obj;
                ((SettingsPresenter) installTypeScreen.callbacks).showScreenWithAutoRetry(true);
                return;
            case 11:
                DaySchedulingActivity daySchedulingActivity = (DaySchedulingActivity) obj;
                daySchedulingActivity.getClass();
                Iterator<CameraDevice> iterator = AccountManager.instance.cameras.iterator();
                String translatedString;
                // Finds the message for the day schedule dialog, and the first IP camera model
                // with a microphone decides it. If the screen's category filter is not alerts, the
                // read-only notice is used and the scan stops; under the alerts filter every
                // camera is passed over and the message ends empty. For example, two microphone IP
                // cameras under the alerts filter give an empty message, while under any other
                // filter the first one gives the notice.
                while (true) {
                    if (!iterator.hasNext()) {
                        translatedString = "";
                        break;
                    }
                    CameraDevice cameraDevice = iterator.next();
                    if (!cameraDevice.isIpCamModel() || !cameraDevice.hasMicrophone) {
                        continue;
                    }
                    // categoryFilterKey must be a valid ordinal of FilterCategory; it is read only
                    // once a qualifying camera is found, so with no such camera the extras are
                    // never touched.
                    int categoryIndex = daySchedulingActivity.getIntent().getExtras().getInt("categoryFilterKey");
                    if (FilterCategory.values()[categoryIndex] != FilterCategory.CATEGORY_FILTER_ALERTS) {
                        translatedString = PelvilorUtils.getTranslatedString(daySchedulingActivity.getApplicationContext(), R.string.schedule_not_applied_read_only);
                        break;
                    }
                }
                // The YesNoDialog is shown even when the message is empty, under the activity's
                // tag.
                YesNoDialog yesNoDialog = new YesNoDialog();
                Bundle bundle = new Bundle();
                bundle.putString("message", translatedString);
                yesNoDialog.setArguments(bundle);
                yesNoDialog.show(daySchedulingActivity.getFragmentManager(), daySchedulingActivity.tag);
                return;
            case 12:
                DialogFragment dialogFragment = (ActionSettingsDialog) obj;
                dialogFragment.dismiss();
                return;
            case 13:
                YesNoDialog yesNoDialog2 = (YesNoDialog) obj;
                ((YesNoDialog.OnConfirmListener) yesNoDialog2.getActivity()).confirm();
                yesNoDialog2.dismiss();
                return;
            default:
                TimeSchedulingActivity timeSchedulingActivity = (TimeSchedulingActivity) obj;
                timeSchedulingActivity.getClass();
                Intent intent2 = new Intent(timeSchedulingActivity, DaySelectorActivity.class);
                Bundle bundle2 = new Bundle();
                ScheduleEditor presenter = timeSchedulingActivity.presenter;
                // The selected day's schedule list goes in as a Serializable, so the list object
                // must implement Serializable or this cast throws. The day is also sent on its
                // own, and the day selector is started for a result under request code 1.
                bundle2.putSerializable("bundleList", (Serializable) (List) presenter.schedulesByDay.get(presenter.selectedDay));
                intent2.putExtra("bundle", bundle2);
                intent2.putExtra("day", timeSchedulingActivity.presenter.selectedDay);
                timeSchedulingActivity.startActivityForResult(intent2, 1);
                return;
        }
    }
}
