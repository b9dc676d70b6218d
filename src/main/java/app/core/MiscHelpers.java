/*
 * Small static helpers for joining strings, naming status codes and setting up views; neither
 * constructor keeps anything.
 */
package app.core;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

import android.view.View;
import android.widget.TextView;

import app.pelvilor.util.PelvilorUtils;

/**
 * Unused constructor arguments are dropped; the class holds static helpers.
 */
public final class MiscHelpers {
    public MiscHelpers() {
    }
    public MiscHelpers(AnalyticsListener.EventTime eventTime, boolean flag) {
    }
    public static void fail(Object obj, int line, int column, int extra) {
        // Throwing null raises a NullPointerException, so fail never returns, whatever its
        // arguments are.
        throw null;
    }
    public static String concat(String a, String b) { return a + b; }
    public static StringBuilder concatBuilder(String a, String b) { return new StringBuilder().append(a).append(b); }
    /**
     * Only codes 1 to 3 have names; any other code yields the four-letter string "null", not a
     * null reference.
     */
    public static String statusName(int code) { switch (code) { case 1: return "OK"; case 2: return "BAD_CONFIG"; case 3: return "AUTH_ERROR"; default: return "null"; } }
    /**
     * The typeface is set before the lookup. The returned view is null if root has no view with
     * that id.
     */
    public static View applyTypefaceAndFind(int typefaceIndex, TextView view, View root, int id) {
        view.setTypeface(PelvilorUtils.getTypefaceByIndex(typefaceIndex));
        View v = root.findViewById(id);
        return v;
    }
}
