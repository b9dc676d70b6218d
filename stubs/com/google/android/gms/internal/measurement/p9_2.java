// Stand-in for a Firebase Analytics feature-flag holder (obfuscated in the real library; named p9_2 by the app's
// callers): b.b().g() reads the flag. With no flag service behind it, the flag is off.
package com.google.android.gms.internal.measurement;

public final class p9_2 {
    public static final p9_2 b = new p9_2();

    public p9_2 b() {
        return this;
    }

    public boolean g() {
        return false;
    }
}
