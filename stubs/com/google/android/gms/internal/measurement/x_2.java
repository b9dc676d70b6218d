// Stand-in for an obfuscated class that R8 placed in the gms measurement package (named x_2 by the app's callers).
// The store screen uses it as a map from SKU key to its details (field c), made empty.
package com.google.android.gms.internal.measurement;

import java.util.HashMap;
import java.util.Map;

public final class x_2 {
    public final Map c = new HashMap();

    public x_2(int kind) {
    }
}
