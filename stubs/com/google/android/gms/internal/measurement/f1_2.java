// Stand-in for a Firebase Analytics measurement task (obfuscated in the real library; named f1_2 by the app's
// callers): clears a conditional user property. Queued on a2_2; with no measurement service it records nothing.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public final class f1_2 implements Runnable {
    public f1_2(a2_2 client, String origin, String name, Bundle params) {
    }

    @Override
    public void run() {
        // nothing to record to
    }
}
