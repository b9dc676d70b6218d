// Stand-in for Play Core's internal service-binding helper (in com.google.android.play.core.internal, obfuscated in
// the real library): turns the IBinder of a bound Play Store service into its interface.
package com.google.android.play.core.internal;

import android.os.IBinder;

public interface BinderInterfaceFactory {
    Object asInterface(IBinder binder);
}
