package app.order;

import app.core2.UserPreferences;
import java.io.File;
import java.nio.charset.Charset;
import java.util.Comparator;

import model.PositionedItem;

import recording.RecordingSaveTask;

import britetor.BritetorItem;
import britetor.BritetorUtils;

import response.ResponseParser;

import text.TextEncoding;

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
            case 0: {
                final ClipCache.Entry a = (ClipCache.Entry) o1, b = (ClipCache.Entry) o2;
                // Larger values come first.
                return Integer.compare(b.value, a.value);
            }
            case 1: {
                final PositionedItem a = (PositionedItem) o1, b = (PositionedItem) o2;
                // Higher positions come first.
                return b.position - a.position;
            }
            case 2: {
                return ResponseParser.Result.compareResults((ResponseParser.Result) o1, (ResponseParser.Result) o2);
            }
            case 3: {
                final RecordingSaveTask.Entry a = (RecordingSaveTask.Entry) o1, b = (RecordingSaveTask.Entry) o2;
                // Smaller sizes come first, and NaN sorts after every number.
                return Float.compare(a.size, b.size);
            }
            case 4: {
                final File a = (File) o1, b = (File) o2;
                final Charset cs = TextEncoding.charset;
                // Reverse, case-sensitive name order.
                return b.getName().compareTo(a.getName());
            }
            case 5: {
                final UserPreferences a = (UserPreferences) o1, b = (UserPreferences) o2;
                // Users of the account, alphabetically by user name.
                return a.userName.compareToIgnoreCase(b.userName);
            }
            // Any mode other than 0 to 5, including negative ones, sorts BritetorItem objects.
            default: {
                final BritetorItem a = (BritetorItem) o1, b = (BritetorItem) o2;
                final MultiComparator itemComparator = BritetorUtils.ITEM_COMPARATOR;
                // labels first, then items with a positive count, then by value
                if(a.type.equals("label") && !b.type.equals("label"))
                    return -1;
                if(!a.type.equals("label") && b.type.equals("label"))
                    return 1;
                // Two different non-label types compare as equal, so their relative order is left
                // as the sort finds it.
                if(!a.type.equals(b.type))
                    return 0;
                // A count of zero or below counts as not positive here.
                if(a.count > 0 && b.count < 1) return -1;
                if(a.count < 1 && b.count > 0) return 1;
                return a.value.compareTo(b.value);
            }
        }
    }
}
