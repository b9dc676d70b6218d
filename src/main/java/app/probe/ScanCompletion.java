package app.probe;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs every address probe on the executor, waits until all of them have ended (at most the
 * probes' total listening time plus a second), shuts the executor down and hands each distinct
 * reply to the scan's callback.
 */
public final class ScanCompletion implements Runnable {
    public final ScanSettingsBuilder.Config config;
    public final ArrayList<AddressProbe> probes;
    public final ExecutorService executor;
    public final CountDownLatch latch;
    public final ConcurrentSkipListSet candidates;

    public ScanCompletion(ScanSettingsBuilder.Config config, ArrayList<AddressProbe> probes, ExecutorService executor, CountDownLatch latch, ConcurrentSkipListSet candidates) {
        this.config = config;
        this.probes = probes;
        this.executor = executor;
        this.latch = latch;
        this.candidates = candidates;
    }

    @Override
    public final void run() {
        for (AddressProbe probe : this.probes) {
            this.executor.submit(probe);
        }
        try {
            this.latch.await((long) this.config.timeout * (this.config.retries + 1) + 1000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.toString();
        }
        this.executor.shutdownNow();
        ScanCallback callback = this.config.callback;
        if (callback == null) {
            return;
        }
        for (Object reply : this.candidates) {
            callback.onProbeMatch(new ProbeRequest((String) reply));
        }
    }
}
