/*
 * Comparator that sorts product keys by number rather than as text, so "1_10_x" comes after
 * "1_9_y".
 */
package app.pelvilor.util;

import java.util.Comparator;

// Orders keys of the form "<number>_<number>..." by their first two numeric parts.
public final class ProductIdComparator implements Comparator {
    @Override // java.util.Comparator
    public int compare(Object obj, Object obj2) {
        String obj3 = obj.toString();
        String obj4 = obj2.toString();
        String[] split = obj3.split("_");
        String[] split2 = obj4.split("_");
        // Each part is parsed as a float. A key with no "_" throws ArrayIndexOutOfBoundsException,
        // and a non-numeric part throws NumberFormatException.
        float floatValue = Float.valueOf(split[0]).floatValue();
        float floatValue2 = Float.valueOf(split2[0]).floatValue();
        float floatValue3 = Float.valueOf(split[1]).floatValue();
        float floatValue4 = Float.valueOf(split2[1]).floatValue();
        if (floatValue > floatValue2) {
            return 1;
        }
        if (floatValue < floatValue2) {
            return -1;
        }
        // Reached only when a first part is NaN, because no other pair of floats is neither
        // greater, less nor equal.
        if (floatValue != floatValue2) {
            return 0;
        }
        if (floatValue3 > floatValue4) {
            return 1;
        }
        if (floatValue3 < floatValue4) {
            return -1;
        }
        // Equal second parts compare as equal.
        return 0;
    }
}
