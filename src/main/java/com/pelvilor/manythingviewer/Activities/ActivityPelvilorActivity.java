package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;

import app.core2.AccountManager;
import app.live.AppConfig;
import app.ui.handlers.BaseActivity;
import app.pelvilor.util.PelvilorUtils;

/**
 * Base class for screens that need a live session. While the screen is resumed, MonitorThread
 * re-checks the login.
 */
public class ActivityPelvilorActivity extends BaseActivity {

    // 1 once ActivityMainActivity has been launched in this process
    public static int activityState;
    public static boolean cloudLogin;
    public static boolean cameraScreenVisible;

    // logic to manage periodic re-login checks
    public volatile MonitorThread monitorThread;
    public volatile boolean running = false;
    public boolean loginFailed = false;
    /**
     * Set 30 s in the past so the first pass of the loop checks at once.
     */
    public long lastCheckTime = System.currentTimeMillis() - 30000;
    public int retryDelay = 1000;

    public void onSessionVerified() {

        // to be added if derived activities need to act on the login check
        // being passed
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();

        if (!running) {
            running = false;
            monitorThread.interrupt();
        }
    }

    @Override
    public synchronized void onPause() {
        super.onPause();

        // put this screen into the background
        running = false;
        // The interrupt wakes the thread from sleep. Its catch clears running, which ends the
        // loop.
        monitorThread.interrupt();
    }

    @Override
    public synchronized void onResume() {
        super.onResume();

        // restart from the main activity if it has not run in this process
        if (ActivityPelvilorActivity.activityState == 0) {

            Intent intent = new Intent(this, ActivityMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

        if (!running) {

            // start an asynchronous thread to check the status of the user's authentication
            monitorThread = new MonitorThread();
            running = true;
            monitorThread.start();
        }
    }

    public final class MonitorThread extends Thread {

        @Override
        public final void run() {

            while (running && monitorThread == this) {

                try {

                    // check at most every 30 seconds
                    if (System.currentTimeMillis() >= (lastCheckTime + 30000)) {

                        AccountManager account = AccountManager.instance;
                        // A previous failure forces another attempt even when the token reports as
                        // valid.
                        if (!account.isTokenValid() || loginFailed) {

                            account.isTokenValid();

                            // re-authenticate
                            if (ActivityPelvilorActivity.cloudLogin) {
                                loginFailed = !AppConfig.INSTANCE.tryLogin();
                            } else {
                                loginFailed = !account.login();
                            }
                            if (!loginFailed && account.isTokenValid()) {

                                // the login succeeded, so hold off for another 30 seconds
                                lastCheckTime = System.currentTimeMillis();

                                // reset the retry interval
                                retryDelay = 1000;

                                BaseActivity.restartSessions();

                                // allow any derived classes the option to update
                                onSessionVerified();
                            } else {

                                Thread.sleep(retryDelay);

                                // increase the retry interval
                                if (retryDelay < 120000){

                                    retryDelay *= 2;
                                }
                                PelvilorUtils.handleLoginError(ActivityPelvilorActivity.this);
                            }
                        }
                    }

                    // Now add a tiny wait so don't loop very fast
                    Thread.sleep(1000);
                } catch (InterruptedException e) {

                    // activity is going into background
                    synchronized (ActivityPelvilorActivity.this) {
                        if (monitorThread == this) {
                            running = false;
                        }
                    }
                    e.getMessage();
                }
            }
        }
    }
}
