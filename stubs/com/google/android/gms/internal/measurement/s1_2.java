// Stand-in for a Firebase Analytics measurement task (obfuscated in the real library; named s1_2 by the app's
// callers): logs an event. Queued on a2_2; with no measurement service it records nothing.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public final class s1_2 implements Runnable {
    public s1_2(a2_2 client, String origin, String name, Bundle params, boolean fromApp) {
    }

    @Override
    public void run() {
        // nothing to record to
    }
}
