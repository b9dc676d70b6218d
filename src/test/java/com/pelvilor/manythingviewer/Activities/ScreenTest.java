package com.pelvilor.manythingviewer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core2.AccountManager;
import app.ui.handlers.BaseActivity;
import app.pelvilor.util.PelvilorUtils;

import backend.BackendServer;

import com.pelvilor.manythingviewer.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The backend stand-in and a fresh session for each test, and the steps a user takes through the log-in screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    protected BackendServer backend;
    protected Application app;

    /** The launch state (ActivityPelvilorActivity.activityState) before appLaunched set it, restored after the test. */
    private Integer launchState;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        app = RuntimeEnvironment.getApplication();
        String server = "http://127.0.0.1:" + backend.port();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("authenticator", server).commit();
        // The session singleton outlives one test's Application under Robolectric: point its own prefs too.
        AccountManager.instance.prefsEditor.clear().putString("authenticator", server).commit();
        config.AppConfig.loggerScheme = "http://"; // the camera servers the stand-in names are itself
        // and forget the users (with their hidden cameras) of an earlier test
        AccountManager.instance.usersByUid.clear();
        AccountManager.instance.selectedUser = new app.core2.UserPreferences();
        AccountManager.instance.cameras.clear(); // and the cameras they showed, whose ids a new stand-in gives again
        AccountManager.instance.visibleCameras.clear();
        endWatchdogs();
        config.AppConfig.streamScheme = "http://"; // the camera's stream server is the stand-in
        config.AppConfig.alertVideoHost = backend.baseUrl() + "/%s-video";
        config.AppConfig.downloadVideoHost = backend.baseUrl() + "/%s-video";
        config.AppConfig.clipsScheme = "http://"; // and so is the clip host
        config.AppConfig.clipsDomain = "127.0.0.1:" + backend.port() + "/clips";
        AccountManager.instance.clipCache.itemsByKey = null;
    }

    @After
    public void tearDown() throws Exception {
        if (launchState != null) {
            ActivityPelvilorActivity.activityState = launchState;
        }
        closeTheScreens();
        endWatchdogs();
        backend.stop();
    }

    /**
     * Screens an earlier test left open keep their re-login watchdogs, which log the session out on a
     * login error: end them, as those screens would have paused, and forget the error.
     */
    private static void endWatchdogs() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof ActivityPelvilorActivity.MonitorThread) {
                thread.interrupt();
            }
        }
        AccountManager.instance.lastErrorMessage = null;
    }

    protected Intent nextScreen() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) { // a permission request is no screen
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** The app's launch ran, or the screens opened go back to the launch screen. */
    protected void appLaunched() {
        if (launchState == null) {
            launchState = ActivityPelvilorActivity.activityState;
        }
        ActivityPelvilorActivity.activityState = 1;
    }

    /** Presses this control, which the screen must show, as a user can. */
    protected static void press(View control) {
        assertShown(control);
        control.performClick();
    }

    /** Waits until the screen shows a dialog of this type (an error message 0, a message 10, the credential prompt 21, a new password's 20). */
    protected static app.core2.InfoDialogFragment dialog(app.ui.handlers.BaseActivity screen, int type) throws InterruptedException {
        for (int i = 0; i < 50 && !(screen.dialog != null && screen.dialog.isAdded() && screen.dialog.getArguments().getInt("type") == type); i++) {
            runFor(0.2);
        }
        return screen.dialog;
    }

    /** Presses this control of the dialog that the screen shows once it has opened, as a user can. */
    protected static void pressInDialog(app.ui.handlers.BaseActivity screen, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        press(screen.dialog.contentView.findViewById(id));
    }

    /** Touches this control, which the screen must show, and lifts the finger, as a tap on a button that reacts to touches. */
    protected static void touch(View control) {
        assertShown(control);
        long now = android.os.SystemClock.uptimeMillis();
        control.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        control.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The screen shows this view, scrolled to as a user scrolls: it and its parents are visible, and some of it is on the screen. */
    protected static void assertShown(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); // a frame: the screen is laid out
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        org.junit.Assert.assertTrue("not shown: " + view, view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect()));
    }

    /** Opens the live view's label filter, which shows for a camera with analytics, and picks the label. */
    protected static void pickLabel(ActivityCoverFlowStream live, String label) {
        press(live.britetorIcon);
        for (int i = 0; i < live.labelList.getAdapter().getCount(); i++) {
            if (label.equals(((britetor.BritetorItem) live.labelList.getAdapter().getItem(i)).value)) {
                live.labelList.performItemClick(null, i, i);
            }
        }
    }

    /** Opens the cloud-adapter wizard as its host would (nothing in the app starts it), waits until it finds the adapter on the Wi-Fi and gives that this cloud ID. */
    protected com.pelvilor.manythingviewer.Activities.CAInstallation.CAInstallationActivity adapterWizard(String cloudId) throws InterruptedException {
        com.pelvilor.manythingviewer.Activities.CAInstallation.CAInstallationActivity wizard =
                opened(Robolectric.buildActivity(com.pelvilor.manythingviewer.Activities.CAInstallation.CAInstallationActivity.class).setup()).get();
        String found = app.getString(R.string.cloud_adapters_found) + ": 1";
        for (int i = 0; i < 50 && !found.equals(((TextView) wizard.findViewById(R.id.cloudAdaptersFound)).getText().toString()); i++) {
            runFor(0.2);
        }
        ((EditText) wizard.findViewById(R.id.melroTro)).setText(cloudId);
        press(wizard.findViewById(R.id.continueButtonHolder));
        shadowOf(Looper.getMainLooper()).idle();
        return wizard;
    }

    /** The phone is on a Wi-Fi network whose LAN is loopback, where the stand-in devices announce themselves. */
    protected void onLoopbackWifi() {
        System.setProperty("dnssd.bindAddress", "127.0.0.1");
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
        dhcp.ipAddress = 0x0100007f; // 127.0.0.1, first octet in the lowest byte
        dhcp.gateway = 0x0100007f;
        dhcp.netmask = 0x000000ff;
        shadowOf((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** Signs up and opens this option of the menu's Advanced, Non cloud adapter install list. */
    protected <T extends android.app.Activity> T nonCloudInstall(String email, int option) throws Exception {
        ActivitySelectFunction menu = opened(Robolectric.buildActivity(ActivitySelectFunction.class, register(email, "password1")).setup()).get();
        ActivityAdvanced advanced = tap(menu.optionList, app.getString(R.string.advanced));
        ActivityNonCloudAdapterInstall nonCloud = tap(advanced.optionList, app.getString(R.string.non_cloud_adapter_install));
        return tap(nonCloud.optionList, app.getString(option));
    }

    /** Taps the menu row of this label and opens the screen it starts. */
    protected <T extends android.app.Activity> T tap(ListView list, String label) throws Exception {
        tapLabel(list, label);
        return next();
    }

    /** Taps the menu row of this label. */
    protected static void tapLabel(ListView list, String label) {
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            TextView name = row.findViewById(R.id.textView1);
            if (name != null && label.equals(name.getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Opens the next screen the app starts. */
    protected <T extends android.app.Activity> T next() throws Exception {
        Intent next = nextScreen();
        @SuppressWarnings("unchecked")
        Class<T> screen = (Class<T>) Class.forName(next.getComponent().getClassName());
        return opened(Robolectric.buildActivity(screen, next).setup()).get();
    }

    /** The texts of the rows a recycler view shows under the given view id. */
    protected static List<String> rows(RecyclerView view, int id) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView text = view.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** Logs in, opens the camera list and taps the camera of this name; returns the live view. */
    protected ActivityCoverFlowStream openCamera(String email, String name) throws InterruptedException {
        return openCameraScreen(email, name).get();
    }

    protected ActivityController<ActivityCoverFlowStream> openCameraScreen(String email, String name) throws InterruptedException {
        Intent live = tapCamera(email, name, R.id.container);
        assertEquals(ActivityCoverFlowStream.class.getName(), live.getComponent().getClassName());
        return opened(Robolectric.buildActivity(ActivityCoverFlowStream.class, live).setup());
    }

    /** Logs in and opens the camera list once its cameras are read. */
    protected ActivityDeviceList openCameraList(String email) throws InterruptedException {
        logIn(email, "password1");
        opened(Robolectric.buildActivity(ActivitySelectFunction.class, nextScreen()).setup()).get().launchDeviceList(null);
        ActivityDeviceList list = opened(Robolectric.buildActivity(ActivityDeviceList.class, nextScreen()).setup()).get();
        // until the list is loaded and each camera's viewer info (its server, whether it records to the cloud) is read
        for (int i = 0; i < 50 && (list.dialog != null && list.dialog.isAdded() || withoutViewerInfo()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static boolean withoutViewerInfo() {
        for (app.core2.CameraDevice camera : new ArrayList<>(AccountManager.instance.cameras)) {
            if (camera.host == null || camera.host.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Logs in, opens the camera list and taps the view of this id in the row of the named camera; returns the screen it starts. */
    protected Intent tapCamera(String email, String name, int viewId) throws InterruptedException {
        RecyclerView view = openCameraList(email).deviceList;
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView text = view.getChildAt(i).findViewById(R.id.state);
            if (text != null && name.contentEquals(text.getText())) {
                view.getChildAt(i).findViewById(viewId).performClick();
            }
        }
        return nextScreen();
    }

    /** The screens a test opened, closed after it so their threads and command channel end with it. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    protected <T extends android.app.Activity> ActivityController<T> opened(ActivityController<T> screen) {
        screens.add(screen);
        return screen;
    }

    private void closeTheScreens() throws Exception {
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        for (app.live.LiveCommandPoller session : new app.live.LiveCommandPoller[] {BaseActivity.liveSession, BaseActivity.eventsSession}) {
            if (session != null) {
                session.stop();
            }
        }
        // the screens' last background tasks (alert loads, settings fetches) end while the session they read is there
        backgroundTasksEnded();
        BaseActivity.liveSession = null;
        BaseActivity.eventsSession = null;
        BaseActivity.selectedDevice = null;
        BaseActivity.selectedCamera = null;
    }

    /** Waits until the background tasks queued so far (alert loads, settings fetches and sends) have run and their results reached the screen. */
    protected static void backgroundTasksEnded() throws Exception {
        java.util.concurrent.FutureTask<Void> drained = new java.util.concurrent.FutureTask<>(() -> null);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(drained);
        drained.get(30, java.util.concurrent.TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for the given seconds, giving the screen's threads time between steps. */
    protected static void runFor(double seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Taps the alert list's row at this index where the screen shows it, as a finger would. */
    protected static void tapRow(android.app.Activity screen, RecyclerView list, int index) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        int[] at = new int[2];
        list.getChildAt(index).getLocationInWindow(at);
        float x = at[0] + 10;
        float y = at[1] + list.getChildAt(index).getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the camera's alert list and taps its newest alert; returns the event screen. */
    protected ActivityEventFlow openNewestAlert(String name) throws Exception {
        ActivityCoverFlowStream live = openCamera("owner@example.com", name);
        for (int i = 0; i < 20 && rows(live.eventsRecycler, R.id.durationText).isEmpty(); i++) {
            runFor(0.5);
        }
        runFor(1);
        tapRow(live, live.eventsRecycler, 0);
        Intent event = nextScreen();
        assertEquals(ActivityEventFlow.class.getName(), event.getComponent().getClassName());
        return opened(Robolectric.buildActivity(ActivityEventFlow.class, event).setup()).get();
    }

    protected ActivityLogIn logIn(String email, String password) {
        ActivityLogIn screen = Robolectric.buildActivity(ActivityLogIn.class).setup().get();
        ((EditText) screen.findViewById(R.id.username)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.loginClick(null);
        return screen;
    }

    protected Intent register(String email, String password) throws InterruptedException {
        ActivityRegister screen = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        ((EditText) screen.findViewById(R.id.username)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.loginClick(null);
        return nextScreen();
    }
}
