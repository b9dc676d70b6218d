/*
 * Turns logging a bundle into a blocking call: onBundle logs it, then waits until onEvent sees the
 * event "_ae" or the wait times out. The latch field is shared by both methods and is non-null
 * only while a wait runs. The lock lets one wait run at a time.
 */
package app.events;

import android.os.Bundle;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.analytics.EventLogger;

public final class BlockingEventWaiter implements EventListener, BundleListener {

    public final EventLogger logger;
    public final TimeUnit timeout;
    public final Object lock = new Object();
    public CountDownLatch latch;

    public BlockingEventWaiter(EventLogger logger, TimeUnit timeout) {
        this.logger = logger;
        this.timeout = timeout;
    }

    @Override
    public void onEvent(String event, Bundle params) {
        // The field is read once into a local, so clearing it concurrently cannot turn the checked
        // value into null.
        CountDownLatch latch = this.latch;
        if (latch == null) {
            return;
        }
        if ("_ae".equals(event)) {
            latch.countDown();
        }
    }

    @Override
    public void onBundle(Bundle bundle) {
        synchronized (lock) {
            Objects.toString(bundle);
            this.latch = new CountDownLatch(1);
            logger.logEvent(bundle);

            try {
                // Waits at most 500 units of the TimeUnit passed in, for example 500 ms for
                // MILLISECONDS. An interrupt ends the wait early.
                latch.await(500L, timeout);
            } catch (InterruptedException e) {
                // ignore
            }
            latch = null;
        }
    }
}
