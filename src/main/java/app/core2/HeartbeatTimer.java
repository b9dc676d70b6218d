/*
 * Runs a repeating task on handler roughly once a second. Each tick asks the listener's activity
 * to check connectivity and records the current time in the account preferences. lock guards
 * handler and thread, so stop and a running tick never interleave. stop quits the looper and
 * clears both fields only when running is true, and the next tick then sees a null handler and
 * stops reposting itself.
 */
package app.core2;

import android.os.Handler;
import android.os.HandlerThread;

import app.ui.handlers.ActivityRefreshListener;

public final class HeartbeatTimer
{
    public interface HeartbeatListener {}

    public final Object lock = new Object();
    public final HeartbeatListener listener;
    public HandlerThread thread;
    /**
     * Volatile, so reads made outside the lock still see the latest value. stop changes it only
     * while holding lock.
     */
    public volatile boolean running = false;
    public Handler handler;

    public final Runnable heartbeatTask = new Runnable()
    {
        @Override
        public void run()
        {
            synchronized (lock)
            {
                // A null handler means stop has run. The task then does no work and does not
                // repost itself, which ends the loop.
                if (handler != null)
                {
                    if (listener != null)
                    {
                        // This cast holds because the constructor only accepts an
                        // ActivityRefreshListener.
                        ActivityRefreshListener refreshListener = (ActivityRefreshListener) listener;
                        refreshListener.activity.checkConnectivity();

                        long now = System.currentTimeMillis();
                        // The key is spelled "HearthBeat", and readers must use exactly that
                        // string. commit writes to disk synchronously on every tick.
                        AccountManager.instance.prefs.edit().putLong("HearthBeat", now).commit();
                    }
                    // Posts itself again 1000 ms later, giving one tick per second for as long as
                    // handler is set.
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    public HeartbeatTimer(ActivityRefreshListener listener)
    {
        this.listener = listener;
    }

    public void stop()
    {
        synchronized (lock)
        {
            if (running)
            {
                if (thread != null)
                {
                    thread.interrupt();
                    thread = null;
                }
                if (handler != null)
                {
                    // Quitting the looper ends its thread's loop and drops pending posts,
                    // including the next tick.
                    handler.getLooper().quit();
                    handler = null;
                }
                running = false;
            }
        }
    }
}
