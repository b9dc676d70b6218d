package app.live;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.core2.AccountManager;
import app.core2.CameraDevice;
import app.core2.SettingsSync;
import app.core2.UserPreferences;
import app.header.EventStreamClient;
import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.BaseActivity;

/**
 * Schedules and starts {@link EventStreamClient} workers for a set of camera hosts
 * and handles the results they deliver.
 */
public final class LiveCommandPoller {

    private static final String TAG = LiveCommandPoller.class.getSimpleName();

    public final String uid;
    public final Object lock = new Object();
    public Handler resetHandler = null;
    /**
     * The preferences bundle this poller was started for.
     */
    public SettingsSync prefs;
    /**
     * Underlying host tasks, keyed by host, each holding that host's node ids.
     */
    public HashMap<String, EventStreamClient> tasks;
    public BaseActivity recorder;
    /**
     * Own looper thread that drives the scheduling loop.
     */
    public HandlerThread workerThread;
    public Handler workerHandler;

    public volatile boolean running = false;

    public volatile boolean refreshPending = false;

    // The wall-clock time of the most recent refresh of the host tasks.
    public long lastTickMillis;

    public LiveCommandPoller(String uid, SettingsSync prefs, BaseActivity rec) {
        this.uid = uid;
        this.prefs = prefs;
        this.recorder = rec;
    }

    public final EventStreamClient.EventListener responseListener = new EventStreamClient.EventListener() {
        @Override
        public void onMessage(String data) {

            if (recorder == null) {
                return;
            }

            JSONObject resultObj;
            try {
                // The payload must be an object with a "result" object, or the whole message is
                // skipped. The keys inside are checked on their own, so one message can trigger
                // several of the actions below.
                resultObj = (JSONObject) new JSONObject(data).get("result");

                if (resultObj.has("liveSession")) {
                    JSONObject liveSession = resultObj.getJSONObject("liveSession");
                    if (liveSession.has("uidd")) {
                        String uidd = liveSession.getString("uidd");
                        for (int bb = 0; bb < AccountManager.instance.visibleCameras.size(); bb++) {
                            CameraDevice c = AccountManager.instance.visibleCameras.get(bb);
                            if (uidd.equals(c.deviceId)) {
                                CameraDevice.updateFromJson(c, liveSession);
                            }
                        }
                    }
                }
                if (resultObj.has("alert")) {
                    JSONObject alertJsonObj = resultObj.getJSONObject("alert");

                    if (alertJsonObj.has("uidd")) {
                        String alertuidd = alertJsonObj.getString("uidd");

                        for (int bb = 0; bb < AccountManager.instance.visibleCameras.size(); bb++) {
                            CameraDevice c = AccountManager.instance.visibleCameras.get(bb);
                            if (alertuidd.equals(c.deviceId)) {
                                try {
                                    UserPreferences item = (UserPreferences) AccountManager.instance.usersByUid.get(
                                            AccountManager.instance.visibleCameras.get(bb).getNodeId());

                                    PelvilorUtils.addEventFromJson(alertJsonObj,
                                            AccountManager.instance.visibleCameras.get(bb), item.cache, true);
                                } catch (Exception ex) {
                                    ex.toString();
                                }
                            }
                        }
                    }
                }
                if (resultObj.has("hdstilltaken")) {
                    recorder.onDataRefresh();
                }
                if (resultObj.has("settings_data")) {
                    if (prefs != null) {
                        PelvilorUtils.applySettingsResponse(resultObj.getJSONObject("settings_data").toString(), prefs);
                    }
                }
                if (resultObj.has("cameratask")) {
                    try {
                        JSONObject cameraTaskJsonObj = resultObj.getJSONObject("cameratask");

                        if (cameraTaskJsonObj.getString("action").equals("capturethumb")) {
                            recorder.getAnalytics().saveImage(1, System.currentTimeMillis(), null, false);
                        } else if (cameraTaskJsonObj.getString("action").equals("capturestill")) {
                            recorder.getAnalytics().saveImage(0, System.currentTimeMillis(), null, false);
                        } else if (cameraTaskJsonObj.getString("action").equals("livecommand")) {
                            // A plain "livecommand" opens a live window of 65 seconds.
                            applyLiveCommand(LiveCommandPoller.this, 65000);
                        } else if (cameraTaskJsonObj.getString("action").startsWith("livecommand_")) {
                            // For an action like "livecommand_30", the 30 is read as seconds and
                            // becomes 30000 ms. A part that is not a number throws
                            // NumberFormatException, which is not a JSONException and is not
                            // caught here.
                            long delay = Long.parseLong(cameraTaskJsonObj.getString("action").split("_")[1]);
                            applyLiveCommand(LiveCommandPoller.this, delay * 1000);
                        } else if (cameraTaskJsonObj.getString("action").equals("locklivecommand")) {
                            ActivityCamera.pendingStop = true;
                        } else if (cameraTaskJsonObj.getString("action").equals("unlocklivecommand")) {
                            ActivityCamera.pendingStop = false;
                        } else if (cameraTaskJsonObj.getString("action").equals("talkback")) {
                            new PlaybackThread(recorder).start();
                        } else if (cameraTaskJsonObj.getString("action").equals("capturehdstill")) {
                            recorder.onPrepare();
                        } else if (cameraTaskJsonObj.getString("action").equals("motionthumbscommand")) {
                            ActivityCamera.pendingFlag = true;
                            recorder.getAnalytics().saveImage(1, System.currentTimeMillis(), null, false);
                            if (resetHandler != null) {
                                // Pending resets are dropped, so only the latest command's
                                // 40-second timer clears pendingFlag. A second command during the
                                // window extends it instead of ending it early.
                                resetHandler.removeCallbacksAndMessages(null);
                                resetHandler = null;
                            }
                            resetHandler = new Handler(Looper.getMainLooper());
                            resetHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ActivityCamera.pendingFlag = false;
                                }
                            }, 40000);
                        }
                    } catch (JSONException ex) {
                        ex.toString();
                    }
                }

