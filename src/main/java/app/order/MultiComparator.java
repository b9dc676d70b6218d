package app.order;

import app.core2.UserPreferences;
import java.util.Comparator;

import britetor.BritetorItem;
import britetor.BritetorUtils;

/** Comparator whose ordering is selected by its mode. */
public final class MultiComparator implements Comparator {
    public final int mode;

    public MultiComparator(int m) {
        mode = m;
    }

    @Override
    public final int compare(final Object o1, final Object o2) {
        // The mode is fixed at construction, and each branch casts both arguments, so mixing
        // element types throws ClassCastException.
        switch (mode) {
            case 5: {
                final UserPreferences a = (UserPreferences) o1, b = (UserPreferences) o2;
                // Users of the account, alphabetically by user name.
                return a.userName.compareToIgnoreCase(b.userName);
            }
            case 6: {
                final app.camera3.DeviceMatcher a = (app.camera3.DeviceMatcher) o1, b = (app.camera3.DeviceMatcher) o2;
                // Channel rows of a recorder, by channel number.
                return Integer.compare(Integer.parseInt(a.channel), Integer.parseInt(b.channel));
            }
            // Any other mode, including negative ones, sorts BritetorItem objects.
            default: {
                final BritetorItem a = (BritetorItem) o1, b = (BritetorItem) o2;
                final MultiComparator itemComparator = BritetorUtils.curMulticomparator;
                // labels first, then items with a positive count, then by value
                if(a.type.equals("label") && !b.type.equals("label"))
                    return -1;
                if(!a.type.equals("label") && b.type.equals("label"))
                    return 1;
                // Two different non-label types are ordered by their type name.
                if(!a.type.equals(b.type))
                    return a.type.compareTo(b.type);
                // A count of zero or below counts as not positive here.
                if(a.count > 0 && b.count < 1) return -1;
                if(a.count < 1 && b.count > 0) return 1;
                return a.value.compareTo(b.value);
            }
        }
    }
}
