/*
 * Routes many unrelated callbacks through one class: the constructor stores an integer kind and a
 * target object, and the interface methods cast target to the type they serve. Only accept
 * branches on kind, sending kinds 10, 12 and 15 to their own handlers and every other value to the
 * AnalyticsSetting handler; the remaining methods ignore kind. Paths cover label search results,
 * MelroTro errors, unlink confirmation, plan purchase through Google Play Billing, camera device
 * info and firmware checks, IoT connect status, and dismissing a recording-mode dialog.
 */
package app.device.tasks;

import android.view.View;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.internal.measurement.x_2;
import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivityMyPlan;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.HttpUtil;
import app.devicesetup.FirmwareUpdateThread;
import app.devicesetup.HikvisionInstaller;
import app.devicesetup.HttpClient;
import app.dialog2.MessageDialogFragment;
import app.install2.InstallTypePresenter;
import app.iot.ConnectState;
import app.iot.ConnectTimeoutTask;
import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.PlanDialogListener;
import app.unlink.UnlinkPresenter;
import app.unlink.UnlinkStepFragment;
import app.camera3.CameraDevice;
import melroTro.MelroTroPresenter;
import melroTro.MelroTroView;
import app.mvp.BasePresenter;
import britetor.BritetorUtils;
import settings.items.AnalyticsSetting;
import settings.items.BaseSetting;
import settings.items.RecordingModeSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class SwitchCallback implements
    app.devicesetup.ResponseHandler,
    Consumer,
    SkuDetailsResponseListener,
    app.header.HeaderBar.BackListener,
    MessageDialogFragment.DialogResultListener,
    app.callback.IotCallback,
    Action

