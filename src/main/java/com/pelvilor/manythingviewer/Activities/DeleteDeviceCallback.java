/*
 * Runs when the delete confirmation closes and decides, from the account type and the device
 * status, whether to show an error or send a DELETE to the authenticator. Checks run in order:
 * close code, full account, then status code 2. Only when all pass is a request built from
 * AccountManager's URL and token. The request is subscribed on the io scheduler, and ResultHandler
 * runs afterwards. The subscription is stored in the device list activity's disposables.
 */
package com.pelvilor.manythingviewer.Activities;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.HashMap;

import account.Account;
import app.core.ConverterUtils;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.CameraDevice;
import app.core2.InfoDialogFragment;
import app.ui.handlers.BaseActivity;
import config.AppConfig;
import app.device.tasks.ResultHandler;
import app.pelvilor.util.PelvilorUtils;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Delete-device callback run when the delete confirmation dialog closes.
 * Only offline devices of a non-demo account are deleted on the server.
 */
public final class DeleteDeviceCallback implements InfoDialogFragment.DialogListener {

    public final CameraDevice device;
    public final DeleteDeviceHolder owner;

    public DeleteDeviceCallback(DeleteDeviceHolder owner, CameraDevice device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public final void onClosed(int code) {

        // Any close code other than 0 leaves the device untouched and shows nothing.
        if (code == 0) {

            // A non-full account never reaches the network call and gets the demo_account error
            // dialog instead.
            boolean ads = ((Account) AppConfig.getAccount()).isFullAccount();

            if (!ads) {
                BaseActivity.currentActivity.showErrorDialog(10,
                        PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.demo_account),
                        PelvilorUtils.getTranslatedString(BaseActivity.currentActivity, R.string.demo_cant_delete_cameras));
            } else {
                CameraDevice device = this.device;
                int condition = device.statusCode;

                // The DELETE is sent only when statusCode is exactly 2. Every other value shows
                // the only_offline_deleted error.
                if (condition != 2) {
                    BaseActivity.currentActivity.showErrorDialog(10, PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.error), PelvilorUtils.getTranslatedString(BaseActivity.currentActivity, R.string.only_offline_deleted));
                } else {
                    AnalyticsLogger.logPopupView("device_list_delete_device_b");
                    ActivityDeviceList owner = this.owner.activity;

                    AccountManager accountManager = AccountManager.instance;
                    // The path is authenticator base, then "/device/", node id and group. For
                    // example, node "n1" and group "g1" give "<base>/device/n1/g1".
                    String url = String.format("%s/device/%s/%s", accountManager.authenticatorUrl, device.getNodeId(), device.group);
                    HashMap<String, String> headers = new HashMap<>();
                    // The token is sent with the "PelvilorToken " scheme prefix.
                    headers.put("Authorization", "PelvilorToken " + accountManager.authToken);

                    // The request is built with no body and one Authorization header, and nothing
                    // is sent until subscribe() below.
                    Single httpRequest = ConverterUtils.request("DELETE", url, null, headers, null);
                    Scheduler ioScheduler = Schedulers.io();
                    // Both the work and the downstream callbacks run on the io scheduler.
                    // doAfterTerminate runs ResultHandler with code 10 after either success or
                    // error.
                    Disposable subscription = httpRequest
                            .subscribeOn(ioScheduler)
                            .observeOn(ioScheduler)
                            .doAfterTerminate(new ResultHandler(10, this, device))
                            .subscribe();
                    // Kept in the activity's disposables so the request can be disposed together
                    // with the others held there.
                    owner.disposables.add(subscription);
                }
            }
        }
    }
    @Override public final void onShown() {}
}
