/*
 * Shared base for the app's screens. It keeps process-wide selection, session and app-state flags
 * in static fields, so whatever one activity sets is visible to the next. onCreate sets up sticky
 * immersive full-screen mode and the disposables container. onResume registers a connectivity
 * receiver, starts a HeartbeatTimer and marks the poller sessions for refresh; onPause undoes each
 * of these and stores the pause time that the next onResume reads to detect a long resume.
 * Launches made through startActivity are routed through startActivityGuarded, which may retarget
 * the intent or delay it.
 */
package app.ui.handlers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import account.Account;
import app.core2.AccountManager;
import app.core2.AccountPlan;
import app.core2.AnalyticsLogger;
import app.core2.CameraDevice;
import app.core2.CameraRecord;
import app.core2.ClipItem;
import app.core2.SettingsSync;
import app.core2.HeartbeatTimer;
import app.core2.InfoDialogFragment;
import callbacks.FragmentCallbacks;
import app.core2.UserPreferences;
import app.live.AppConfig;
import app.live.LiveCommandPoller;
import app.live.MetadataQueue;
import app.device.tasks.ResultHandler;
import app.unlink.UnlinkPresenter;
import app.pelvilor.util.PelvilorUtils;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;
import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Activities.ActivityMainActivity;
import com.pelvilor.manythingviewer.Activities.ActivityPublicClipCreation;
import com.pelvilor.manythingviewer.Activities.ActivitySelectUser;
import com.pelvilor.manythingviewer.Activities.NetworkAgnostic.NetworkAgnosticActivity;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The class is abstract, so only subclasses are launched. Every subclass inherits the final
 * startActivity override, so a plain startActivity call goes through startActivityGuarded.
 */
