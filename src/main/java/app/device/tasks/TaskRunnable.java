/*
 * Deferred UI and messaging actions for the app's screens: a type code picks the branch in run(),
 * and the target is cast to the class that branch needs. Branches cover the event-stream refresh
 * result, scripted sign-in in a web view, opening camera selection, discovery completion, adapter
 * unlink after a timeout and a device shadow refresh over MQTT. Android views may only be touched
 * on the UI thread, so the branches that update views must run there. A target of the wrong class
 * throws ClassCastException.
 */
package app.device.tasks;

import app.core2.AccountManager;
import app.evvinor.fragments.CameraSelectFragment;
import app.evvinor.fragments.DiscoveryProgressFragment;
import app.evvinor.fragments.HikvisionLoginCallback;
import app.evvinor.fragments.AddDvrViaIpFragment;
import app.camera3.CameraDevice;
import app.cameralist.CameraListAdapter2;
import app.discovery.CameraListFragment;
import app.discovery.DiscoveryFragment;
import app.ui.handlers.BaseActivity;
import app.iot.IotShadowClient;
import app.iot.ShadowUtils;
import app.unlink.UnlinkPresenter;
import app.unlink.UnlinkResultHandler;
import app.pelvilor.util.PelvilorUtils;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivityWebScreens;
import com.pelvilor.manythingviewer.Activities.RefreshStreamTask;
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
     * Selects the branch in run(). Any value without its own case falls through to the MQTT shadow
     * refresh.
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
            case 5: {
                final ActivityCoverFlowStream stream = ((RefreshStreamTask) target).stream;
                // Type 5 ends the pull-to-refresh spinner first, whichever message is shown
                // afterwards.
                stream.swipeContainer.setRefreshing(false);
                // With no cached date and no selected items, the info text is just hidden (4 is
                // View.INVISIBLE).
                if (stream.cachedDate == null && stream.selectedItems.size() < 1) {
                    stream.eventInfoText.setVisibility(4);
                    return;
                }
                // An empty thumbnail list on the selected device shows the no-matching-events text
                // (0 is View.VISIBLE) and reports it to analytics.
                if (BaseActivity.selectedDevice.thumbs.size() < 1) {
                    stream.eventInfoText.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.britetor_no_matching_events));
                    stream.sendBritetorAnalytics("message_no_matching_events", null);
                    stream.eventInfoText.setVisibility(0);
                    return;
                }
                try {
                    // Otherwise the event count is reported; for example, 12 thumbnails send
                    // events_count 12. A JSON failure skips only the analytics event, and the text
                    // is hidden either way.
                    final JSONObject obj = new JSONObject();
                    obj.put("events_count", BaseActivity.selectedDevice.thumbs.size());
                    stream.sendBritetorAnalytics("load_events_success", obj);
                } catch (JSONException ex) {
                    ex.toString();
                }
                stream.eventInfoText.setVisibility(4);
                break;
            }
            case 6: {
                // Type 6 signs in by filling the page's username and password fields by id and
                // clicking the signin element. If the page lacks those ids, the script fails
                // inside the page and nothing is reported here.
                final ActivityWebScreens activityWebScreens = (ActivityWebScreens) target;
                // Credentials are quoted as JavaScript string literals before being injected into the page.
                activityWebScreens.webView.loadUrl("javascript:(function() { document.getElementById('username').value = " + JSONObject.quote(AccountManager.instance.email) + ";document.getElementById('password').value = " + JSONObject.quote(AccountManager.instance.password) + ";document.getElementById('signin').click();})()");
                break;
            }
            case 7: {
                final BaseActivity caInstallationActivity = (CAInstallationActivity) target;
                final int zero = CAInstallationActivity.ZERO;
                caInstallationActivity.getClass();
                // Type 7 replaces the current screen with a camera selection fragment limited to
                // the network. The flag is set before replaceFragment, so the fragment being shown
                // already carries it.
                final CameraSelectFragment fragment = new CameraSelectFragment();
                fragment.restrictToNetwork = true;
                caInstallationActivity.replaceFragment(fragment);
                break;
            }
            case 8: {
                final AddDvrViaIpFragment fragment = ((HikvisionLoginCallback) target).fragment;
                // Type 8 resets the login fragment's button text to the translated continue label.
                fragment.subscriberButtonText.setText(fragment.getString(R.string._continue));
                break;
            }
            case 9: {
                final DiscoveryProgressFragment discoveryProgressFragment = (DiscoveryProgressFragment) target;
                // Type 9 finishes discovery and stops the network scanner before the results are
                // collected.
                discoveryProgressFragment.finishDiscovery();
                discoveryProgressFragment.networkScanner.stop();
                if (discoveryProgressFragment.discoveredCameras.size() == 0) {
                    discoveryProgressFragment.discoveryListener.onNothingFound();
                    break;
                }
                final DiscoveryProgressFragment.DiscoveryListener discoveryListener = discoveryProgressFragment.discoveryListener;
                // Cameras are copied out of the discovered map in its key iteration order.
                // Example: a map with two entries gives a two-item list, passed once to
                // onCamerasFound.
                final ArrayList<CameraDevice> list = new ArrayList<CameraDevice>();
                final Iterator iterator = discoveryProgressFragment.discoveredCameras.keySet().iterator();
                while (iterator.hasNext()) {
                    list.add((CameraDevice) discoveryProgressFragment.discoveredCameras.get((String) iterator.next()));
                }
                discoveryListener.onCamerasFound(list);
                break;
            }
            case 10: {
                final DiscoveryFragment discoveryFragment = (DiscoveryFragment) target;
                // Type 10 just asks the discovery fragment to refresh its list.
                discoveryFragment.refreshList();
                break;
            }
            case 11: {
                final UnlinkPresenter unlinkPresenter = (UnlinkPresenter) target;
                // finishUnlink runs as soon as publish returns. The publish outcome goes to
                // UnlinkResultHandler.
                unlinkPresenter.differentAccount = true;
                // Type 11 marks the unlink as being for a different account and records an
                // adapter-timeout analytics event before publishing.
                unlinkPresenter.getAnalytics().track("unlink_adapter", "uninstall_action_adapter_timeout");
                ((IotShadowClient) unlinkPresenter.getConnection()).publish(CameraDevice.buildUninstallState(null).toString(), new UnlinkResultHandler(unlinkPresenter));
                unlinkPresenter.finishUnlink();
                break;
            }
            default: {
                // The default branch requests the current device shadow by publishing an empty
                // message to the thing's shadow get topic at QoS 0, which means at most once
                // delivery.
                final IotShadowClient iotShadowClient = (IotShadowClient) target;
                iotShadowClient.getClass();
                try {
                    // Nothing is sent while there is no MQTT client.
                    if (iotShadowClient.mqttClient != null) {
                        iotShadowClient.mqttClient.publishString("", ShadowUtils.topicFor(iotShadowClient.link.getThingName(), "/shadow/get"), AWSIotMqttQos.QOS0);
                        // tryAcquire blocks this thread for up to two seconds. If no permit
                        // becomes available in that time, another refresh is scheduled.
                        if (!iotShadowClient.semaphore.tryAcquire(2L, TimeUnit.SECONDS)) {
                            iotShadowClient.scheduleRefresh();
                        }
                    }
                } catch (AmazonClientException ex) {
                    // Publish errors and interruptions are swallowed, so a failed request is not
                    // retried from this branch.
                    ex.toString();
                } catch (InterruptedException ex) {
                    ex.toString();
                }
                break;
            }
        }
    }
}
