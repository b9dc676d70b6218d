/*
 * Follows one attempt to connect a recorder by reading its device shadow. onRefresh, or a shadow
 * update for the tracked device, runs checkDeviceAuthentication. That method ends the attempt with
 * an activation, credential or no-channel error, or starts a single asynchronous scan of the
 * channels it found. active gates all of this work, and deviceInfo must be non-null whenever
 * active is true. connectSemaphore starts with no permits; it is released when an attempt ends or
 * the presenter detaches. ConnectionTimeoutThread waits up to 30 seconds for that permit and posts
 * a dialog update if none arrives.
 */
package app.dvr.setup;

import app.camera3.CameraDevice;
import app.device.tasks.ResultHandler;
import app.iot.IotShadowClient;
import app.mvp.BasePresenter;
import app.mvp.PresenterHost;

import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for the Add DVR screen
 */
public final class AddDvrPresenter extends BasePresenter<AddDvrView> {
    public final String tag = AddDvrPresenter.class.getSimpleName();

    /**
     * Shared between threads without locks; volatile makes each write visible to the other
     * threads.
     */
    public volatile boolean active = false;
    /**
     * Never reset here, so once a scan has started, later shadow updates for the same presenter do
     * not start another.
     */
    public volatile boolean channelsFound = false;
    /**
     * Zero initial permits, so tryAcquire in ConnectionTimeoutThread blocks until some path
     * releases a permit or the 30-second wait expires.
     */
    public final Semaphore connectSemaphore = new Semaphore(0);
    public CameraDevice deviceInfo;

    public AddDvrPresenter(AddDvrView mvpView, PresenterHost controller) {
        super(mvpView, controller);
    }

    @Override
    public final void onRefresh() { checkDeviceAuthentication(); }

    @Override
    public final void onShadowUpdated(String shadowId) {
        // shadowId must be non-null, since equals is called on it, and deviceInfo must be set
        // whenever active is true.
        if (!active) return;
        if (shadowId.equals(deviceInfo.shadowId)) {
            checkDeviceAuthentication();
        }
    }

    @Override
    public final void detach() {
        // Releasing before super.detach lets a waiting ConnectionTimeoutThread acquire the permit
        // and return without posting to the view.
        connectSemaphore.release();
        super.detach();
    }

    public final void reportDevice(CameraDevice deviceInfo) {
        app.iot.ShadowUtils.disableDevice(deviceInfo.shadowId, getConnection(), getAnalytics());
    }

    public final void checkDeviceAuthentication() {

        if (!active) return;

        // The lookup result is stored even when it is null, so a stale shadowDevice from an
        // earlier check is cleared.
        AwsIotShadow.Device device = ((IotShadowClient) getConnection()).getShadow().findDevice(deviceInfo);
        deviceInfo.shadowDevice = device;
        // No state changes in this branch and active stays true, so the next shadow update or
        // refresh checks again.
        if (device == null) {
            String s = "Couldn't find device shadow for %s";
            Object[] args = new Object[]{deviceInfo.hostAddress};
            String.format(s, args);
        } else {
            AwsIotShadow.Authentication authentication = device.getAuthentication();
            // With no authentication block yet the method returns and the attempt stays open.
            if (authentication == null) return;
            Boolean installed = authentication.needsActivation();
            // This branch runs only when needsActivation returns a non-null true; a null result
            // falls through to the credential checks.
            if (installed != null && authentication.needsActivation()) {
                // Needs activation
                view.showActivationRequired();
                getAnalytics().logDeviceEvent("add_ip_not_activated", deviceInfo, null);
                view.dismissSession();
                // Each ending branch shows its error, dismisses the session, reports the device,
                // releases connectSemaphore and clears active, which stops the timeout thread and
                // makes later shadow updates return early.
                reportDevice(deviceInfo);
                connectSemaphore.release();
                active = false;
            } else {
                Boolean authenticated = authentication.getAuthenticated();
                if (authenticated != null && !authenticated) {
                    // Credentials Rejected
                    ++deviceInfo.rebootCount;
                    view.showInvalidCredentialsError();
                    reportDevice(deviceInfo);
                    getAnalytics().logDeviceEvent("add_ip_invalid_credentials", deviceInfo, null);
                    view.dismissSession();
                    connectSemaphore.release();
                    active = false;
                } else {
                    // A null authenticated value matches neither branch, so nothing happens and
                    // the attempt waits for a later shadow state.
                    authenticated = authentication.getAuthenticated();
                    if (authenticated != null && authenticated) {
                        // Authenticated Successfully
                        if (active) {
                            // With info or channels still missing, nothing ends the attempt,
                            // although add_ip_connected is still logged below.
                            if (device.getInfo() != null) {
                                if (device.getChannels() != null && device.getChannels().size() >= 1) {
                                    if (!channelsFound) {
                                        // The flag is set before the scan starts so that shadow
                                        // updates arriving during the scan skip this block.
                                        channelsFound = true;
                                        CameraDevice.applyShadow(device, deviceInfo, getDevice());
                                        JSONArray channelIds = new JSONArray();
                                        String channelId;
                                        // Each key of the channel map is put into the array as a
                                        // string, so channels keyed "1" and "2" give ["1","2"];
                                        // DeviceInfoUtils later reads each entry with getInt.
                                        for (Iterator iterator = device.getChannels().keySet().iterator(); iterator.hasNext(); channelIds.put(channelId)) {
                                            channelId = (String)iterator.next();
                                        }
                                        try {
                                            JSONObject params = new JSONObject();
                                            params.put("channels", channelIds);
                                            getAnalytics().logDeviceEvent("add_ip_found_channels", deviceInfo, params);
                                        } catch (JSONException exc) {
                                            exc.toString();
                                        }
                                        ArrayList<CameraDevice> devices = new ArrayList<>();
                                        devices.add(deviceInfo);
                                        // The scan covers just this one device, and ResultHandler
                                        // carries channelIds; this path leaves active set and does
                                        // not release the semaphore.
                                        CameraDevice.startAsyncScan(devices, new ResultHandler(11, this, channelIds));
                                    }
                                } else {
                                    // Authenticated but with no channels, so the attempt ends.
                                    // active is set false here.
                                    connectSemaphore.release();
                                    active = false;
                                    view.dismissSession();
                                    view.showNoChannelsError();
                                    this.reportDevice(deviceInfo);
                                    getAnalytics().logEvent("add_ip_no_channels_found");
                                }
                            }
                        }

                        // Logged on every check that sees authenticated true, including repeated
                        // shadow updates and the no-channels branch above.
                        getAnalytics().logDeviceEvent("add_ip_connected", deviceInfo, null);
                    }
                }
            }
        }
    }
}