{

    // Selects the branch in accept: 10, 12 and 15 have their own cases and any other value reaches
    // the default case; no other method reads it.
    public final int kind;

    // Cast separately by each callback, so an instance whose target has a different type throws
    // ClassCastException when that callback fires.
    public final Object target;

    public SwitchCallback(int selector, Object target) {
        this.kind = selector;

        this.target = target;
    }

    @Override
    public final void accept(Object input) throws Exception {
        switch (this.kind) {
            case 10: {
                ActivityCoverFlowStream owner = (ActivityCoverFlowStream) this.target;
                HttpUtil.Response response = (HttpUtil.Response) input;
                // parseResults fills owner.labelItems from the response body, and the adapter is
                // notified afterwards so the list redraws with the new items.
                BritetorUtils.parseResults(response.body, owner.labelItems);
                owner.labelAdapter.notifyDataSetChanged();
                // The search box appears only with more than 10 items: 11 items show it, 10 hide
                // it.
                owner.britetorSearchView.setVisibility(owner.labelItems.size() > 10 ? View.VISIBLE : View.GONE);

                // With no items, a chosen date gives the date-specific message and no date gives
                // the generic one; any item clears the message with an empty string.
                if (owner.selectedTime != null && owner.labelItems.size() < 1) {
                    owner.setEmptyMessage(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.britetor_no_data_for_date));
                    owner.sendBritetorAnalytics("message_no_analytics_data_for_date", null);
                } else if (owner.labelItems.size() < 1) {
                    owner.setEmptyMessage(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.britetor_no_data_found));
                    owner.sendBritetorAnalytics("message_no_analytics_data_found", null);
                } else {
                    owner.setEmptyMessage("");
                }

                // This runs after every branch above, so load_texts_success is sent even for an
                // empty list, with texts_count 0; props.put can throw JSONException, which accept
                // declares.
                JSONObject props = new JSONObject();
                int textsCount = BritetorUtils.countInList("text", owner.labelItems);
                props.put("texts_count", textsCount);
                owner.sendBritetorAnalytics("load_texts_success", props);
                return;
            }
            case 12: {
                Throwable throwable = (Throwable) input;
                throwable.getMessage();
                return;
            }
            case 15: {
                BasePresenter presenter = (MelroTroPresenter) this.target;
                // Kind 15 shows the error on the presenter's view with code -1 and the throwable's
                // toString text, which includes its class name.
                Throwable throwable = (Throwable) input;
                ((MelroTroView) presenter.view).showError(-1, throwable.toString());
                return;
            }
            default: {
                // Any kind other than 10, 12 or 15 lands here and expects a Disposable input;
                // other input fails the cast before error dialog 3 opens with empty title and
                // text.
                BaseSetting setting = (AnalyticsSetting) this.target;
                Disposable disposable = (Disposable) input;
                setting.activity.showErrorDialog(3, "", "");
                return;
            }
        }
    }

    // Whichever button was pressed, the current time is stored as lastUnlinkMs in preferences
    // named after UnlinkPresenter, and only then is the hosting activity finished; apply() writes
    // in the background, so finishing does not wait for the disk.
    @Override
    public final void onResult(int which, MessageDialogFragment dialog) {
        UnlinkStepFragment unlinkStepFragment = (UnlinkStepFragment) this.target;
        int initialMode = UnlinkStepFragment.INITIAL_MODE;
        PelvilorApplication.appContext.getSharedPreferences(UnlinkPresenter.class.getSimpleName(), 0).edit()
                .putLong("lastUnlinkMs", System.currentTimeMillis()).apply();
        unlinkStepFragment.requireActivity().finish();
    }

    // Only a billing response code of 0 continues; any other code returns with no dialog. Inside,
    // isPaypalAccount is checked first, then provider "apple" or "apple_group", then "amazon", and
    // a billing flow launches only when none of them match.
    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List skus) {
        ActivityMyPlan owner = (ActivityMyPlan) this.target;
        boolean debugEnabled = ActivityMyPlan.purchaseInProgress;
        if (billingResult.getResponseCode() == 0) {
            try {
                owner.gmsClient = new x_2(0);
                ArrayList usablePlans = new ArrayList<>();
                boolean found = false;
                // Each upgrade id gets "_sub" appended and is lowercased before the lookup, so
                // "Pro" is checked as "pro_sub"; matches are collected and found is set.
                for (int i = 0; i < owner.upgradeIds.size(); i++) {
                    String googleId = (String) owner.upgradeIds.get(i) + "_sub";
                    x_2 client = owner.gmsClient;
                    String candidate = googleId.toLowerCase();
                    if (((Map) client.c).containsKey(candidate)) {
                        usablePlans.add(googleId.toLowerCase());
                        found = true;
                    }
                }
                if (ActivityMyPlan.isPaypalAccount(owner.isFreeAccount)) {
                    AnalyticsLogger.logPopupView("plan_existing_paypal_p");
                    owner.showDialog(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.to_change_your_subscription),
                            PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.continue_stop_subscription_replace), 9,
                            new PlanDialogListener(owner));
                } else {
                    AccountManager accountManager = AccountManager.instance;
                    String paymentProvider = accountManager.accountLimits.provider;
                    // The provider comes from the shared AccountManager instance; a null provider
                    // throws here and ends in the catch below, so nothing is shown.
                    if (paymentProvider.equals("apple") || paymentProvider.equals("apple_group")) {
                        AnalyticsLogger.logPopupView("plan_existing_apple_p");
                        owner.showErrorDialog(10, PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.to_change_your_subscription),
                                PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.my_plan_existing_apple_subscription_text));
                    } else if (accountManager.accountLimits.provider.equals("amazon")) {
                        AnalyticsLogger.logPopupView("plan_existing_amazon_p");
                        // Unlike the "apple" branch, these texts are fixed English strings rather
                        // than translated resources; both branches use error dialog code 10.
                        owner.showErrorDialog(10, "To change your subscription",
                                "Please cancel your Amazon subscription before purchasing a Google Play subscription");
                    } else if (found) {
                        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                        ArrayList skuList = new ArrayList<>();
                        skuList.add(null);
                        builder.setSkuDetails((SkuDetails) skuList.get(0));
                        BillingFlowParams googleQueryParams = builder.build();
                        owner.billingClient.launchBillingFlow(owner, googleQueryParams);
                        Arrays.toString(usablePlans.toArray());
                    } else {
                        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                        ArrayList skuList = new ArrayList<>();
                        skuList.add(null);
                        builder.setSkuDetails((SkuDetails) skuList.get(0));
                        BillingFlowParams googleQueryParams = builder.build();
                        owner.billingClient.launchBillingFlow(owner, googleQueryParams);
                    }
                }
            } catch (Exception e) {
                e.toString();
            }
        }
    }

    // Handles the reply to a device-info request: a reply that fails isOkResponse goes to
    // requestSetup as is; an OK reply is parsed as HTTP, its XML body converted to JSON and the
    // DeviceInfo element read, whose absence throws JSONException and also ends in requestSetup
    // with the error text.
    @Override
    public final void onResponse(String response) {
        HikvisionInstaller updater = (HikvisionInstaller) this.target;
        int state = HikvisionInstaller.DEFAULT_STATE;
        if (HikvisionInstaller.isOkResponse(response)) {
            HttpClient.HttpResponse parsed = HttpClient.parseResponse(response);
            try {
                JSONObject deviceInfo = XML.toJSONObject(parsed.body).getJSONObject("DeviceInfo");
                boolean hasMac = deviceInfo.has("macAddress");
                CameraDevice camera = updater.camera;
                // Mac address, model and serial number are copied only when present, so missing
                // keys keep whatever the camera already held.
                if (hasMac) {
                    camera.macAddress = deviceInfo.optString("macAddress");
                }
                if (deviceInfo.has("model")) {
                    camera.model = deviceInfo.optString("model");
                }
                if (deviceInfo.has("serialNumber")) {
                    camera.serialNumber = deviceInfo.optString("serialNumber");
                }
                boolean belowCap;
                boolean needsUpdate;
                if (deviceInfo.has("firmwareVersion")) {
                    String currentVersion = deviceInfo.getString("firmwareVersion");
                    camera.firmware = currentVersion;
                    String newVersion = camera.newFirmwareVersion;
                    String.format("currentFirmwareVersion: %s, newFirmwareVersion: %s", currentVersion, newVersion);
                    String releasedDate = deviceInfo.optString("firmwareReleasedDate");
                    String[] newParts = newVersion.split("_");
                    int currentDate;
                    int newDate;
                    // the new version string carries its release date after an underscore
                    if (!releasedDate.isEmpty() && newParts.length > 1) {
                        // Only the digits of the released date are kept before parsing; a
                        // non-numeric date part or one beyond int range throws
                        // NumberFormatException, which the JSONException catch does not take.
                        // Without both dates each side is 0, so only the version strings decide.
                        currentDate = Integer.parseInt(PelvilorUtils.retainCharsIn(releasedDate, "1234567890"));
                        newDate = Integer.parseInt(newParts[1]);
                    } else {
                        currentDate = 0;
                        newDate = 0;
                    }
                    String[] versionParts = newVersion.split("_");
                    // The new version is cut at its first underscore and both versions keep only
                    // digits and dots: "V5.5.0_123456" gives newBase "V5.5.0", newSimple "5.5.0"
                    // and newDate 123456.
                    String newBase = versionParts.length > 1 ? versionParts[0] : newVersion;
                    String currentSimple = PelvilorUtils.retainCharsIn(currentVersion, "1234567890.");
                    String newSimple = PelvilorUtils.retainCharsIn(newBase, "1234567890.");
                    String.format("currentFirmwareVersionSimple: %s, newFirmwareVersionSimple: %s", currentSimple, newSimple);
                    String versionCap = camera.firmwareVersionCap;
                    // belowCap holds only when a cap is set (not null, not empty, not the text
                    // "null") and isVersionNewerThan reports the current version is not newer than
                    // it.
                    belowCap = versionCap != null && !versionCap.isEmpty() && !camera.firmwareVersionCap.equals("null")
                            && !PelvilorUtils.isVersionNewerThan(currentSimple, camera.firmwareVersionCap);
                    String.format("%s isLowerThanFirmwareVersionCap (%s): %s", currentSimple, camera.firmwareVersionCap, Boolean.valueOf(belowCap));
                    // An update is needed unless both the simple versions and the dates match;
                    // "5.5.0" against "5.5.0" with dates 0 and 0 goes to onUpToDate.
                    needsUpdate = !(currentSimple.equals(newSimple) && currentDate == newDate);
                } else {
                    // Without a reported firmware version the camera always goes to download, as
                    // needsUpdate and belowCap are both set true.
                    needsUpdate = true;
                    belowCap = true;
                }
                if (needsUpdate) {
                    // The too-new message stops the update only when a cap exists and the current
                    // version is above it; with no cap belowCap is false but the inner check
                    // fails, so the download still starts.
                    if (!belowCap) {
                        String versionCap = camera.firmwareVersionCap;
                        if (versionCap != null && !versionCap.isEmpty() && !camera.firmwareVersionCap.equals("null")) {
                            updater.showMessage(String.format(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.firmware_version_too_new),
                                    camera.displayName, camera.firmware, PelvilorUtils.getAppLabel()));
                            return;
                        }
                    }
                    updater.setStatus(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.downloading_firmware));
                    updater.setProgress(0.325F);
                    new FirmwareUpdateThread(updater).start();
                    return;
                }
                updater.onUpToDate();
            } catch (JSONException e) {
                e.toString();
                updater.requestSetup(e.toString());
            }
        } else {
            updater.requestSetup(response);
        }
    }

    // Receives the IoT publish outcome; SwitchTask.statusChanged sends 1 on delivery and 2
    // otherwise. On 1 the ConnectState is marked inactive and a ConnectTimeoutTask for its
    // timeoutSeconds runs on the io scheduler; any other state logs hello_action_failure and shows
    // a connection error.
    @Override
    public final void onStatus(int state) {
        InstallTypePresenter owner = (InstallTypePresenter) this.target;
        if (state == 1) {
            ConnectState cS2 = owner.shadowUpdateListener;
            cS2.active = false;
            CompositeDisposable disposables = cS2.disposables;
            int timeoutSeconds = cS2.timeoutSeconds;
            ConnectTimeoutTask timeoutTask = new ConnectTimeoutTask(cS2, timeoutSeconds);
            Single pipeline = Single.fromCallable(timeoutTask);
            Scheduler io = Schedulers.io();
            // The subscription joins the state's CompositeDisposable, so disposing that container
            // cancels the pending timeout task.
            disposables.add(pipeline.subscribeOn(io).observeOn(io).subscribe());
        } else {
            owner.getAnalytics().logEvent("hello_action_failure");
            owner.view.showConnectionError();
        }
    }

    // Ignores kind and dismisses the dialog on the RecordingModeSetting's activity.
    @Override
    public final void run() {
        ((RecordingModeSetting) this.target).activity.dismissDialog();
    }

}