                // Reached only when the whole message parsed without a JSONException.
                recorder.onAppActive();
            } catch (JSONException ex) {
                ex.toString();
            }
        }

    };

    public static void applyLiveCommand(LiveCommandPoller instance, long delay) {
        // The end time is read as a string and parsed as a double, and defaults to 0 when missing.
        // A zero end is never later than newend, so the first command is always stored.
        long end = (long) Double.parseDouble(
                PelvilorUtils.getPreferenceString("liveCommandEnd", instance.prefs.prefs, "0"));

        long newend = System.currentTimeMillis() + delay;

        // While a lock command is in effect, the stored end time may only move later, never
        // earlier. With no lock, every command overwrites the live window.
        if (!ActivityCamera.pendingStop || end <= newend) {
            instance.prefs.prefsEditor.putLong("liveCommandStart", System.currentTimeMillis());
            instance.prefs.prefsEditor.putLong("liveCommandEnd", System.currentTimeMillis() + delay);
            instance.prefs.prefsEditor.commit();
        }
    }

    /**
     * Builds one {@link EventStreamClient} per host, each with the device keys to
     * register for that host. Without preferences every visible camera's host is
     * used; otherwise only the preferences' own camera is registered.
     */
    public final void buildTasks() {
        // Runs only once per instance: an existing map is kept, so a rebuild needs releaseTasks()
        // first to set tasks back to null. Without a recorder nothing is built and tasks stays
        // null.
        if (tasks == null && recorder != null) {
            tasks = new HashMap<>();

            try {
                final HashMap<String, ArrayList<String>> hostKeys = new HashMap<>();

                if (prefs == null) {
                    // collect the distinct hosts of all visible cameras
                    ArrayList<CameraDevice> cameras = AccountManager.instance.visibleCameras;
                    ArrayList<String> hosts = new ArrayList<>();
                    if (cameras != null) {
                        for (CameraDevice device : cameras) {
                            if (device != null) {
                                String host = device.host;
                                if (host != null && !hosts.contains(host)) {
                                    hosts.add(host);
                                }
                            }
                        }
                    }
                    // get all the deviceIds to register
                    for (String host : hosts) {
                        hostKeys.put(host, PelvilorUtils.getDeviceKeys(host, AccountManager.instance.visibleCameras));
                    }
                } else {
                    // The phone's own camera is registered under the app id instead of a camera
                    // host.
                    if (PelvilorUtils.getPhoneUid().equals(prefs.device.deviceId)) {
                        ArrayList<String> value = new ArrayList<>();
                        value.add(prefs.device.deviceId);
                        hostKeys.put(AppConfig.INSTANCE.loggerUrl, value);
                    } else {
                        if (AccountManager.instance.visibleCameras != null) {
                            for (CameraDevice device : AccountManager.instance.visibleCameras) {
                                if (device.deviceId.equals(prefs.device.deviceId)) {
                                    ArrayList<String> value = new ArrayList<>();
                                    value.add(prefs.device.deviceId);
                                    hostKeys.put(device.host, value);
                                }
                            }
                        }
                    }
                }

                // This synchronizes on the map that was just assigned. A null tasks here would
                // throw.
                synchronized (tasks) {
                    Iterator<String> iterHosts = hostKeys.keySet().iterator();
                    while (iterHosts.hasNext()) {
                        String host = iterHosts.next();
                        tasks.put(host, new EventStreamClient(hostKeys.get(host), host, uid));
                    }
                }
            } catch (Exception ex) {
                ex.toString();
            }
        }
    }

    /**
     * @return {@code true} if the scheduling loop is currently active.
     */
    public final boolean isRunning() {
        synchronized (lock) {
            return running;
        }
    }

    /**
     * Schedules a single host task for execution, restarting its worker only when
     * the account manager reports a valid token and the host's retry delay has
     * elapsed since its last attempt.
     * <p>
     * The retry delay doubles on each attempt while it is below 60 seconds.
     *
     * @param task the host task to evaluate and, if due, launch.
     */
    public final void startTaskIfDue(EventStreamClient task) {
        task.listener = this.responseListener;

        boolean due = false;
        synchronized (task) {
            if (AccountManager.instance.isTokenValid()) {
                final long now = System.currentTimeMillis();
                // Due once retryDelay has passed since the last attempt. With a 1000 ms delay the
                // attempts come at 0, 2, 6, 14, 30 and 62 seconds, and after that every 64
                // seconds, because doubling stops only once the delay reaches 60000.
                if (now >= task.lastTime + task.retryDelay) {
                    // Doubling stops at the first value of 60000 or more. Starting from 1000 that
                    // is 64000, not 60000.
                    if (task.retryDelay < 60000) {
                        task.retryDelay *= 2;
                    }
                    task.lastTime = now;
                    due = true;
                }
            }

            // Close the previous connection and start a new stream thread.
            if (due) {
                task.stop();
                task.thread = task.new StreamThread();
                task.thread.start();
            }
        }
    }

    /**
     * Sets whether {@link #refreshTasks()} is run on each tick of the scheduling loop.
     * Ignored while the poller is stopped.
     * <p>
     * When enabled and one second has elapsed since the last refresh, the refresh
     * is applied right away.
     *
     * @param pending {@code true} to refresh on each tick, {@code false} to stop refreshing.
     */
    public final void setRefreshPending(boolean pending) {
        // A request made while stopped is dropped, not stored for later.
        if (!running) {
            return;
        }
        refreshPending = pending;
        // The immediate refresh is limited to once a second. Apart from that, the tick loop picks
        // up the refresh within one second.
        if (refreshPending && running && PelvilorUtils.hasElapsed(1000, lastTickMillis)) {
            refreshTasks();
        }
    }

    /**
     * Starts the scheduling loop on its own looper thread.
     * Safe to call multiple times; a no-op while already running.
     */
    public final void start() {
        synchronized (lock) {
            if (!running) {
                // dedicated looper thread for the scheduling loop
                if (workerThread == null) {
                    workerThread = new HandlerThread(TAG);
                    workerThread.start();
                }
                if (workerHandler == null) {
                    workerHandler = new Handler(workerThread.getLooper());
                }

                // set up the host tasks, unless already built
                buildTasks();

                running = true;

                // the first tick applies a refresh straight away
                refreshPending = true;

                // run the loop on poller's own looper thread, not the main thread
                workerHandler.post(tickTask);
            }
        }
    }

    public final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            // No check of running here: a tick already posted still runs after stop(). The next
            // tick is scheduled only while workerHandler is non-null.
            if (refreshPending) {
                refreshTasks();
            }

            synchronized (lock) {
                // schedule the next tick
                if (workerHandler != null) {
                    // The loop repeats every second until stop() clears workerHandler.
                    workerHandler.postDelayed(tickTask, 1000);
                }
            }
        }
    };


    /**
     * Requests the scheduling loop and all host tasks to stop. Safe to call multiple
     * times; a no-op if not running.
     */
    public final void stop() {
        synchronized (lock) {
            if (!running) {
                return;
            }

            // Both flags are cleared while lock is held, so isRunning() and start() see the
            // stopped state together with the cleared handler.
            running = false;
            refreshPending = false;

            if (workerThread != null) {
                workerThread.interrupt();
                workerThread = null;
            }
            if (workerHandler != null) {
                workerHandler.removeCallbacks(null);
                // Quitting the looper ends the worker thread. start() then builds a new thread and
                // handler because both are set to null.
                workerHandler.getLooper().quit();
                workerHandler = null;
            }

            releaseTasks();
        }
    }


    /**
     * Stops and clears all host tasks.
     */
    public final void releaseTasks() {
        try {
            // Every task's stream is stopped before the map is dropped. After this, buildTasks()
            // can build the map again. If tasks is already null, synchronizing on it throws and
            // the exception is swallowed.
            synchronized (tasks) {
                if (tasks != null) {
                    Iterator<String> iterHosts = tasks.keySet().iterator();
                    while (iterHosts.hasNext()) {
                        String host = iterHosts.next();
                        tasks.get(host).stop();
                    }
                }

                tasks.clear();
                tasks = null;
            }
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * Visits every host task: running tasks are started again when due, the others
     * get their retry delay reset to one second.
     */
    public final void refreshTasks() {
        // Record when the tasks were last refreshed.
        lastTickMillis = System.currentTimeMillis();

        try {
            synchronized (tasks) {
                if (tasks != null) {
                    Iterator<String> iterHosts = tasks.keySet().iterator();
                    while (iterHosts.hasNext()) {
                        String host = iterHosts.next();
                        // Idle tasks go back to the shortest delay, so the next time they run they
                        // are retried quickly again.
                        if (tasks.get(host).running) {
                            startTaskIfDue(tasks.get(host));
                        } else {
                            tasks.get(host).retryDelay = 1000;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.toString();
        }
    }
}
