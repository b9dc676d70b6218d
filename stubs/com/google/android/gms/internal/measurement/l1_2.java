// Stand-in for a Firebase Analytics measurement task (obfuscated in the real library; named l1_2 by the app's
// callers): kind 0 reports a value, kind 1 asks for one. Queued on a2_2; with no measurement service it records
// nothing and a query gets no answer.
package com.google.android.gms.internal.measurement;

public final class l1_2 implements Runnable {
    private final Object receiver;

    public l1_2(a2_2 client, Object valueOrReceiver, int kind) {
        this.receiver = valueOrReceiver;
    }

    @Override
    public void run() {
        a2_2.noAnswer(receiver);
    }
}
