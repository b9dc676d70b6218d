package app.device.tasks;

import app.core2.AccountManager;
import app.evvinor.fragments.CameraSelectFragment;
import app.evvinor.fragments.DiscoveryProgressFragment;
import app.evvinor.fragments.HikvisionLoginCallback;
import evvinor.HikvisionLoginFragment;
import app.camera3.CameraDevice;
import app.cameralist.CameraListAdapter2;
import completion.CountdownTask;
import core.EventCollector;
import app.core.SyncTarget;
import app.discovery.CameraListFragment;
import app.discovery.DiscoveryFragment;
import app.dispatch.CallbackAdapter;
import app.ui.handlers.BaseActivity;
import app.iot.IotShadowClient;
import app.iot.ShadowUtils;
import render.RenderQueue;
import session.SessionManager;
import app.unlink.UnlinkPresenter;
import app.unlink.UnlinkResultHandler;
import app.pelvilor.util.PelvilorUtils;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivityWebScreens;
import com.pelvilor.manythingviewer.Activities.CAInstallation.CAInstallationActivity;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

// Runs the deferred action selected by type against its target.
public final class TaskRunnable implements Runnable {
    /**
     * type picks the branch in run(). target must be the class that branch casts to, or run()
     * throws ClassCastException.
     */
    public final int type;
    public final Object target;

