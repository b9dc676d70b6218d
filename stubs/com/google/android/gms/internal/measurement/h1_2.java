// Stand-in for a Firebase Analytics measurement task (obfuscated in the real library; named h1_2 by the app's
// callers): kind 0 sets the current screen, kind 1 asks for a screen value. Queued on a2_2; with no measurement
// service it records nothing and a query gets no answer.
package com.google.android.gms.internal.measurement;

public final class h1_2 implements Runnable {
    private final Object receiver;

    public h1_2(a2_2 client, Object valueOrReceiver, int kind) {
        this.receiver = valueOrReceiver;
    }

    @Override
    public void run() {
        a2_2.noAnswer(receiver);
    }
}
