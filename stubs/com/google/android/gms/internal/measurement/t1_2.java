// Stand-in for a Firebase Analytics measurement task (obfuscated in the real library; named t1_2 by the app's
// callers): sets a user property. Queued on a2_2; with no measurement service it records nothing.
package com.google.android.gms.internal.measurement;

public final class t1_2 implements Runnable {
    public t1_2(a2_2 client, String origin, String name, Object value, boolean fromApp) {
    }

    @Override
    public void run() {
        // nothing to record to
    }
}