    public TaskRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void run() {
        switch (type) {
            case 0: {
                DispatchContext dc = (DispatchContext) target;
                // The work runs through the client's runExclusive.
                // DownloadSuccessCallback.execute() then reports progress for every cached target
                // in this context.
                dc.client.runExclusive(new DownloadSuccessCallback(0, dc));
                break;
            }
            case 1: {
                final EventCollector collector = (EventCollector) target;
                final SyncTarget.SyncAction action = collector.currentAction();
                collector.dispatch(action, 1028, new CallbackAdapter(4, action));
                // The worker is released only after dispatch returns normally.
                collector.worker.release();
                break;
            }
            case 2: {
                final SessionManager.Reference reference = (SessionManager.Reference) target;
                // The done flag makes this idempotent: a second run neither calls the listener
                // again nor touches the reference list.
                if (!reference.done) {
                    if (reference.listener != null) {
                        reference.listener.onRelease(reference.value);
                    }
                    reference.outer.references.remove(reference);
                    reference.done = true;
                }
                break;
            }
            case 3: {
                final CountdownTask task = (CountdownTask) target;
                // Runs under the task's lock. A finished task is ignored. Above zero it just
                // waits, exactly zero completes, and below zero fails. Example: count 2 leaves 1
                // on the first run and completes on the second.
                synchronized (task.lock) {
                    if (task.finished) {
                        return;
                    }
                    --task.count;
                    if (task.count > 0L) {
                        return;
                    }
                    if (task.count < 0L) {
                        task.fail(new IllegalStateException());
                        break;
                    }
                    task.complete();
                    break;
                }
            }
            case 4: {
                final RenderQueue queue = (RenderQueue) target;
                queue.ready = true;
                queue.flush();
                break;
            }
            case 5: {
                final ActivityCoverFlowStream stream = ((ActivityCoverFlowStream.RefreshStreamTask) target).stream;
                stream.swipeContainer.setRefreshing(false);
                // With no date and no selected items the message is hidden (4 is View.INVISIBLE)
                // and no analytics are sent.
                if (stream.selectedDate == null && stream.selectedItems.size() < 1) {
                    stream.eventInfoText.setVisibility(4);
                    return;
                }
                // An empty event list shows the no-match message (0 is View.VISIBLE) and returns
                // before the success analytics.
                if (BaseActivity.selectedDevice.events.size() < 1) {
                    stream.eventInfoText.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.britetor_no_matching_events));
                    stream.sendBritetorAnalytics("message_no_matching_events", null);
                    stream.eventInfoText.setVisibility(0);
                    return;
                }
                try {
                    final JSONObject obj = new JSONObject();
                    obj.put("events_count", BaseActivity.selectedDevice.events.size());
                    stream.sendBritetorAnalytics("load_events_success", obj);
                } catch (JSONException ex) {
                    // A JSON failure only drops the analytics event. The message is still hidden
                    // below.
                    ex.toString();
                }
                stream.eventInfoText.setVisibility(4);
                break;
            }
            case 6: {
                final ActivityWebScreens activityWebScreens = (ActivityWebScreens) target;
                // Credentials are quoted as JavaScript string literals before being injected into the page.
                activityWebScreens.webView.loadUrl("javascript:(function() { document.getElementById('username').value = " + JSONObject.quote(AccountManager.instance.email) + ";document.getElementById('password').value = " + JSONObject.quote(AccountManager.instance.password) + ";document.getElementById('signin').click();})()");
                break;
            }
            case 7: {
                final BaseActivity caInstallationActivity = (CAInstallationActivity) target;
                final int zero = CAInstallationActivity.ZERO;
                caInstallationActivity.getClass();
                final CameraSelectFragment fragment = new CameraSelectFragment();
                fragment.restrictToNetwork = true;
                caInstallationActivity.replaceFragment(fragment);
                break;
            }
            case 8: {
                final HikvisionLoginFragment fragment = ((HikvisionLoginCallback) target).fragment;
                fragment.subscriberButtonText.setText(fragment.P0(R.string._continue));
                break;
            }
            case 9: {
                final DiscoveryProgressFragment discoveryProgressFragment = (DiscoveryProgressFragment) target;
                final int defaultMode = DiscoveryProgressFragment.defaultMode;
                // Discovery is finished and the scanner stopped before either listener call,
                // whether or not anything was found.
                discoveryProgressFragment.finishDiscovery();
                discoveryProgressFragment.networkScanner.stop();
                if (discoveryProgressFragment.discoveredCameras.size() == 0) {
                    discoveryProgressFragment.discoveryListener.onNothingFound();
                    break;
                }
                final DiscoveryProgressFragment.DiscoveryListener discoveryListener = discoveryProgressFragment.discoveryListener;
                final ArrayList<CameraDevice> list = new ArrayList<CameraDevice>();
                // Cameras are passed in the key iteration order of discoveredCameras.
                final Iterator iterator = discoveryProgressFragment.discoveredCameras.keySet().iterator();
                while (iterator.hasNext()) {
                    list.add((CameraDevice) discoveryProgressFragment.discoveredCameras.get((String) iterator.next()));
                }
                discoveryListener.onCamerasFound(list);
                break;
            }
            case 10: {
                final DiscoveryFragment discoveryFragment = (DiscoveryFragment) target;
                final int defaultFlag = DiscoveryFragment.DEFAULT_FLAG;
                ((CameraListAdapter2) ((CameraListFragment) discoveryFragment.view).getCameraAdapter()).refreshList();
                break;
            }
            case 11: {
                final UnlinkPresenter unlinkPresenter = (UnlinkPresenter) target;
                // continueUnlink runs as soon as publish returns. The publish outcome goes to
                // UnlinkResultHandler.
                unlinkPresenter.differentAccount = true;
                unlinkPresenter.getAnalytics().track("unlink_adapter", "uninstall_action_adapter_timeout");
                ((IotShadowClient) unlinkPresenter.getIotClient()).publish(CameraDevice.buildUninstallState(null).toString(), new UnlinkResultHandler(unlinkPresenter));
                unlinkPresenter.continueUnlink();
                break;
            }
            default: {
                // Every type other than 0 to 11 lands here, so target must be an IotShadowClient.
                final IotShadowClient iotShadowClient = (IotShadowClient) target;
                iotShadowClient.getClass();
                try {
                    // With no MQTT client nothing is requested and no refresh is scheduled.
                    if (iotShadowClient.mqttClient != null) {
                        iotShadowClient.mqttClient.publishString("", ShadowUtils.topicFor(iotShadowClient.link.getThingName(), "/shadow/get"), AWSIotMqttQos.QOS0);
                        // Waits at most 2 seconds for the semaphore. On timeout a refresh is
                        // scheduled instead.
                        if (!iotShadowClient.semaphore.tryAcquire(2L, TimeUnit.SECONDS)) {
                            iotShadowClient.scheduleRefresh();
                        }
                    }
                } catch (AmazonClientException ex) {
                    ex.toString();
                } catch (InterruptedException ex) {
                    ex.toString();
                }
                break;
            }
        }
    }
}
