// Stand-in for the Firebase Analytics measurement client (obfuscated in the real library; the app's callers name it
// com.google.android.gms.internal.measurement.a2_2). It runs the calls queued with b on one background thread;
// there is no measurement service behind it, so nothing is recorded anywhere and queries get no answer.
package com.google.android.gms.internal.measurement;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class a2_2 {
    /** Counter that callers add to locally made event ids. */
    public long d;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "measurement");
            thread.setDaemon(true);
            return thread;
        }
    });

    public void b(Runnable task) {
        executor.execute(task);
    }

    /** Answers a waiting query with nothing, as no measurement service is there to ask. */
    static void noAnswer(Object receiver) {
        if (receiver instanceof p0_2) {
            ((p0_2) receiver).a(null);
        }
    }
}
