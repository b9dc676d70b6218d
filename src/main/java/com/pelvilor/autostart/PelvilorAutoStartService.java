/*
 * Runs a background thread that polls the running process list and relaunches the main activity
 * when no process has exactly this app's package name and the "auto_start" preference is on.
 * onStartCommand starts the watchdog only if none is alive, and onDestroy clears its running flag
 * so the loop ends after its current sleep. Relaunches back off: restartDelay starts at
 * checkInterval, doubles after each relaunch while below 300000 ms, and returns to checkInterval
 * once twice the delay has passed since the last relaunch. Before each launch,
 * "auto_restart_in_progress" is written to the shared preferences and also put on the intent as an
 * extra.
 */
package com.pelvilor.autostart;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.pelvilor.manythingviewer.Activities.ActivityMainActivity;

import java.util.List;

import app.core2.SettingsSync;

public class PelvilorAutoStartService extends Service {
    public static final int DEFAULT_VALUE = 0;
    public final int checkInterval;
    /**
     * Stays zero until the first relaunch, so the first check sees a very large elapsed time and
     * launches at once.
     */
    public long lastRestartTime;
    /**
     * Minimum gap in milliseconds between relaunches: 5000, 10000, 20000 and so on up to 320000,
     * because doubling stops only once the value is 300000 or more.
     */
    public int restartDelay;
    public RestartWatchdog watchdog;

    public final class RestartWatchdog extends Thread {
        /**
         * Read once per pass, so after onDestroy clears it the thread can run for up to one more
         * checkInterval.
         */
        public boolean running = true;

        @Override // java.lang.Thread, java.lang.Runnable
        public final void run() {
            while (this.running) {
                PelvilorAutoStartService pelvilorAutoStartService = PelvilorAutoStartService.this;
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) pelvilorAutoStartService.getSystemService("activity")).getRunningAppProcesses();
                pelvilorAutoStartService.getApplicationContext().getPackageName();
                boolean found = false;
                // Uses an exact name match, so a process whose name only starts with the package
                // name does not count as running.
                for (int index = 0; index < runningAppProcesses.size(); index++) {
                    if (runningAppProcesses.get(index).processName.equals(pelvilorAutoStartService.getApplicationContext().getPackageName())) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                } else {
                    if (SettingsSync.multiProcessPrefs().getBoolean("auto_start", false)) {
                        pelvilorAutoStartService.getClass();
                        long elapsed = System.currentTimeMillis() - pelvilorAutoStartService.lastRestartTime;
                        // Example: restartDelay is 10000 and the last relaunch was 25000 ms ago;
                        // 25000 >= 20000 resets the delay to 5000, then 25000 >= 5000 launches and
                        // doubles it to 10000.
                        long resetThreshold = pelvilorAutoStartService.restartDelay * 2;
                        if (elapsed >= resetThreshold) {
                            pelvilorAutoStartService.restartDelay = pelvilorAutoStartService.checkInterval;
                        }
                        int currentDelay = pelvilorAutoStartService.restartDelay;
                        if (elapsed >= currentDelay) {
                            if (currentDelay < 300000) {
                                pelvilorAutoStartService.restartDelay = currentDelay + currentDelay;
                            }
                            // found is reused as the launch decision; at this point it is true
                            // only when the current delay has passed.
                            found = true;
                        }
                        if (found) {
                            Intent intent = new Intent(pelvilorAutoStartService.getApplicationContext(), (Class<?>) ActivityMainActivity.class);
                            intent.addFlags(268468224);
                            intent.putExtra("PelvilorAutoStartService", "auto_restart_in_progress");
                            // The flag is committed before startActivity, so it is already stored
                            // when the launch call is made.
                            SharedPreferences.Editor edit = SettingsSync.multiProcessPrefs().edit();
                            edit.putBoolean("auto_restart_in_progress", true);
                            edit.commit();
                            pelvilorAutoStartService.getApplicationContext().startActivity(intent);
                            // Taken after the launch call, so the next gap is measured from here.
                            pelvilorAutoStartService.lastRestartTime = System.currentTimeMillis();
                        } else {
                        }
                    } else {
                    }
                }
                try {
                    // Sleeps checkInterval (5000 ms) between passes; an interrupt only prints its
                    // trace, and the loop keeps going while running is true.
                    Thread.sleep(pelvilorAutoStartService.checkInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both the polling interval and the first relaunch delay are 5000 ms.
     */
    public PelvilorAutoStartService() {
        this.checkInterval = 5000;
        this.restartDelay = 5000;
    }

    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        // Binding is not offered, so the service runs only through start commands.
        return null;
    }

    @Override // android.app.Service
    public final void onCreate() {
    }

    @Override // android.app.Service
    public final void onDestroy() {
        RestartWatchdog restartWatchdog = this.watchdog;
        if (restartWatchdog != null) {
            restartWatchdog.running = false;
        }
    }

    @Override // android.app.Service
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A new watchdog is spawned only when none is alive; onDestroy stops it.
        if (this.watchdog == null || !this.watchdog.isAlive()) {
            RestartWatchdog restartWatchdog = new RestartWatchdog();
            this.watchdog = restartWatchdog;
            restartWatchdog.start();
        }
        return 1;
    }
}
