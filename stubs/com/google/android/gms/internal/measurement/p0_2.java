// Stand-in for the Firebase Analytics result receiver (obfuscated in the real library; named p0_2 by the app's
// callers): a query task hands its answer bundle to a, and the caller waits for it with R or S.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class p0_2 {
    private final CountDownLatch answered = new CountDownLatch(1);
    private volatile Bundle answer;

    public void a(Bundle bundle) {
        answer = bundle;
        answered.countDown();
    }

    /** The answer, or null when none comes within timeoutMs. */
    public Bundle R(long timeoutMs) {
        try {
            answered.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        return answer;
    }

    /** The answer's string value "r", or null. */
    public String S(long timeoutMs) {
        Bundle bundle = R(timeoutMs);
        return bundle == null ? null : bundle.getString("r");
    }

    /** The answer's value "r" if it is of the given type, else null. */
    public static Object T(Bundle bundle, Class type) {
        if (bundle == null) {
            return null;
        }
        Object value = bundle.get("r");
        return type.isInstance(value) ? value : null;
    }
}
