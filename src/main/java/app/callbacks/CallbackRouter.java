/*
 * Routes several kinds of asynchronous callbacks to UI screens, presenters and setup helpers: HTTP
 * responses, dialog results, billing product replies, device status changes and plain actions.
 * Each instance holds an integer kind and one target object, and it implements every listener
 * interface at once. Each interface method casts the target to the type that method (and, in four
 * of them, the kind) expects, then calls into that object's fields and methods. The kind only
 * chooses between bodies inside accept, onResult, onResponse and run; onSkuDetailsResponse and
 * onStatus ignore it. A kind paired with the wrong target type fails with a ClassCastException at
 * the cast.
 */
package app.callbacks;

import android.content.Intent;
import android.view.ViewGroup;

import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;
import com.pelvilor.manythingviewer.Activities.ActivityMyPlan;
import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.Activities.AlertRules.AlertRulesActivity;
import com.pelvilor.manythingviewer.Activities.PlanProductsCallback;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.rules.AlertRuleParser;
import app.mvp.ViewContract;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;
import app.evvinor.fragments.CameraSelectFragment;
import app.dvr.setup.AddDvrPresenter;
import app.dvr.setup.AddDvrView;
import app.dispatch.CallbackAdapter;
import app.camera3.CameraDevice;
import app.discovery.DiscoveryFragment;
import app.discovery.DeviceAuthPresenter;
import axis.AxisAuthenticator;
import axis.ParamResponseHandler;
import settings.items.NvrModeSetting;
import app.devicesetup.HikvisionInstaller;
import app.unlink.UnlinkPresenter;
import britetor.AnalyticsEntry;
import britetor.BritetorUtils;
import melroTro.MelroTroPresenter;
import app.dialog2.MessageDialogFragment;
import app.setup.DeviceSetup;
import app.device.tasks.ResultHandler;
import app.device.tasks.StatusHandler;
import app.ui.handlers.BaseActivity;
import app.ui.handlers.BasePresenterFragment;
import app.core2.CameraRecord;
import app.core2.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public final class CallbackRouter implements app.devicesetup.ResponseHandler, Consumer, SkuDetailsResponseListener, MessageDialogFragment.DialogResultListener, app.callback.IotCallback, Action {
    // Selects which callback body runs for the captured target.
    public final int kind;
    /**
     * The object every callback body casts and acts on; which type it must be depends on the kind
     * and on which interface method is invoked.
     */
    public final Object target;

    public CallbackRouter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 7 turns an analytics response into label views on the event-flow screen; any other kind
     * treats the target as the settings screen and opens the alert rules screen with the parsed
     * rules.
     */
    @Override
    public void accept(Object arg) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 7:
                {
                    ActivityEventFlow activityEventFlow = (ActivityEventFlow) target;
                    HttpUtil.Response response = (HttpUtil.Response) arg;
                    String data = response.body;
                    HashMap cache = activityEventFlow.analyticsCache;
                    // The parsed set is stored under the camera selected at this point, and the
                    // loop below reads the cache back through the selection again.
                    CameraRecord camera = BaseActivity.selectedCamera;
                    app.order.MultiComparator comparator = BritetorUtils.curMulticomparator;
                    // A HashSet collapses entries that AnalyticsEntry treats as equal, and it
                    // gives no fixed order, so the views below need not follow the order of the
                    // response.
                    HashSet analyticsSet = new HashSet<>();
                    try {
                        // The body must be a JSON object with a "result" array; isNull is true for
                        // both absent and null keys, so a missing label, text or confidence leaves
                        // that field at its default. A JSONException stops the loop, but the
                        // entries gathered so far are still cached below.
                        JSONArray results = new JSONObject(data).getJSONArray("result");
                        for (int m = 0; m < results.length(); m++) {
                            JSONObject result = results.getJSONObject(m);
                            AnalyticsEntry entry = new AnalyticsEntry();
                            if (!result.isNull("label")) {
                                entry.label = result.getString("label");
                            }
                            if (!result.isNull("text")) {
                                entry.text = result.getString("text");
                            }
                            if (!result.isNull("confidence")) {
                                // getInt narrows numbers, so a confidence of 87.6 is stored as 87.
                                entry.score = result.getInt("confidence");
                            }
                            analyticsSet.add(entry);
                        }
                    } catch (JSONException e) {
                        e.toString();
                    }
                    // put replaces any earlier set for this camera, so the cache keeps only the
                    // latest response per camera.
                    cache.put(camera, analyticsSet);
                    Iterator analyticsIterator = ((Set) cache.get(BaseActivity.selectedCamera)).iterator();
                    while (analyticsIterator.hasNext()) {
                        AnalyticsEntry analyticsEntry = (AnalyticsEntry) analyticsIterator.next();
                        ViewGroup viewGroup = activityEventFlow.britetorLabelsLayout;
                        if (viewGroup != null) {
                            // addView appends one view per entry after whatever the layout already
                            // holds; nothing is added while the layout is null.
                            viewGroup.addView(BritetorUtils.createAnalyticsView(activityEventFlow, analyticsEntry));
                        }
                    }
                    return;
                }
            default:
                {
                    BaseActivity settingsActivity = (ActivitySettingsNew) target;
                    HttpUtil.Response response = (HttpUtil.Response) arg;
                    // The dialog is dismissed before the alert rules screen starts; the parsed
                    // rules travel as a parcelable list under the "RuleList" extra.
                    settingsActivity.dismissDialog();
                    Intent intent = new Intent(settingsActivity, AlertRulesActivity.class);
                    intent.putParcelableArrayListExtra("RuleList", AlertRuleParser.parse(response.body));
                    settingsActivity.startActivity(intent);
                    return;
                }
        }
    }

    @Override
    public void onResult(int resultCode, MessageDialogFragment dialogFragment) {
        int kind = this.kind;
        Object target = this.target;
        // Kind 10 answers the camera-selection dynamic IP warning; every other kind answers the
        // discovery screen's please-wait dialog. There, result code 1 sets conflictFlag and tracks
        // the "don't show again" event, and any other code clears it and tracks "show again".
        if (kind != 10) {
            BasePresenterFragment discoveryFragment = (DiscoveryFragment) target;
            if (resultCode == 1) {
                ((DeviceAuthPresenter) discoveryFragment.presenter).conflictFlag = true;
                dialogFragment.dismiss();
                ((DeviceAuthPresenter) discoveryFragment.presenter).getAnalytics().track("please_wait_dont_show_again");
                return;
            }
            ((DeviceAuthPresenter) discoveryFragment.presenter).conflictFlag = false;
            dialogFragment.dismiss();
            ((DeviceAuthPresenter) discoveryFragment.presenter).getAnalytics().track("please_wait_show_again");
            return;
        }
        CameraSelectFragment cameraSelectFragment = (CameraSelectFragment) target;
        dialogFragment.dismiss();
        // The dialog is dismissed first in every case; result code 1 stops there, while any other
        // code clears warnDynamicIp and moves on through the next-step click.
        if (resultCode != 1) {
            cameraSelectFragment.warnDynamicIp = false;
            cameraSelectFragment.nextClickListener.onRightClick();
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {
        ActivityMyPlan.SubscriptionLoaderThread.SubscriptionWorker task = ((PlanProductsCallback) this.target).task;
        try {
            // A false return from the static handler and any exception thrown inside it both end
            // in showPlanError(1) on the worker's loader.
            if (!ActivityMyPlan.SubscriptionLoaderThread.onSkuDetailsResponse(task.loader, billingResult, skuDetailsList)) {
                task.loader.showPlanError(1);
            }
        } catch (Exception e) {
            boolean z = ActivityMyPlan.purchaseInProgress;
            e.toString();
            ActivityMyPlan.SubscriptionLoaderThread subscriptionLoaderThread = task.loader;
            int planError = ActivityMyPlan.SubscriptionLoaderThread.planError;
            subscriptionLoaderThread.showPlanError(1);
        }
    }

    @Override
    public void onResponse(String str) {
        if (this.kind != 5) {
            DeviceSetup deviceSetup = (DeviceSetup) this.target;
            // The "CONNECTION_ERROR" string marks the device as unreachable: status OFFLINE plus
            // an "offline" report, with no requests sent.
            if (!str.equals("CONNECTION_ERROR")) {
                try {
                    // Two installers are built, each on its own connection. The first asks for
                    // device info, and the second then replaces deviceSetup.client to query
                    // channel status. Each has its own try, so an UnknownHostException in the
                    // first still lets the second run, and each failure sets OFFLINE.
                    HikvisionInstaller installer = new HikvisionInstaller(deviceSetup.createConnection(), deviceSetup.camera);
                    deviceSetup.client = installer;
                    StatusHandler infoHandler = new StatusHandler(8, deviceSetup);
                    installer.client.sendRequest("GET", "/ISAPI/System/deviceInfo", null, null, new ResultHandler(7, installer, infoHandler));
                } catch (UnknownHostException e) {
                    e.toString();
                    deviceSetup.listener.setStatus("OFFLINE");
                }
                try {
                    (deviceSetup.client = new HikvisionInstaller(deviceSetup.createConnection(), deviceSetup.camera))
                            .queryChannelStatus(new CallbackAdapter(10, deviceSetup));
                } catch (UnknownHostException e) {
                    e.toString();
                    deviceSetup.listener.setStatus("OFFLINE");
                }
            } else {
                deviceSetup.listener.setStatus("OFFLINE");
                deviceSetup.reportAction("offline");
            }
            return;
        }
        AxisAuthenticator axisAuthenticator = (AxisAuthenticator) this.target;
        // A successful Axis reply is checked for RootPwdSet="yes": if present, the login action
        // starts; otherwise the stored password is cleared, forceRefresh is turned off and the
        // user is prompted. A failed reply fetches the root password page, handled by
        // ParamResponseHandler in mode 1.
        if (axisAuthenticator.isSuccess(str)) {
            boolean rootPasswordSet = str.contains("root.System.RootPwdSet=\"yes\"");
            AxisAuthenticator.LoginAction loginAction = axisAuthenticator.loginAction;
            if (rootPasswordSet) {
                loginAction.start();
            } else {
                AxisAuthenticator owner = axisAuthenticator;
                CameraDevice device = owner.device;
                device.forceRefresh = false;
                device.password = null;
                owner.promptPassword();
            }
            return;
        }
        axisAuthenticator.newRequest().sendRequest("GET", "/pwdroot/pwdRoot.shtml", null, null, new ParamResponseHandler(axisAuthenticator, 1));
    }

    @Override
    public void onStatus(int newState) {
        AddDvrPresenter boxManualSetupPresenter = (AddDvrPresenter) this.target;
        ViewContract view = boxManualSetupPresenter.view;
        // State 1 starts the session; any other state releases connectSemaphore, shows the
        // connection error and reports the device, while the success path leaves the semaphore
        // untouched.
        if (newState == 1) {
            ((AddDvrView) view).startSession();
        } else {
            boxManualSetupPresenter.connectSemaphore.release();
            ((AddDvrView) view).showConnectionError();
            boxManualSetupPresenter.reportDevice(boxManualSetupPresenter.deviceInfo);
        }
    }

    @Override
    public void run() {
        int kind = this.kind;
        Object target = this.target;
        // Kind 13 shows the unlink step dialog and kind 14 hides the link progress dialog; each
        // reads its holder's value when run executes, so the value must be a MessageDialogFragment
        // or null by then. Any other kind dismisses the NVR mode setting's activity dialog.
        switch (kind) {
            case 13:
                {
                    UnlinkPresenter unlinkPresenter = (UnlinkPresenter) target;
                    unlinkPresenter.view.showStep((MessageDialogFragment) unlinkPresenter.resultHolder.value);
                    return;
                }
            case 14:
                {
                    MelroTroPresenter melroTroPresenter = (MelroTroPresenter) target;
                    melroTroPresenter.view.hideProgressDialog((MessageDialogFragment) melroTroPresenter.linkResult.value);
                    return;
                }
            default:
                ((NvrModeSetting) target).activity.dismissDialog();
                return;
        }
    }
}
