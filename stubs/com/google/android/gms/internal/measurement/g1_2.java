// Stand-in for a Firebase Analytics measurement task (obfuscated in the real library; named g1_2 by the app's
// callers): asks for the conditional user properties. Queued on a2_2; with no measurement service it records
// nothing and the query gets no answer.
package com.google.android.gms.internal.measurement;

public final class g1_2 implements Runnable {
    private final Object receiver;

    public g1_2(a2_2 client, String origin, String name, p0_2 receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        a2_2.noAnswer(receiver);
    }
}
