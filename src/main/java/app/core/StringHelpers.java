/*
 * Static helpers for building strings, combining flags, adding provider entries and mapping small
 * codes to names; the constructor keeps none of its arguments.
 */
package app.core;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

import org.conscrypt.OpenSSLProvider;

/**
 * The constructor arguments are ignored; the class holds static helpers.
 */
public final class StringHelpers {
    public StringHelpers(int type, AnalyticsListener.EventTime eventTime, boolean flag) {
    }
    /**
     * Bit 0x80 is always set in the result; for example, 1, 2 and 4 give 0x87.
     */
    public static int combineFlags(int a, int b, int c) { return a | b | c | 0x80; }
    /**
     * String.valueOf turns a null s into "null", so a null string counts as length 4 plus offset.
     */
    public static int offsetLength(String s, int offset) { return String.valueOf(s).length() + offset; }
    public static String concatWithInt(String a, int i, String b) { return new StringBuilder(a).append(i).append(b).toString(); }
    public static String concatWithInts(String a, int i1, String b, int i2) { return new StringBuilder(a).append(i1).append(b).append(i2).toString(); }
    public static String concat3(String a, String b, String c) { return new StringBuilder(a).append(b).append(c).toString(); }
    public static void fail(Object obj) {
        throw null;
    }
    /**
     * The entry's value is everything already in sb followed by a and b, so a builder that is not
     * empty carries its earlier text into the entry.
     */
    public static void putProviderEntry(StringBuilder sb, String a, String b, OpenSSLProvider p, String key) {
        sb.append(a);
        sb.append(b);
        p.put(key, sb.toString());
    }
    /**
     * Only 1 and 2 map to an algorithm name; any other k throws a NullPointerException through
     * throw null.
     */
    public static String hmacAlgorithm(int k) {
        switch (k) {
            case 1: return "HmacSHA1";
            case 2: return "HmacSHA256";
            default: throw null;
        }
    }
    public static String alignmentName(int alignment) {
        switch (alignment) {
            case 1: return "UNKNOWN";
            case 2: return "HORIZONTAL_DIMENSION";
            case 3: return "VERTICAL_DIMENSION";
            case 4: return "LEFT";
            case 5: return "RIGHT";
            case 6: return "TOP";
            case 7: return "BOTTOM";
            case 8: return "BASELINE";
            default: return "null";
        }
    }
    /**
     * Matches MiscHelpers.statusName except that code 3 has no name here and also yields "null".
     */
    public static String statusName(int code) { return code != 1 ? (code != 2 ? "null" : "BAD_CONFIG") : "OK"; }
}
