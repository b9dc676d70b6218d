/*
 * Ties a lock object to a callback on the main thread's looper. Messages with what 0 are handled
 * while holding the lock, and waitForLock returns once no other thread holds it.
 */
package app.lock;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class HandlerGuard {

    public final Object lock;

    public static HandlerGuard instance;

    public HandlerGuard() {
        this.lock = new Object();
        this.startHandling();
    }

    private void startHandling() {
        Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what != 0) {
                    return false;
                }
                HandlerGuard guard = HandlerGuard.this;
                Token token = (Token) msg.obj;
                synchronized (guard.lock) {
                    if (token == null) {
                        // A null Token raises NullPointerException, which releases the lock as it
                        // unwinds.
                        throw null;
                    }
                    return true;
                }
            }
        });
    }

    /**
     * The empty block only acquires and releases the lock, so the caller waits for any current
     * holder to finish.
     */
    public void waitForLock() {
        synchronized (lock) {
        }
    }

    public static final class Token {

    }
}
