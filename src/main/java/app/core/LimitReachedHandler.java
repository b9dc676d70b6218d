/*
 * Handles the HTTP response to a recording-mode change and, in a second role, dispatches a
 * shuffle-mode change to ExoPlayer listeners. The same two fields serve both roles: owner must be
 * a RecordingModeSetting when used as an RxJava consumer and an EventTime when used as a listener
 * event, so each instance suits only one role and the other cast fails.
 */
package app.core;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.util.ListenerSet;

import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.Classes.license.LicenseChecker;
import com.pelvilor.manythingviewer.R;

import app.core2.AccountManager;
import app.core2.CameraDevice;
import app.core2.HttpUtil;
import app.ui.handlers.BaseActivity;
import app.pelvilor.util.PelvilorUtils;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import settings.items.BaseSetting;
import settings.items.RecordingModeSetting;

public final class LimitReachedHandler implements ListenerSet.Event, Consumer {
    public final Object owner;
    public final boolean previousValue;

    public LimitReachedHandler(Object property, boolean previousValue) {
        this.owner = property;
        this.previousValue = previousValue;
    }

    // On failure the previous value is restored and a 403 is reported as a plan limit;
    // on success the camera is asked to send its configuration.
    @Override
    public final void accept(Object obj) {
        BaseSetting recordingModeSetting = (RecordingModeSetting) this.owner;
        HttpUtil.Response response = (HttpUtil.Response) obj;
        // Success is judged from the status code alone; nothing else in the response is read.
        boolean success = PelvilorUtils.isSuccessStatus(response.code);
        ActivitySettingsNew activity = recordingModeSetting.activity;
        if (!success) {
            // The setting goes back to its earlier value before pending changes are flushed, so
            // the screen no longer shows the rejected choice.
            recordingModeSetting.setting.setValue(this.previousValue);
            activity.flushPendingChanges();
            // Only a 403 produces a dialog; any other failure is rolled back without a message.
            if (response.code == 403) {
                String ownerUid = BaseActivity.selectedDevice.getNodeId();
                AccountManager account = AccountManager.instance;
                // The plan text with license details is shown only when the selected device's node
                // id matches the signed-in account's uid; otherwise the dialog just advises
                // contacting the provider.
                if (ownerUid.contentEquals(account.uid)) {
                    activity.showErrorDialog(10, PelvilorUtils.getTranslatedString(activity, R.string.limit_reached),
                            PelvilorUtils.getTranslatedString(activity, R.string.your_plan_is_limited)
                            + LicenseChecker.describeLicense(account.licenseInfo) + ". \n"
                            + PelvilorUtils.getTranslatedString(activity, R.string.contact_provider_upgrade));
                } else {
                    activity.showErrorDialog(10, PelvilorUtils.getTranslatedString(activity, R.string.limit_reached), PelvilorUtils.getTranslatedString(activity, R.string.contact_provider_upgrade));
                }
            }
        } else {
            CameraDevice device = BaseActivity.selectedDevice;
            // The config request is subscribed on the io scheduler with no consumer, so its result
            // is not observed here.
            ConverterUtils.request("GET", device.host + "/sendcameratask?action=getconfig&uid=" + device.deviceId + "&token=" + AccountManager.instance.authToken, null, null,
                    null).subscribeOn(Schedulers.io()).subscribe();
        }
    }

    /**
     * Valid only for instances built with an EventTime owner; previousValue is passed as the
     * shuffle flag.
     */
    @Override
    public final void invoke(Object obj) {
        ((AnalyticsListener) obj).onShuffleModeChanged((AnalyticsListener.EventTime) this.owner, this.previousValue);
    }
}
