// Stand-in for a Firebase Analytics measurement task (obfuscated in the real library; named e1_2 by the app's
// callers): kind 0 sets a conditional user property (bundle), kind 1 asks for a new event id. Queued on a2_2; with
// no measurement service it records nothing and a query gets no answer.
package com.google.android.gms.internal.measurement;

public final class e1_2 implements Runnable {
    private final Object receiver;

    public e1_2(a2_2 client, Object bundleOrReceiver, int kind) {
        this.receiver = bundleOrReceiver;
    }

    @Override
    public void run() {
        a2_2.noAnswer(receiver);
    }
}
