/*
 * Drives device authentication during discovery. Shadow updates arrive in onShadowUpdated, which
 * finds the device by shadow id and takes one of three paths: the device whose credentials are
 * awaited (pendingDevice), XvrDevice or cloud-available devices that go to an install scan, and
 * other devices judged through hasAuthenticated2. Requests go the other way through
 * startAuthentication and authenticateDevice2, which write status text onto CameraDevice objects,
 * publish shadow JSON through sendShadowUpdate and arm authTracker timeouts that success or
 * failure handling later stops. pendingDevice, pendingJson, sharedSecret and the IP conflict map
 * are shared by these paths, and refreshList follows status changes so the list shows them.
 */
package app.discovery;

import android.graphics.Color;

import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.adapter.DeviceViewHolder;
import app.adapter.InstallCallback;
import app.callback.LookupCallback;
import app.camera3.CameraDevice;
import app.camera3.DeviceMatcher;
import app.connection.ConnectionContext;
import app.device.tasks.ChannelTask;
import app.devicesetup.XvrDevice;
import app.dialog2.MessageDialogFragment;
import app.handler.AuthCallback;
import app.handler.DeviceUpdateTask;
import app.iot.ShadowUtils;
import app.iot.IotShadowClient;
import app.pelvilor.util.PelvilorUtils;
import app.mvp.PresenterHost;
import app.cameralist.CameraListAdapter2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceAuthPresenter extends DiscoverController<DeviceAuthView> {
    /**
     * startAuthentication checks this cap against the filtered list only for devices not already
     * requested; a value of 0 or below turns the cap off, because the check also requires it to be
     * positive.
     */
    public static int maxConcurrentAuths = 16;
    public static boolean enabled;
    /**
     * The single device whose credentials were sent and whose shadow reply is awaited;
     * isPendingAuth compares against it by shadow id, and it is cleared on success, failure or
     * reset.
     */
    public CameraDevice pendingDevice;
    /**
     * Batch of per-device authenticate requests gathered by authenticateDevice2 and
     * authenticateInstalled; null until the first request, and published and cleared only when
     * forceAuthenticate is set.
     */
    public JSONObject pendingJson;
    /**
     * Once a forced call sets it, it stays true until a batch is actually sent, so a forced call
     * that returned early makes the next queued request flush the batch.
     */
    public boolean forceAuthenticate;
    public MessageDialogFragment resumeDialog;
    /**
     * Holds the loading dialog opened by startAuthentication; resetAuthState and the outcome
     * handling in onShadowUpdated hand it back to the view through attachDialog.
     */
    public MessageDialogFragment currentDialog;
    public final String sharedUsername;
    /**
     * Last password that authenticated a device, set on success in onShadowUpdated;
     * startAuthentication copies it into devices whose password is null, and handleAuthFailure
     * drops it to null when it fails on a device.
     */
    public String sharedSecret;
    /**
     * Devices that have had their first attempt; membership stops startAuthentication from
     * resetting rebootCount and credentials again on later retries.
     */
    public final HashSet<CameraDevice> attemptedDevices;
    /**
     * Maps an IPv4 address string to every device recorded as sharing it; markIpConflict fills it
     * and removeIpConflict shrinks it.
     */
    public final HashMap<String, Set<CameraDevice>> ipConflicts;
    public int retryCount2;
    public boolean conflictFlag;
    public volatile boolean isStopped;
    public static boolean scanOnStart = true;
    public boolean scanAborted;
    /**
     * Holds the per-device timeout timers: started when credentials or a forced batch are sent,
     * stopped when a shadow answer settles the outcome, and all disposed at once in stop.
     */
    public final TimeoutMonitor authTracker;
    /**
     * Built with this presenter so syncDevice can reach the view through serialSync.session; it
     * also holds the serial cache and the set of serials already being queried.
     */
    public final SyncContext serialSync;

    public DeviceAuthPresenter(DeviceAuthView view, PresenterHost presenterHost) {
        super(view, presenterHost);
        sharedUsername = "";
        sharedSecret = "";
        attemptedDevices = new HashSet<CameraDevice>();
        ipConflicts = new HashMap<String, Set<CameraDevice>>();
        retryCount2 = 0;
        conflictFlag = false;
        isStopped = false;
        authTracker = new TimeoutMonitor();
        serialSync = new SyncContext(this);
    }


    /**
     * Like onDiscoverComplete and pause, hands resumeDialog to the view before showing anything
     * else.
     */
    @Override
    public final void onDiscoverFailed() {
        view.attachDialog(resumeDialog);
        view.showErrorRetry();
    }

    @Override
    public final void onDiscoverComplete() {
        view.attachDialog(resumeDialog);
        view.showNoDevicesFound();
    }

    @Override
    public final void pause() {
        view.attachDialog(resumeDialog);
        super.pause();
    }

    @Override
    public final void fetchDiscoveryData() {
        super.fetchDiscoveryData();
        // Refreshes after the superclass fetch so the list reflects whatever that fetch changed.
        view.refreshList();
    }
    /**
     * XvrDevice and cloud-available devices go straight to authenticateInstalled. Others need a
     * shadow entry, must be installed or previously authenticated, and are skipped if
     * authenticated within the last hour. A device that passes gets the authenticating status and
     * its request added to pendingJson; nothing is published until a forced call arrives, which
     * sends the whole batch and starts a timeout only for its own camera. Any exception is caught
     * and ends the call.
     */
    public final void authenticateDevice2(CameraDevice camera, boolean force) {
        try {
            // Only set here, never cleared, so an earlier force stays active until a batch is
            // actually sent further down.
            if (force) {
                forceAuthenticate = true;
            }
            if (camera instanceof XvrDevice || camera.isCloudAvailable()) {
                authenticateInstalled(camera);
                return;
            }
            // Check AWS device shadow
            AwsIotShadow.Device deviceShadow = ((IotShadowClient) getConnection()).getShadow().findDevice(camera);
            // Without a shadow entry no request can be built; a connected camera gets a
            // three-space blank status in black instead.
            if (deviceShadow == null) {
                String.format("deviceShadow == null %s",camera.shadowId);
                // Set to blank
                if (camera.connected) {
                    camera.statusText = "   ";
                    camera.statusColor = Color.BLACK;
                }
                return;
            }
            // Check if device is installed OR was authenticated in the past, otherwise ignore
            if (!camera.isSameCloudDevice(getDevice()) && !shadowPreviouslyAuthenticated(camera)) {
                String.format("authenticateDevice(%s) not installed and not previously authenticated",camera.shadowId);
                return;
            }

            // Check if already authenticated
            if (isAuthenticated(camera)) {
                String.format("authenticateDevice(%s) device has been authenticated",camera.shadowId);
                return;
            }

            // Set Authenticating
            camera.statusText = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext,R.string.na_authenticating);
            camera.statusColor = DeviceViewHolder.OK_COLOR;
            // installRequested also lets startAuthentication skip the concurrency cap for this
            // device.
            camera.installRequested = true;
            view.refreshList();
            getConnection();
            // Save timezone for batch shadow update
            JSONObject timezone = CameraDevice.buildAuthenticateRequest();
            // Add to pending JSON update
            if (pendingJson == null) {
                // The first request creates the batch through wrapInDevices; later ones are merged
                // into it with putIntoDevices, so one publish can cover several devices.
                pendingJson = camera.wrapInDevices(timezone);
            } else {
                camera.putIntoDevices(timezone, pendingJson);
            }
            // Send only when forced
            if (!forceAuthenticate) {
                return;
            }
            // camera is null because the payload covers every queued device, not just this one.
            sendShadowUpdate(null, pendingJson);
            pendingJson = null;
            // Reset before the timer starts so the next request opens a new batch; the timer
            // watches only the current camera even though the batch may hold others.
            forceAuthenticate = false;
            // Start timer
            authTracker.startTimeoutMonitor2(camera, new LookupCallback.ForAuthentication(this, camera));
        } catch (Exception exception) {
            String.valueOf(exception);
        }
    }

    /**
     * Same batching as authenticateDevice2 but with no shadow-present check and the one-hour check
     * first; a device neither installed nor previously authenticated gets an empty status in
     * black, and its timer uses AuthCallback.ForInstalled.
     */
    public final void authenticateInstalled(CameraDevice camera)
    {
        // Check if already authenticated
        if (isAuthenticated(camera)) {
            String.format("authenticateDevice(%s) device has been authenticated",camera.shadowId);
            return;
        }

        // Check if device is installed OR was authenticated in the past
        if (!camera.isSameCloudDevice(getDevice()) && !shadowPreviouslyAuthenticated(camera)) {
            // Set to blank
            camera.statusText = "";
            camera.statusColor = Color.BLACK;
            return;
        }

        // Set Authenticating
        camera.statusText = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext,R.string.na_authenticating);
        camera.statusColor = DeviceViewHolder.OK_COLOR;
        camera.installRequested = true;
        view.refreshList();
        getConnection();
        // Save timezone for batch shadow update
        JSONObject timezone = CameraDevice.buildAuthenticateRequest();
        // Add to pending JSON update
        if (pendingJson == null) {
            pendingJson = camera.wrapInDevices(timezone);
        } else {
            camera.putIntoDevices(timezone, pendingJson);
        }
        // Send only when forced
        if (!forceAuthenticate) {
            return;
        }
        sendShadowUpdate(null, pendingJson);
        pendingJson = null;
        forceAuthenticate = false;
        // Start timer
        authTracker.startTimeoutMonitor2(camera, new AuthCallback.ForInstalled(this, camera));
    }

    /**
     * Each channel matcher whose channel key appears in the shadow's channel map takes its active
     * state from matchesDevice against getDevice(); matchers missing from the map keep their
     * previous value. Returns early when the device or its channel map is absent from the shadow.
     */
    public final void updateChannels(CameraDevice camera) {
        AwsIotShadow.Device deviceShadow = ((IotShadowClient) getConnection()).getShadow().findDevice(camera);
        if (deviceShadow == null) {
            return;
        }
        if (deviceShadow.getChannels() == null) {
            return;
        }
        List<DeviceMatcher> matchers = camera.getChannelList();
        Map<String, AwsIotShadow.Channel> shadowChannels = deviceShadow.getChannels();
        for (DeviceMatcher matcher : matchers) {
            // Set active if found in shadow channels
            if (shadowChannels.get(matcher.channel) == null) {
                continue;
            }
            matcher.active = matcher.matchesDevice(getDevice());
        }
    }

    /**
     * Looks for another tracked device with the same IPv4 address as check. If that one has no
     * shadow and check has one, it is untracked, removed from IP records, hidden and flagged
     * duplicate, and false is returned. If check has no shadow and the other has one, check is the
     * duplicate: true is returned and authSkipped is carried over. Pairs where both or neither
     * have a shadow are passed over, and no match gives false.
     */
    public final boolean resolveIpConflict(CameraDevice check) {
        // Check each device
        for (CameraDevice camera : getDiscoveredDevices()) {
            if (camera == check) {
                continue;
            }
            // Compare to IP address
            if (check.ipv4Address == null) {
                continue;
            }
            if (!check.ipv4Address.equals(camera.ipv4Address)) {
                continue;
            }
            // getDiscoveredDevices returns a copy, so removeDevice inside this loop does not
            // disturb the iteration.
            if (camera.shadowDevice == null && check.shadowDevice != null) {
                // Remove card
                removeDevice(camera);
                removeIpConflict(camera);
                CameraListAdapter2 session = view.getCameraAdapter();
                synchronized (session) {
                    // Synchronize this update with DiscoverService
                    camera.hidden = true;
                    session.changeListener.notifyChanged();
                }
                // Mark duplicate device is visible
                camera.duplicate = true;
                return false;
            } else if (check.shadowDevice == null && camera.shadowDevice != null) {
                // Check previous skipped
                if (check.authSkipped) {
                    camera.authSkipped = true;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Clears check's previous flag and record, then records at most one conflict: the first other
     * device that is identifiable, not identical, of the same kind and at the same non-empty IPv4
     * address (ignoring case) is flagged together with check. Null input returns without touching
     * anything.
     */
    public final void markIpConflict(CameraDevice check, List<CameraDevice> camAll) {
        if (check == null) {
            return;
        }
        if (camAll == null) {
            return;
        }
        // Clear previous flag
        check.sameIpv4 = false;
        removeIpConflict(check);
        // Add new IP conflict
        for (CameraDevice ipAnother : camAll) {
            //Identifiable Compare
            if (!CameraDevice.isIdentifiable(check)) {
                // break rather than continue: whether check is identifiable cannot change between
                // iterations, so an unidentifiable check ends the loop and stays unflagged.
                break;
            }
            if (!CameraDevice.isIdentifiable(ipAnother)) {
                continue;
            }
            if (CameraDevice.areDevicesIdentical(check, ipAnother)) {
                continue;
            }
            if (!CameraDevice.isSameKind(check, ipAnother)) {
                continue;
            }
            //IP compare
            if (check.ipv4Address == null) {
                continue;
            }
            if (check.ipv4Address.isEmpty()) {
                continue;
            }
            if (!check.ipv4Address.equalsIgnoreCase(ipAnother.ipv4Address)) {
                continue;
            }
            // Report
            String.format("[markIpConflict] Identical ipv4Address found for %s", check.displayName);
            // Devices match
            Set<CameraDevice> ipConflicts = new HashSet<CameraDevice>();
            ipConflicts.add(check);
            ipConflicts.add(ipAnother);
            // Generate list of duplicates
            String macAddress = check.ipv4Address;
            // The map is keyed by the address, so a later match joins the existing set; with A and
            // B recorded, C matching A adds {C, A} and the set becomes {A, B, C}.
            Set<CameraDevice> recordList = this.ipConflicts.get(macAddress);
            for (CameraDevice camera : ipConflicts) {
                camera.sameIpv4 = true;
            }
            // Insert into Map list (note some devices will have same IP)
            if (recordList == null) {
                this.ipConflicts.put(macAddress, ipConflicts);
            } else {
                recordList.addAll(ipConflicts);
            }
            //If only one device need to compare, get out
            break;
        }
    }

    /**
     * Undoes an attempt: clears pendingDevice when it is this device, the install flags and, for
     * multi-item devices, every channel matcher. Installed devices or those with a cloud channel
     * show the uninstall text in the error colour whatever clearStatus says; otherwise clearStatus
     * true blanks the status and, if the device is not cloud-available, disables it through
     * ShadowUtils. clearStatus false leaves the status of other devices as it was.
     */
    public final void resetAuthState(CameraDevice camera, boolean clearStatus) {
        if (isPendingAuth(camera.shadowId)) {
            pendingDevice = null;
        }
        camera.installRequested = false;
        camera.installFinished = false;
        if (PelvilorUtils.hasMultipleItems(camera)) {
            List<DeviceMatcher> matchers = camera.getChannelList();
            for (DeviceMatcher matcher : matchers) {
                matcher.active = false;
            }
        }
        if (camera.isSameCloudDevice(getDevice()) || camera.hasCloudChannel()) {
            // Installed - use uninstall status
            camera.statusText = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext,R.string.na_uninstall);
            camera.statusColor = DeviceViewHolder.ERROR_COLOR;
        } else if (clearStatus) {
            camera.statusText = "   ";
            camera.statusColor = DeviceViewHolder.OK_COLOR;
            if (!camera.cloudAvailable) {
                ShadowUtils.disableDevice(camera.shadowId, getConnection(), getAnalytics());
            }
        }
        view.attachDialog(currentDialog);
        view.refreshList();
    }

    /**
     * The cap check comes first: with the default cap of 16 and 16 filtered cameras, a device not
     * yet requested is refused, while one already requested passes. A device already showing the
     * authenticating text is left alone. Otherwise it is tracked, given credentials and, if a
     * username exists, sent them through the shadow with a timeout started; without a username the
     * login prompt is shown instead.
     */
    public final void startAuthentication(CameraDevice camera, boolean input) {
        String username;
        if (!camera.installRequested
                && view.getCameraAdapter().countFiltered() >= maxConcurrentAuths
                && maxConcurrentAuths > 0) {
            view.showCameraLimitReached();
            view.refreshList();
            return;
        }
        // Check if authentication in progress
        if (camera.statusText.equals(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext,R.string.na_authenticating))) {
            view.refreshList();
            return;
        }
        // Mark as in progress
        camera.installRequested = true;
        trackDevice(camera);
        // Get credentials
        if (!attemptedDevices.contains(camera)) {
            // Do once per-device installation
            camera.rebootCount = 0;
            attemptedDevices.add(camera);
            // Reset username and password
            if (PelvilorUtils.isNullOrEmpty(sharedUsername)) {
                camera.resetUsername();
            }
            if (PelvilorUtils.isNullOrEmpty(sharedSecret)) {
                camera.resetPassword();
            }
        }
        // Get username
        username = camera.username;
        // Shared values only fill gaps: the username when empty and, below, the password only when
        // null, so a password already entered for this device is kept.
        if (username.isEmpty() && sharedUsername != null) {
            camera.username = sharedUsername;
        }
        // Get password
        if (sharedSecret != null) {
            if (camera.password == null) {
                camera.password = sharedSecret;
            }
        }
        // Check credentials
        if (PelvilorUtils.isNullOrEmpty(camera.username)) {
            // Without a username nothing is published and no timer starts; the prompt gathers
            // credentials for a later call.
            view.showLoginRequired(camera);
        } else {
            // Send credentials
            try {
                // rebootCount is reported as previous_auth_failures because handleAuthFailure
                // increments it on each failed attempt.
                getAnalytics().logDeviceEvent("lookup_model", camera, new JSONObject().put("previous_auth_failures", camera.rebootCount));
            } catch (JSONException exception) {
                String.valueOf(exception);
            }
            currentDialog = view.showLoadingDialog();
            // Not cancelable, so the user cannot close it while the reply is awaited; it is passed
            // back through attachDialog once the attempt ends.
            currentDialog.setCancelable(false);
            // Set before publishing so that onShadowUpdated routes the reply for this shadow id
            // down its pending branch.
            pendingDevice = camera;
            // Display as pending
            camera.statusText = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext,R.string.na_waiting_for_response);
            camera.statusColor = DeviceViewHolder.OK_COLOR;
            view.refreshList();
            // input true builds the payload here, with the password encrypted by encryptAesEcb
            // using the connection link's secret key and both activate and authenticate actions
            // set; input false leaves the payload to buildCredentialsJson.
            if (input) {
                ConnectionContext provider = getConnection();
                JSONObject jsonObject = new JSONObject();
                String decryptedUserName = camera.username;
                String decryptedPassword = camera.password;
                try {
                    String secret = ((IotShadowClient) provider).link.getSecretKey();
                    String encrypted = PelvilorUtils.encryptAesEcb(decryptedPassword, secret);
                    JSONObject credential = new JSONObject();
                    credential.put("username", decryptedUserName);
                    credential.put("password", encrypted);
                    JSONObject action = new JSONObject();
                    action.put("activate", true);
                    action.put("authenticate", true);
                    jsonObject.put("credentials", credential);
                    jsonObject.put("actions", action);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONObject shadow = camera.wrapInDevices(jsonObject);
                sendShadowUpdate(camera,shadow);
            } else {
                JSONObject shadow = camera.buildCredentialsJson(getConnection());
                sendShadowUpdate(camera, shadow);
            }
            // Start timer
            authTracker.startTimeoutMonitor2(camera, new LookupCallback.ForAuthentication(this, camera));
        }
    }

    /**
     * Linear search of the view's camera list by exact shadowId; returns the first match or null,
     * so a device present only in devicesByKey is not found here.
     */
    public final CameraDevice findDeviceByName(String shadowId) {
        CameraDevice cameraDevice = null;
        for (int i = 0; i < view.getCameras().size(); i++) {
            if (view.getCameras().get(i).shadowId.equals(shadowId)) {
                cameraDevice = view.getCameras().get(i);
                break;
            }
        }
        return cameraDevice;
    }
    /**
     * Reads the shadow's authentication block in a fixed order and returns true only when
     * authenticated is true. needsActivation true ends the attempt: the pending device gets an
     * activation prompt and a reset, any other device a failure status, and in both cases
     * recording2 is set and the timer stopped. authenticated false sends the pending device to
     * handleAuthFailure and others to showAuthFailure, then stops the timer.
     */
    public final boolean hasAuthenticated2(CameraDevice camera, AwsIotShadow.Device device) {
        if (device == null) {
            String.format("hasAuthenticated() deviceShadow == null: %s",camera.shadowId);
            return false;
        }
        if (device.getAuthentication() == null) {
            String.format("hasAuthenticated() Missing authentication info: %s", camera.shadowId);
            return false;
        }
        if (device.getAuthentication().needsActivation() == null) {
            String.format("hasAuthenticated() Missing activation info: %s", camera.shadowId);
        }
        // The null test is repeated because a missing needsActivation counts as not needing
        // activation, and the checks go on.
        if (device.getAuthentication().needsActivation() != null && device.getAuthentication().needsActivation()) {
            if (isPendingAuth(camera.shadowId)) {
                if (camera.isHikvision()) {
                    view.showSetPassword(camera);
                } else {
                    view.showNotActivated();
                }
                resetAuthState(camera, false);
            } else {
                showAuthFailure(camera, device);
            }
            camera.recording2 = true;
            authTracker.stopTimeoutMonitor(camera);
            return false;
        }
        // No answer to the credentials yet: wait for the next shadow update.
        if (device.getAuthentication().getAuthenticated() == null) {
            return false;
        }
        if (!device.getAuthentication().getAuthenticated()) {
            if (isPendingAuth(camera.shadowId)) {
                // Send failure text
                handleAuthFailure(camera, device.getAuthentication().getAuthenticationFailedReason());
            } else {
                showAuthFailure(camera, device);
            }
            authTracker.stopTimeoutMonitor(camera);
            return false;
        }
        return true;
    }

    public final boolean isPendingAuth(String shadowId) {
        // Compares shadow ids rather than object identity, so another CameraDevice object with the
        // same id also counts as pending.
        return pendingDevice != null && pendingDevice.shadowId.equals(shadowId);
    }

    /**
     * Stops the timer and counts the failure in rebootCount. If the failed password was
     * sharedSecret, the shared value is dropped so it is not offered to further devices. The first
     * failure clears the password and goes straight to the login prompt; from the second on an
     * error dialog is shown whose result reopens the login prompt. camera.password must be
     * non-null on entry, since equals is called on it.
     */
    public final void handleAuthFailure(final CameraDevice camera, final String input) {
        // Authentication failed
        authTracker.stopTimeoutMonitor(camera);
        // Increase retry count
        camera.rebootCount ++;
        if (camera.password.equals(sharedSecret)) {
            sharedSecret = null;
            camera.password = "";
        }
        if (camera.rebootCount==1)  { camera.password="";}
        // Display dialog
        MessageDialogFragment.DialogResultListener resultHandler = new MessageDialogFragment.DialogResultListener() {
            @Override
            public final void onResult(int result, MessageDialogFragment dialog) {
                // User selected option
                dialog.dismiss();
                view.showLoginRequired(camera);
            }
        };
        // e.g. after the first failure rebootCount is 1 and only the login prompt appears; after
        // the second it is 2 and a dialog is shown first.
        if (camera.rebootCount > 1) {
            // Display dialog
            if (camera.manufacturer.toLowerCase().contains("axis") || camera.modelName.toLowerCase().contains("axis")) {
                view.showPasswordError(resultHandler);
            } else {
                String replyString = input;
                // Empty, "(null)" and "null" all count as no reason, which leads to the login
                // prompt with no dialog.
                if (replyString != null && !replyString.isEmpty() && !replyString.contentEquals("") && !replyString.contentEquals("(null)") && !replyString.contentEquals("null")) {
                    // The reason becomes part of a string resource name found by reflection:
                    // reason X looks up R.string.auth_fail_X, and an unknown reason gives id 0 and
                    // an empty message.
                    int resourceID = PelvilorUtils.getStaticIntField(R.string.class, "auth_fail_" + replyString);
                    String message = "";
                    if (resourceID != 0) {
                        message = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext,resourceID);
                    }
                    view.showErrorWithAction(resultHandler, message);
                } else {
                    view.showLoginRequired(camera);
                }
            }
        } else {
            view.showLoginRequired(camera);
        }
    }

    /**
     * Resets the attempt without clearing status, then overwrites the status in the error colour.
     * Installed devices get the uninstall text and a newline as prefix. A reason that maps to an
     * auth_fail_ resource appends the failed text, a colon, a line break and the reason text; no
     * reason appends just the failed text; a reason with no resource leaves only the prefix.
     */
    public final void showAuthFailure(CameraDevice camera, AwsIotShadow.Device aShadowDevice) {
        resetAuthState(camera, false);

        String statusText = "";
        if (camera.isSameCloudDevice(getDevice())) {
            statusText = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext,R.string.na_uninstall) + "\n";
        }
        String replyString = aShadowDevice.getAuthentication().getAuthenticationFailedReason();
        int resourceID = 0;
        if (replyString != null && !replyString.isEmpty() && !replyString.contentEquals("") && !replyString.contentEquals("(null)") && !replyString.contentEquals("null")) {
            resourceID = PelvilorUtils.getStaticIntField(R.string.class, "auth_fail_" + replyString);
            if (resourceID != 0) {
                statusText = new StringBuilder(statusText).append(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext,R.string.na_authentication_failed))
                        .append(":\n").append(
                                PelvilorUtils.getTranslatedString(PelvilorApplication.appContext,resourceID))
                        .toString();
            }
            camera.statusText = statusText;
            camera.statusColor = DeviceViewHolder.ERROR_COLOR;

        } else {
            camera.statusText = (new StringBuilder(statusText)
                    .append(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext,R.string.na_authentication_failed)))
                    .toString();
            camera.statusColor = DeviceViewHolder.ERROR_COLOR;
        }
        view.refreshList();
    }

    /**
     * True only when the shadow holds an authentication block whose authenticated flag is true; a
     * missing shadow, block or flag all give false. There is no time limit here; isAuthenticated
     * adds the one-hour window.
     */
    public final boolean shadowPreviouslyAuthenticated(CameraDevice camera) {
        // Check shadow
        AwsIotShadow.Device deviceShadow = ((IotShadowClient) getConnection()).getShadow().findDevice(camera);
        if (deviceShadow == null) {
            String.format("shadowPreviouslyAuthenticated() deviceShadow == null: %s",camera.shadowId);
            return false;
        }
        if (deviceShadow.getAuthentication() == null) {
            String.format("shadowPreviouslyAuthenticated() Missing authentication info: %s", camera.shadowId);
            return false;
        }
        if (deviceShadow.getAuthentication().getAuthenticated() == null) {
            String.format("shadowPreviouslyAuthenticated() eviceShadow.getAuthentication().getAuthenticated() == NULL: %s",camera.shadowId);
            return false;
        }
        return deviceShadow.getAuthentication().getAuthenticated();
    }


    // Remove device from IP records
    public final void removeIpConflict(CameraDevice camera) {
        if (camera == null) {
            return;
        }
        Set<CameraDevice> conflict = ipConflicts.get(camera.ipv4Address);
        if (conflict != null) {
            conflict.remove(camera);
            // Fewer than two left means no conflict remains, so the rest lose the flag: {A, B}
            // minus A leaves {B}, and B.sameIpv4 becomes false. The removed device's own flag is
            // not touched here; markIpConflict clears it itself.
            if (conflict.size() < 2) {
                for (CameraDevice temp : conflict) {
                    temp.sameIpv4 = false;
                }
            }
        }
    }

    // Compare/Sync device
    public final void syncDevice(CameraDevice camera, String shadowId) {
        // Update shadow
        ((IotShadowClient) getConnection()).getShadow().updateDevice(camera);
        // Match from list
        CameraDevice match = findDeviceByName(shadowId);
        // The view's copy for shadowId is checked after the shadow update: when its serialNumber
        // differs (ignoring case) from its ipAddress field, a serial cached under that ipAddress
        // replaces it at once; otherwise an async scan is started, and serialSync.pending stops a
        // second query for a serial already in flight. Both paths end with the IP conflict check
        // and a view update.
        if (match != null) {
            // Check for differences
            String serialNumber = match.serialNumber;
            if (serialNumber != null && !serialNumber.equalsIgnoreCase(match.ipAddress)) {
                String.format("needsSynchronisation() change in long_serial detected! serial(%s) identifier(%s)", match.serialNumber, match.ipAddress);
                // Update using last known serial
                HashMap<String, String> cache = serialSync.cache;
                if (cache.containsKey(match.ipAddress)) {
                    String.format("syncFromCache() serialBefore: %s serialNow: %s", match.serialNumber, cache.get(match.ipAddress));
                    match.serialNumber = cache.get(match.ipAddress);
                    ((DeviceAuthView) serialSync.session.view).refreshList();
                } else {
                    // Query DeviceSupport
                    String serial = match.serialNumber;
                    HashSet<String> pending = serialSync.pending;
                    if (pending.contains(serial)) {
                        String.format("syncFromDeviceSupport() serial (%s) is being checked already!", serial);
                    } else {
                        pending.add(serial);
                        ArrayList<CameraDevice> requests = new ArrayList<CameraDevice>();
                        requests.add(match);
                        CameraDevice.startAsyncScan(requests, new DeviceSyncHandler(serialSync, requests, match, serial));
                    }
                }
            }
        }
        // Resolve IP conflict
        resolveIpConflict(camera);
        view.onUpdateView();
    }

    // Send shadow update
    public final void sendShadowUpdate(CameraDevice camera,JSONObject json) {
        ((IotShadowClient) getConnection()).publish(json.toString(),
                new ChannelTask.ForShadowUpdate(this, camera));
    }

    // Authenticated within the last hour, as the shadow reports it.
    public final boolean isAuthenticated(CameraDevice camera) {
        if (!shadowPreviouslyAuthenticated(camera)) {
            return false;
        }
        // findDevice needs no null check here, because shadowPreviouslyAuthenticated just returned
        // true, which requires both the shadow and its authentication block.
        Integer timeTested = ((IotShadowClient) getConnection()).getShadow().findDevice(camera).getAuthentication().getTimeTested();
        // Times are in seconds: with the clock at 10,000 s the limit is 6,400, so a timeTested of
        // 7,000 passes and 6,000 fails; a null timeTested counts as not authenticated.
        return timeTested != null && timeTested > System.currentTimeMillis() / 1000L - 3600L;
    }

    // The devices this presenter tracks by shadow id.
    public final List<CameraDevice> getDiscoveredDevices() {
        // Returns a copy of devicesByKey's values, so callers such as resolveIpConflict can call
        // removeDevice while iterating.
        return new ArrayList<CameraDevice>(devicesByKey.values());
    }

    public final void trackDevice(CameraDevice camera) {
        // Keyed by shadowId, so tracking a second object with the same id replaces the first.
        devicesByKey.put(camera.shadowId, camera);
    }

    public final void removeDevice(CameraDevice camera) {
        devicesByKey.remove(camera.shadowId);
    }

    public final void markAttempted(CameraDevice camera) {
        // Marking a device ahead of startAuthentication skips its first-attempt reset of
        // rebootCount and credentials.
        attemptedDevices.add(camera);
    }

    // Clears the "pending authentication" status stop() left, so the device shows blank again.
    public final void prepareAuthentication(CameraDevice camera) {
        camera.statusText = "   ";
        camera.statusColor = Color.BLACK;
    }

    @Override
    public final void onDeviceAdded(CameraDevice camera) {
        // Adds the device straight to the list adapter; it enters devicesByKey only through
        // trackDevice.
        view.getCameraAdapter().addDevice(camera);
    }

    @Override
    public final void onCancel() {
    }

    public final void onDetach() {
    }

    /**
     * The device is looked up in the view list and its shadow entry stored on it before branching.
     * A non-XvrDevice awaiting credentials is handled inline, like hasAuthenticated2 but also
     * clearing pendingDevice and reattaching currentDialog; XvrDevice or cloud-available devices
     * get addresses and start an install scan; others go through hasAuthenticated2. The update
     * task for this shadow id is posted at the end in every case, even when no device is found.
     */
    @Override
    public final void onShadowUpdated(String shadowId) {
        // Find device object
        CameraDevice camera = findDeviceByName(shadowId);
        if (camera != null) {
            // Check and specify AWS device shadow
            AwsIotShadow.Device deviceShadow = ((IotShadowClient) getConnection()).getShadow().findDevice(camera);
            // Stored even when null, so a device whose shadow entry is gone loses its previous
            // one, and resolveIpConflict then treats it as having no shadow.
            camera.shadowDevice = deviceShadow;
            if (deviceShadow == null) {
                String.format("Could find device shadow: %s",camera.displayName);
            } else {
                boolean isXvr = (camera instanceof XvrDevice);
                // An XvrDevice never takes this path even when it is pendingDevice; it falls
                // through to the next branch.
                if (!isXvr && isPendingAuth(shadowId)) {
                    // Watch for response to credentials
                    CameraDevice pendingDevice = this.pendingDevice;
                    if (pendingDevice != null) {
                        if (deviceShadow.getAuthentication() == null) {
                            String.format("Missing authentication info: %s",pendingDevice.shadowId);
                        } else {
                            if (deviceShadow.getAuthentication().needsActivation() == null) {
                                String.format("Missing authentication info: %s",pendingDevice.shadowId);
                            }
                            if (deviceShadow.getAuthentication().needsActivation() != null && deviceShadow.getAuthentication().needsActivation()) {
                                authTracker.stopTimeoutMonitor(pendingDevice);
                                if (pendingDevice.isHikvision()) {
                                    view.showSetPassword(pendingDevice);
                                } else {
                                    view.showNotActivated();
                                }
                                resetAuthState(pendingDevice, false);
                                pendingDevice.recording2 = true;
                                // Cleared here, not by resetAuthState alone, together with handing
                                // back currentDialog, so the next reply for this id is not treated
                                // as a credentials answer.
                                this.pendingDevice = null;
                                view.attachDialog(currentDialog);
                            } else if (deviceShadow.getAuthentication().getAuthenticated() == null) {
                                String.format("Missing authentication info: %s",pendingDevice.shadowId);
                            } else if (!deviceShadow.getAuthentication().getAuthenticated()) {
                                // Send failure text
                                handleAuthFailure(pendingDevice, deviceShadow.getAuthentication().getAuthenticationFailedReason());
                                this.pendingDevice = null;
                                view.attachDialog(currentDialog);
                            } else {
                                // Authenticated
                                pendingDevice.rebootCount = 0;
                                sharedSecret = pendingDevice.password;
                                // Update with new information
                                if (deviceShadow.getInfo() == null) {
                                    String.format("Missing device info: %s",pendingDevice.shadowId);
                                } else {
                                    // Runs only when the shadow has device info; without it the
                                    // pending state and timer are left in place, so a later update
                                    // can complete the attempt.
                                    syncDevice(pendingDevice, pendingDevice.shadowId);
                                    authTracker.stopTimeoutMonitor(pendingDevice);
                                    // Update IoT status
                                    if (PelvilorUtils.hasMultipleItems(pendingDevice)) {
                                        // Contains cloud channels
                                        updateChannels(pendingDevice);
                                        view.updateCamera(pendingDevice);
                                    } else {
                                        // Single-item devices get every matcher switched on;
                                        // multi-item devices take per-channel state from the
                                        // shadow through updateChannels.
                                        List<DeviceMatcher> matchers = pendingDevice.getChannelList();
                                        for (DeviceMatcher matcher : matchers) {
                                            matcher.active = true;
                                        }
                                    }
                                    pendingDevice.updateInstallStatus(getDevice());
                                    // Display changes
                                    view.refreshList();
                                    this.pendingDevice = null;
                                    view.attachDialog(currentDialog);
                                }
                            }
                        }
                    }
                } else if (isXvr || camera.isCloudAvailable()) {
                    // If device itself is cloud only it is not XVR but still needs this handling.
                    if (deviceShadow.getChannels() == null) {
                        String.format("updateXvr() Missing channel info: %s",camera.displayName);
                    } else if (deviceShadow.getInfo() == null) {
                        String.format("updateXvr() Missing info: %s",camera.displayName);
                    } else {
                        // Addresses come from the shadow's add-by-IP block when present, with the
                        // port parsed from its string; otherwise an empty ipAddress or hostAddress
                        // falls back to the shadow id and a zero port to 80, each fallback logged
                        // as an analytics event.
                        if (deviceShadow.getAddByIP() != null) {
                            camera.ipAddress = deviceShadow.getAddByIP().getIp();
                            camera.port = Integer.parseInt(deviceShadow.getAddByIP().getPort());
                            camera.hostAddress = deviceShadow.getAddByIP().getIp();
                        } else {
                            //For cloud only devices set the shadow Id
                            if (camera.ipAddress== null || camera.ipAddress.isEmpty()) {
                                camera.ipAddress = camera.shadowId;
                                getAnalytics().logEvent("guessing_xvr_ip");
                            }
                            if (camera.hostAddress == null || camera.hostAddress.isEmpty()) {
                                camera.hostAddress  = camera.shadowId;
                                getAnalytics().logEvent("guessing_xvr_hostname");
                            }
                            if (camera.port == 0) {
                                camera.port = 80;
                                getAnalytics().logEvent("guessing_xvr_port");
                            }
                        }
                        // modelName takes the shadow id before applyShadow copies the shadow onto
                        // the camera.
                        camera.modelName = camera.shadowId;
                        CameraDevice.applyShadow(deviceShadow, camera, getDevice());
                        JSONArray channelIds = new JSONArray();
                        final ArrayList<CameraDevice> requests = new ArrayList<CameraDevice>();
                        requests.add(camera);
                        // Every channel key from the shadow is collected so InstallCallback
                        // receives the full channel id list along with the scan.
                        for (String channelId : deviceShadow.getChannels().keySet()) {
                            channelIds.put(channelId);
                        }
                        CameraDevice.startAsyncScan(requests, new InstallCallback(this, camera, channelIds, deviceShadow));
                    }
                } else {
                    // Device is not a XVR or Cloud XVR
                    if (hasAuthenticated2(camera, deviceShadow)) {
                        // Authenticated
                        camera.rebootCount = 0;
                        // Update with new information
                        if (deviceShadow.getInfo() == null) {
                            String.format("Missing device info: %s",camera.shadowId);
                        } else {
                            // Same as the pending success path, except sharedSecret is left
                            // unchanged and the timer is stopped after the install status is
                            // computed.
                            syncDevice(camera, shadowId);
                            if (PelvilorUtils.hasMultipleItems(camera)) {
                                updateChannels(camera);
                            } else {
                                List<DeviceMatcher> matchers = camera.getChannelList();
                                for (DeviceMatcher matcher : matchers) {
                                    matcher.active = true;
                                }
                            }
                            camera.updateInstallStatus(getDevice());
                            authTracker.stopTimeoutMonitor(camera);
                        }
                    }
                }
            }
        }
        // Batch pending operations
        view.runOnUi(new DeviceUpdateTask.ForDeviceUpdated(this, shadowId));
    }

    /**
     * Timers are disposed first so no timeout fires after stopping; devices still marked
     * authenticating then get the pending-authentication marker text in black before the
     * superclass stops.
     */
    @Override
    public final void stop() {
        // Dispose pending timers
        authTracker.disposables.dispose();
        // Matched against the translated authenticating text, the same comparison
        // startAuthentication uses to refuse a second attempt, so these devices can be started
        // again afterwards.
        for (CameraDevice camera : view.getCameras()) {
            if (camera.statusText.equals(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext,R.string.na_authenticating))) {
                camera.statusText = "iot_status_pending_authentication";
                camera.statusColor = Color.BLACK;
            }
        }
        super.stop();
    }
}
