package app.core;

import app.core.b_2;
import app.core.z_2;

import android.view.View;
import android.widget.TextView;

import app.util.AppUtils;

/**
 * Unused constructor arguments are dropped; the instance only maps or forwards events.
 */
public final class MiscHelpers implements com.google.android.exoplayer2.util.ListenerSet.Event, com.google.common.base.Function {
    public MiscHelpers() {
    }
    public MiscHelpers(b_2.a_2 eventTime, boolean flag) {
    }    @Override
    public Object apply(Object o) {
        return new z_2((t3.c_2) o);
    }    @Override
    public void invoke(Object o) {
        ((b_2) o).f0();
    }
    public static void fail(Object obj, int line, int column, int extra) {
        // Always throws a NullPointerException, so callers never return from it.
        throw null;
    }
    public static String concat(String a, String b) { return a + b; }
    public static StringBuilder concatBuilder(String a, String b) { return new StringBuilder().append(a).append(b); }
    /**
     * Any code other than 1, 2 or 3 yields the text "null", not a null reference.
     */
    public static String statusName(int code) { switch (code) { case 1: return "OK"; case 2: return "BAD_CONFIG"; case 3: return "AUTH_ERROR"; default: return "null"; } }
    public static View applyTypefaceAndFind(int typefaceIndex, TextView view, View root, int id) {
        view.setTypeface(AppUtils.getTypefaceByIndex(typefaceIndex));
        View v = root.findViewById(id);
        return v;
    }
}