@SuppressLint("Registered")
public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity implements FragmentCallbacks {

    // Context Data
    public static BaseActivity currentActivity;
    /**
     * Filled lazily by getAnalytics and null until then, so read it through that method.
     */
    public MetadataQueue analytics;
    /**
     * Holds the last dialog shown by showErrorDialog or showDialog; showNoInternetDialog and
     * dismissDialog check it so dialogs do not stack.
     */
    public InfoDialogFragment dialog;

    // Singleton Data
    public static LiveCommandPoller liveSession;
    /**
     * Both pollers are static and outlive the activity that started them. startSession drops one
     * when starting the other, and onPause/onResume toggle their refresh-pending flag.
     */
    public static LiveCommandPoller eventsSession;

    // Selection State
    public static CameraDevice selectedDevice;
    /**
     * Selection fields are read by indexOfSelectedGroup and indexOfSelectedCamera, and
     * selectedDevice is also set by redirectFromPushNotification.
     */
    public static CameraRecord selectedCamera;
    public static ClipItem selectedGroup;
    /** Left by ActivityAddDVR for ActivityAddDVRStep2: the verified setup and its verify status. */
    public static app.setup.DeviceSetup sessionStore;
    public static String lastError;



    /**
     * Set by onStop when the app appears to have left the foreground, and cleared by the next
     * onStart after it logs the foreground event.
     */
    public static boolean wasInBackground = false;
    /**
     * Last focus state seen by onWindowFocusChanged; onStop treats missing focus as going to the
     * background.
     */
    public static boolean hasWindowFocus = false;
    /**
     * Set by onBackPressed in every activity except ActivityMainActivity, and consumed by the next
     * focus loss so that loss is not counted as backgrounding.
     */
    public static boolean backPressed = false;
    /**
     * One-shot flag: the next onStop that would mark the app as backgrounded clears it instead.
     */
    public static boolean skipNextBackground = false;
    /**
     * Volatile because it is read and written across threads. checkConnectivity flips it only when
     * the network state changes.
     */
    public static volatile boolean offline = false;

    public static int requestCounter = 1;
    /**
     * Read when choosing whether to apply the slide-in transition after a guarded launch.
     */
    public boolean transitionSuppressed = false;

    // Derived
    public static int indexOfSelectedGroup() {
        // The result is 0 both when the group sits at position 0 and when it is absent or
        // selectedGroup, selectedDevice or its streams is null. Callers cannot tell a miss from
        // the first entry. Objects.equals makes two null clipIds count as a match.
        int index = 0;
        if (selectedGroup != null && selectedDevice != null && selectedDevice.streams != null) {
            // Explanation: finds the selected group in the current stream list by id
            for (int i = 0; i < selectedDevice.streams.size(); i++) {
                if (Objects.equals(selectedGroup.clipId, selectedDevice.streams.get(i).clipId)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    public static CameraDevice getSelectedDevice() {
        return selectedDevice;
    }

    public static int indexOfSelectedCamera() {
        // Matches by duration, not identity, and the first equal duration wins. For example,
        // thumbs with durations [5, 8, 8] and a selected duration of 8 give 1. Each thumb is cast
        // to CameraRecord. As with the group lookup, 0 also means not found.
        int index = 0;
        if (selectedCamera != null && selectedDevice != null && selectedDevice.thumbs != null) {
            // Explanation: finds the selected camera in the current thumb list by duration
            for (int i = 0; i < selectedDevice.thumbs.size(); i++) {
                if (selectedCamera.duration == ((CameraRecord) selectedDevice.thumbs.get(i)).duration) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    public static UserPreferences findSingleActiveUser() {
        // Counts users whose entries list is non-empty. That user is returned only when the count
        // is exactly one; zero or two or more returns null.
        int users = 0;
        UserPreferences result = new UserPreferences();
        for (String userId : (Set<String>) AccountManager.instance.usersByUid.keySet()) {
            if (((UserPreferences) AccountManager.instance.usersByUid.get(userId)).entries.size() > 0) {
                result = (UserPreferences) AccountManager.instance.usersByUid.get(userId);
                users++;
            }
        }
        return users == 1 ? result : null;
    }

    public static void restartSessions() {
        // Restarts only the sessions that are currently running; null or stopped sessions are left
        // as they are.
        if (liveSession != null && liveSession.isRunning()) {
            liveSession.stop();
            liveSession.start();
        }
        if (eventsSession != null && eventsSession.isRunning()) {
            eventsSession.stop();
            eventsSession.start();
        }
    }

    public static void refreshCameraAvailability() {
        // Explanation: marks each thumb as recording unless it is newer than the account's age limit
        for (int i = 0; i < AccountManager.instance.visibleCameras.size(); i++) {
            CameraDevice device = AccountManager.instance.visibleCameras.get(i);
            if (device != null && device.thumbs != null) {
                for (int j = 0; j < device.thumbs.size(); j++) {
                    CameraRecord camera = (CameraRecord) device.thumbs.get(j);
                    AccountPlan limit = AccountManager.instance.accountLimits;
                    if (limit != null) {
                        // Example: with maxAge 86400000 and the current time T, a thumb stamped
                        // T-1000 gets recording=false, and one stamped T-90000000 gets true. When
                        // accountLimits is null the flags are left untouched.
                        if (camera.timestamp > (System.currentTimeMillis() - limit.maxAge))
                            camera.recording = false;
                        else
                            camera.recording = true;
                    }
                }
            }
        }
    }

    /**
     * Empty hooks for subclasses. The base calls onOnline, onOffline and onDeviceChanged from
     * checkConnectivity, and onLongResume from onResume.
     */
    public void onPrepare() {
    }

    public void onAppActive() {
    }

    public void onOnline() {
    }

    public void onOffline() {
    }

    public void onDataRefresh() {
    }

    public void onDeviceChanged() {
    }

    /**
     * onResume passes the current time, the previous resume time and the time stored at the last
     * pause, in that order, plus the two stored movement values.
     */
    public void onLongResume(long endStamp, long startStamp, long pauseDuration, float immediate, float past) {
    }

    public void showNoInternetDialog() {
        // Skips when a tracked dialog is already visible, so repeated offline checks do not stack
        // copies of the id-11 dialog.
        if (dialog == null || !dialog.isVisible()) {
            showErrorDialog(11, getString(R.string.no_internet_connection), getString(R.string.please_attempt_reconnect_internet));
        }
    }

    /* -------------------------- Access Methods ----------------------------- */

    public final void checkConnectivity() {
        // Snapshots the offline flag and ActivityCamera.onCellular before probing, so the
        // comparisons below detect changes rather than levels.
        boolean wasOnline = !offline, previousStatus = ActivityCamera.onCellular;
        boolean status;
        try {
            status = PelvilorUtils.isNetworkAvailable(this);
        } catch (Exception x) {
            x.toString();
            // A probe that throws is treated as offline.
            status = false;
        }
        // onOnline and onOffline fire only on a transition, while the no-internet dialog below is
        // requested on every offline check.
        if (status && !wasOnline) {
            offline = false;
            onOnline();
        }
        if (!status && wasOnline) {
            offline = true;
            onOffline();
        }
        if (!status) {
            showNoInternetDialog();
        }
        // Compares the cellular flag against its snapshot and notifies the subclass when it
        // changed.
        if (previousStatus != ActivityCamera.onCellular) {
            onDeviceChanged();
        }
    }

    public final void dismissDialog() {
        // Any exception from dismiss is swallowed, so calling this with no dialog, or at a bad
        // moment, does nothing.
        try {
            if (dialog != null && dialog.isVisible()) {
                dialog.dismiss();
            }
        } catch (Exception x) { /* ignore */ }
    }

    public final MetadataQueue getAnalytics() {
        // The first call per activity binds the shared MetadataQueue.instance to a new
        // SettingsSync. That SettingsSync is built from a throwaway CameraDevice carrying the
        // phone uid and the logger URL. Because the queue is shared, each activity's first call
        // replaces its settingsProvider.
        if (analytics == null) {
            analytics = MetadataQueue.instance;
            CameraDevice temp = new CameraDevice();
            temp.deviceId = PelvilorUtils.getPhoneUid();
            temp.host = AppConfig.INSTANCE.loggerUrl;
            analytics.settingsProvider = new SettingsSync(temp, this);
        }

        return analytics;
    }

    /* -------------------------- UI Methods ----------------------------- */

    public final void redirectFromPushNotification() {
        // Get parameters of push
        boolean push = ActivityMainActivity.pendingPushId != null;
        // The pending push id is expected to hold at least two dot-separated parts: a user id,
        // then a device group id. Without a pending push, success stays false and only the click
        // event below is logged.
        boolean success = false;
        if (push) {
            String[] info = ActivityMainActivity.pendingPushId.split("\\.");
            String userId = info[0];

            // 1] Check that the logged in user and this direct login have the same user id
            for (String id : (Set<String>) AccountManager.instance.usersByUid.keySet()) {
                if (userId.equals(id)) {
                    success = true;
                    break;
                }
            }

            if (success) {
                // 2] Check whether current device is the one referenced in the push
                String deviceId = info[1];
                // Searches the visible cameras first; the match becomes the selected device.
                boolean found = false;

                for (int i = 0; i < AccountManager.instance.visibleCameras.size(); i++) {
                    if (AccountManager.instance.visibleCameras.get(i).group.equalsIgnoreCase(deviceId)) {
                        selectedDevice = AccountManager.instance.visibleCameras.get(i);
                        found = true;
                        break;
                    }
                }

                // 3] If not, search all cameras for device
                if (!found) {
                    // This loop has no break, so every camera with a matching group is added to
                    // the visible list, and the last match becomes selectedDevice.
                    for (int i = 0; i < AccountManager.instance.cameras.size(); i++) {
                        if (AccountManager.instance.cameras.get(i).group.equalsIgnoreCase(deviceId)) {
                            AccountManager.instance.visibleCameras.add(AccountManager.instance.cameras.get(i));
                            selectedDevice = AccountManager.instance.cameras.get(i);

                            // 3.1] Make sure device is not in hidden list, if it is: remove
                            for (int j = 0; j < AccountManager.instance.hiddenCameraIds.size(); j++) {
                                if (AccountManager.instance.hiddenCameraIds.get(j).equalsIgnoreCase(deviceId)) {
                                    AccountManager.instance.hiddenCameraIds.remove(j);
                                    AccountManager.instance.saveHiddenCameras();
                                }
                            }
                        }
                    }
                }

                // Reset pending push (1 use only)
                ActivityMainActivity.pendingPushId = null;
                // selectedDevice is not cleared beforehand, so a device selected earlier keeps
                // success true even when the push's device was not found.
                success = selectedDevice != null;
            } else {
                AnalyticsLogger.logPopupView("login_no_longer_valid_p");
                showErrorDialog(0, PelvilorUtils.getTranslatedString(this, R.string.error), PelvilorUtils.getTranslatedString(this, R.string.alert_for_different_user));
                ActivityMainActivity.pendingPushId = null;
            }
        }

        if (success) {
            if (selectedDevice != null) {
                AnalyticsLogger.logPageView("device_dtls_v");
                // handlingPush gates navigation so the stream screen opens once per push, and it
                // is cleared after opening.
                if (ActivityMainActivity.handlingPush) {
                    startActivity(new Intent(this, ActivityCoverFlowStream.class));
                    ActivityMainActivity.handlingPush = false;
                }
            } else {
                AnalyticsLogger.logEventClick("pushNotificationRedirectionNeeded - getDevice() == null");
            }
        } else {
            AnalyticsLogger.logEventClick("pushNotificationRedirectionNeeded - canViewDevice() == false");
        }
    }

    // Explanation: returns true if had to set orientation
    public final boolean lockPortraitOrientation() {
        // Returns false when the portrait_only resource is false or the screen is already
        // portrait; in both cases no orientation is requested.
        boolean lock = getResources().getBoolean(R.bool.portrait_only) && getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
        if (lock) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return lock;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void setStatusBarColorHex(String hex) {
        // SDK above KITKAT_WATCH means API 21 or later, where setStatusBarColor exists.
        // Color.parseColor expects "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException
        // otherwise.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor(hex));
        }
    }

    public final void showErrorDialog(int id, String title, String message) {
        try {
            // The dialog field is replaced before show, so it points at the new instance even if
            // show throws and the exception is swallowed.
            dialog = InfoDialogFragment.newInstance(id, title, message);
            dialog.show(getFragmentManager(), "dialog");
        } catch (Exception e) {
            // ignore
        }
    }

    public final void hideKeyboard() {
        // Does nothing when no view has focus, since there is no window token to hide from.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public final void showDialog(String title, String message, int id, InfoDialogFragment.DialogListener listener) {
        try {
            dialog = InfoDialogFragment.newInstanceWithListener(title, message, id, listener);
            dialog.show(getFragmentManager(), "dialog");
        } catch (Exception e) {
            // ignore
        }
    }

    public final void replaceFragment(BasePresenterFragment f) {
        // currentFragment is updated before the transaction commits. commitAllowingStateLoss
        // avoids the exception after state is saved, but the change can be lost on restore.
        // addToBackStack lets back return to the previous fragment.
        currentFragment = f;

        hideKeyboard();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragmentContainer, f);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public final void startActivityGuarded(Intent intent, boolean clearBackStack) {
        // Because startActivity calls this with true, every plain startActivity launch clears the
        // activities above an existing instance of the target.
        if (clearBackStack)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Explanation: removes activities between the target activity and the top of the target task
        // Explanation: skips the select user screen when a single user can be chosen automatically
        if (intent.getComponent() != null && intent.getComponent().getClassName().equals(ActivitySelectUser.class.getName()) && AccountManager.instance.groups.length() <= 0) {
            // Fewer than two users: the loop selects the single user, or no one when there are
            // none. The intent is retargeted to the device list in both cases.
            if (AccountManager.instance.usersByUid.size() < 2) {
                for (String userId : (Set<String>) AccountManager.instance.usersByUid.keySet()) {
                    // Explanation: auto selects the only user
                    AccountManager.instance.selectUser((UserPreferences) AccountManager.instance.usersByUid.get(userId));
                }
                intent.setClass(this, ActivityDeviceList.class);
            } else {
                // With two or more users, the redirect happens only when exactly one of them has
                // entries; otherwise the select-user screen opens.
                UserPreferences onlyUser = findSingleActiveUser();
                if (onlyUser != null) {
                    AccountManager.instance.selectUser(onlyUser);
                    intent.setClass(this, ActivityDeviceList.class);
                }
            }
        }
        boolean waiting = false;
        if (intent.getComponent() != null && intent.getComponent().getClassName().equals(NetworkAgnosticActivity.class.getName())) {
            long lastUnlinkMs = PelvilorApplication.appContext.getSharedPreferences(UnlinkPresenter.class.getSimpleName(), Context.MODE_PRIVATE).getLong("lastUnlinkMs", 0);
            // Example: an unlink 12 s ago gives delta 18000 and an 18 s wait; 45 s ago gives a
            // negative delta and no wait. No stored unlink reads 0, which also gives no wait.
            long delta = 30000 - (System.currentTimeMillis() - lastUnlinkMs);
            long wait = Math.max(0, delta);
            final InfoDialogFragment dialog = InfoDialogFragment.newInstance(3, getString(R.string.please_wait), "");
            // Explanation: waits until 30 seconds have passed since the last unlink before starting the activity
            TimeUnit unit = TimeUnit.MILLISECONDS;
            Scheduler scheduler = Schedulers.computation();
            Objects.requireNonNull(unit, "unit is null");
            Objects.requireNonNull(scheduler, "scheduler is null");
            // The timer ticks on the computation scheduler and is observed on the main thread. The
            // doOnSubscribe handler and the doAfterTerminate launch therefore run on the main
            // thread.
            Single<Long> timer = Single.timer(Math.max(wait, 0L), unit, scheduler).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());
            ResultHandler handler = new ResultHandler(12, this, dialog);
            Disposable disposable = timer.doOnSubscribe(handler).doAfterTerminate(() -> dismissDialogAndStart(this, dialog, intent)).subscribe();
            // Tracked so onDestroy disposes it; a launch still waiting at that point never
            // happens.
            disposables.add(disposable);
            waiting = true; // Explanation: if not: regular logic below
        }
        if (!waiting) {
            // super.startActivity avoids re-entering the overridden startActivity, which would
            // loop back here.
            super.startActivity(intent);
            if (!transitionSuppressed) {
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    }

    public static void dismissDialogAndStart(BaseActivity activity, InfoDialogFragment dlg, Intent intent) {
        // Static and given the activity explicitly. It launches through superStartActivity, so the
        // intent is not guarded again and the wait is not repeated.
        if (dlg != null) {
            try {
                dlg.dismiss();
            } catch (Exception e) {
            }
        }
        activity.superStartActivity(intent);
        if (!activity.transitionSuppressed) {
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    public final void startActivityNoAnimation(Intent intent) {
        transitionSuppressed = true; // Explanation: skips the transition animation applied in startActivityGuarded
        // Calls the superclass directly, so none of startActivityGuarded's redirects, back-stack
        // clearing or unlink wait apply.
        super.startActivity(intent);
        transitionSuppressed = false;
    }

    public final void startSession(String type, SettingsSync connector) {
        // type is compared by reference, so callers pass the literals "events" or "live"; any
        // other value does nothing.
        if (type == "events") {
            LiveCommandPoller session = eventsSession;
            if (session == null) {
                eventsSession = new LiveCommandPoller(type, connector, this);
            } else if (connector != null) {
                // An existing events session is replaced only when the new connector names a
                // different non-null device id. With the same id, the session is kept and only
                // rebound below.
                SettingsSync current = session.prefs;
                if (current != null) {
                    String deviceId = connector.device.deviceId;
                    String currentDeviceId = current.device.deviceId;
                    // Explanation: recreates the session when it points at another device
                    if (deviceId != null && !deviceId.equals(currentDeviceId)) {
                        if (eventsSession.isRunning()) {
                            eventsSession.stop();
                        }
                        eventsSession = new LiveCommandPoller(type, connector, this);
                    }
                }
            }
            // After any replacement, the session is rebound to this activity and the given
            // connector, even when that connector is null.
            LiveCommandPoller events = eventsSession;
            events.recorder = this;
            events.prefs = connector;
            // Starting events from ActivityCamera stops and drops the live session, so the two are
            // not left polling together.
            if (this instanceof ActivityCamera) {
                LiveCommandPoller live = liveSession;
                if (live != null) {
                    if (live.isRunning()) {
                        liveSession.stop();
                    }
                    liveSession = null;
                }
            }
            if (!eventsSession.isRunning()) {
                eventsSession.start();
            }
        } else if (type == "live") {
            // Starting a live session always stops and drops the events session.
            LiveCommandPoller events = eventsSession;
            if (events != null) {
                if (events.isRunning()) {
                    eventsSession.stop();
                }
                eventsSession = null;
            }
            // An existing live session is reused even if the connector points at another device;
            // only its recorder and prefs are swapped.
            if (liveSession == null) {
                liveSession = new LiveCommandPoller(type, connector, this);
            }
            LiveCommandPoller live = liveSession;
            live.recorder = this;
            live.prefs = connector;
            if (!live.isRunning()) {
                liveSession.start();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Marks the back press so the focus loss it causes is not logged as backgrounding; see
        // onWindowFocusChanged.
        if (!(this instanceof ActivityMainActivity)) {
            backPressed = true;
        }

        String className = getLocalClassName();
        // Public clip creation leaves by sliding down, and every other screen slides right.
        if (this instanceof ActivityPublicClipCreation) {
            overridePendingTransition(R.anim.stay, R.anim.slide_top_to_bottom);
        } else {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /* -------------------------------- Lifecycle Methods ------------------------------ */

    public CompositeDisposable disposables;
    /**
     * Updated by replaceFragment and by the hosted fragment through setCurrentFragment.
     */
    public BasePresenterFragment currentFragment;

    /** The hosted BasePresenterFragment tells its host, on resume, that it is the current one. */
    @Override
    public void setCurrentFragment(Fragment fragment) {
        // The cast throws ClassCastException for any fragment that is not a BasePresenterFragment.
        currentFragment = (BasePresenterFragment) fragment;
    }

    @Override
    public Fragment getVisibleFragment() {
        return currentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, since window features must be requested before content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Explanation: hides the action bar
        getSupportActionBar().hide();

        // Points at the most recently created activity, not the most recently resumed one.
        currentActivity = this;
        // Created here and disposed in onDestroy; startActivityGuarded adds its delayed launches
        // to it.
        disposables = new CompositeDisposable();

        // Explanation: Color the status bar where the platform supports it
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The status bar colour comes from the account's primary colour and is parsed with
            // Color.parseColor.
            w.setStatusBarColor(Color.parseColor(((Account) config.AppConfig.getAccount()).colours.primary));
        }
        // Explanation: hides the status and navigation bars in sticky immersive mode
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Explanation: if the bars are revealed, hide them again
        final View decorView = getWindow().getDecorView();
        // SystemUiListener hides the bars again whenever they become visible.
        decorView.setOnSystemUiVisibilityChangeListener(new SystemUiListener(decorView));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Explanation: dispose pending subscriptions
        disposables.dispose();
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Unregistering a receiver that was never registered throws; the exception is
            // swallowed.
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.toString();
        }

        // The timer is stopped and cleared, so periodicTask is null between onPause and the next
        // onResume.
        if (periodicTask != null) {
            periodicTask.stop();
            periodicTask = null;
        }

        if (liveSession != null)
            liveSession.setRefreshPending(false);
        if (eventsSession != null)
            eventsSession.setRefreshPending(false);

        // Despite its key, "PauseLength" stores the pause timestamp; onResume turns it into an
        // elapsed time.
        AccountManager.instance.prefs.edit().putLong("PauseLength", System.currentTimeMillis()).commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        long stamp = System.currentTimeMillis();
        // A missing key defaults to now, so the first resume sees a delta of 0.
        long candidate = AccountManager.instance.prefs.getLong("PauseLength", stamp);
        // Integer division in whole seconds: a 1.9 s pause gives 1 and is not a long resume, while
        // a 2 s pause gives 2 and is.
        long delta = (stamp - candidate) / 1000;
        long reference = AccountManager.instance.prefs.getLong("TimeSinceLastResume", stamp);
        float immediate = AccountManager.instance.prefs.getFloat("ImmediateMovement", 0);
        float past = AccountManager.instance.prefs.getFloat("PastMovement", 0);
        // Store current time against next resume
        AccountManager.instance.prefs.edit().putLong("TimeSinceLastResume", stamp).commit();
        AccountManager.instance.prefs.edit().putFloat("ImmediateMovement", 0).commit();
        AccountManager.instance.prefs.edit().putFloat("PastMovement", 0).commit();

        // Explanation: resuming after a pause longer than a second
        if (delta > 1) {
            onLongResume(stamp, reference, candidate, immediate, past);
        }

        try {
            // A new receiver is registered on each resume, paired with the unregister in onPause.
            connectivityReceiver = new StreamStopReceiver(this);
            IntentFilter n = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, n);
        } catch (Exception e) {
            e.toString();
        }

        // Stops any leftover timer before replacing it.
        if (periodicTask != null && periodicTask.running) {
            periodicTask.stop();
        }
        HeartbeatTimer timer = new HeartbeatTimer(new ActivityRefreshListener(this));
        periodicTask = timer;
        // Explanation: starts the timer on its own handler thread
        synchronized (timer.lock) {
            // Under the timer's lock: marks it running, lazily creates a HandlerThread and a
            // Handler on its looper, then posts heartbeatTask once. The running check stops a
            // second start from posting it twice.
            if (!timer.running) {
                timer.running = true;
                if (timer.thread == null) {
                    (timer.thread = new HandlerThread(HeartbeatTimer.class.getSimpleName())).start();
                }
                if (timer.handler == null) {
                    timer.handler = new Handler(timer.thread.getLooper());
                }
                timer.handler.post(timer.heartbeatTask);
            }
        }

        // Paired with the false set in onPause.
        if (liveSession != null)
            liveSession.setRefreshPending(true);
        if (eventsSession != null)
            eventsSession.setRefreshPending(true);
    }

    @Override
    public void onStart() {
        // Logs the foreground event and app_open only when a previous onStop marked the app as
        // backgrounded.
        if (wasInBackground) {
            wasInBackground = false;
            getAnalytics().addEvent(getAnalytics().eventBuilder.makeAppEvent("foreground"), true);
            AnalyticsLogger.logEvent("app_open", null);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // A stop without window focus counts as backgrounding unless skipNextBackground asked to
        // skip this one.
        if (!hasWindowFocus) {
            if (!skipNextBackground) {
                wasInBackground = true;
                getAnalytics().addEvent(getAnalytics().eventBuilder.makeAppEvent("background"), true);
            } else {
                skipNextBackground = false;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Explanation: tracks focus to tell whether the app went to the background
        hasWindowFocus = hasFocus;

        // The back-press flag is consumed here, and focus is treated as kept.
        if (backPressed && !hasFocus) {
            // Explanation: focus lost right after a back press does not count as going to the background
            backPressed = false;
            hasWindowFocus = true;
        }
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Explanation: re-applies sticky immersive mode
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }

    @Override
    public final void startActivity(Intent intent) {
        // Final, so subclasses cannot bypass the guard through startActivity.
        startActivityGuarded(intent, true);
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        // Bypasses startActivityGuarded and applies the slide transition regardless of
        // transitionSuppressed.
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Lets the static dismissDialogAndStart reach the superclass launch without re-entering the
     * guard.
     */
    private void superStartActivity(Intent intent) {
        super.startActivity(intent);
    }

    /* ----------------- Services --------------------- */

    public StreamStopReceiver connectivityReceiver;

    public HeartbeatTimer periodicTask;
}
