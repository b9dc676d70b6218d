package util.collect;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

import javax.annotation.CheckForNull;

public final class Ints {
    /**
     * The upper bound is fixed at 1073741823 and min must not exceed it. For example, constrain(5,
     * 10) gives 10 and constrain(2000000000, 0) gives 1073741823.
     */
    public static int constrain(int value, int min) {
        boolean valid;
        if (min <= 1073741823) {
            valid = true;
        } else {
            valid = false;
        }
        if (valid) {
            return Math.min(Math.max(value, min), 1073741823);
        }
        throw new IllegalArgumentException(Strings.lenientFormat("min (%s) must be less than or equal to max (%s)", Integer.valueOf(min), Integer.valueOf(1073741823)));
    }

    /**
     * Clamps instead of wrapping: 3000000000L gives Integer.MAX_VALUE, while a plain cast would
     * give a negative number.
     */
    public static int saturatedCast(long value) {
        if (value > 2147483647L) {
            return Integer.MAX_VALUE;
        }
        if (value < -2147483648L) {
            return Integer.MIN_VALUE;
        }
        return (int) value;
    }

    /**
     * A view copies only its own start..end slice of the backing array. Any other collection is
     * unboxed element by element.
     */
    public static int[] toIntArray(AbstractCollection abstractCollection) {
        if (abstractCollection instanceof IntArrayView) {
            IntArrayView intArrayView = (IntArrayView) abstractCollection;
            return Arrays.copyOfRange(intArrayView.array, intArrayView.start, intArrayView.end);
        }
        Object[] array = abstractCollection.toArray();
        int length = array.length;
        int[] values = new int[length];
        for (int i = 0; i < length; i++) {
            Object element = array[i];
            // A null element throws NullPointerException here, and a non-Number throws
            // ClassCastException on the next line. A Double such as 3.7 becomes 3.
            element.getClass();
            values[i] = ((Number) element).intValue();
        }
        return values;
    }

    /**
     * Rejects values that do not survive the round trip: 4294967296L casts to 0, which differs
     * from the input, so it throws.
     */
    public static int checkedCast(long value) {
        int result = (int) value;
        boolean inRange;
        if (((long) result) == value) {
            inRange = true;
        } else {
            inRange = false;
        }
        if (inRange) {
            return result;
        }
        throw new IllegalArgumentException(Strings.lenientFormat("Out of range: %s", Long.valueOf(value)));
    }

    /**
     * Live view of array[start, end). It shares the array, so set writes through and outside
     * changes show up. The constructor does not check start <= end.
     */
    public static final class IntArrayView extends AbstractList implements RandomAccess, Serializable {
        public final int[] array;
        public final int start;
        public final int end;

        public IntArrayView(int start, int end, int[] array) {
            this.array = array;
            this.start = start;
            this.end = end;
        }

        /**
         * Only Integer matches; a Long or Short holding the same number returns false.
         */
        public final boolean contains(@CheckForNull Object obj) {
            boolean found;
            if (!(obj instanceof Integer)) {
                return false;
            }
            int intValue = ((Integer) obj).intValue();
            int index = this.start;
            while (true) {
                if (index >= this.end) {
                    index = -1;
                    break;
                } else if (this.array[index] == intValue) {
                    break;
                } else {
                    index++;
                }
            }
            if (index != -1) {
                found = true;
            } else {
                found = false;
            }
            return found;
        }

        /**
         * Two views with different offsets are compared element by element. Any other List falls
         * back to AbstractList equality.
         */
        public final boolean equals(@CheckForNull Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof IntArrayView)) {
                return super.equals(obj);
            }
            IntArrayView intArrayView = (IntArrayView) obj;
            int end = this.end;
            int start = this.start;
            int size = end - start;
            if (intArrayView.end - intArrayView.start != size) {
                return false;
            }
            for (int i = 0; i < size; i++) {
                if (this.array[start + i] != intArrayView.array[intArrayView.start + i]) {
                    return false;
                }
            }
            return true;
        }

        public final Object get(int index) {
            int end = this.end;
            int start = this.start;
            Preconditions.checkElementIndex(index, end - start);
            return Integer.valueOf(this.array[start + index]);
        }

        /**
         * Uses the List.hashCode formula with Integer's hash equal to its value, so it matches any
         * equal List<Integer>.
         */
        public final int hashCode() {
            int hash = 1;
            for (int i = this.start; i < this.end; i++) {
                hash = (hash * 31) + this.array[i];
            }
            return hash;
        }

        /**
         * Returns a position relative to start. For example, with start 2 and a match at array[5],
         * the result is 3.
         */
        public final int indexOf(@CheckForNull Object obj) {
            if (obj instanceof Integer) {
                int start = this.start;
                int i = start;
                while (true) {
                    if (i >= this.end) {
                        i = -1;
                        break;
                    } else if (this.array[i] == ((Integer) obj).intValue()) {
                        break;
                    } else {
                        i++;
                    }
                }
                if (i >= 0) {
                    return i - start;
                }
                return -1;
            }
            return -1;
        }

        /**
         * Returns false unconditionally. subList never builds an empty view, and toString also
         * reads array[start] without a check.
         */
        public final boolean isEmpty() {
            return false;
        }

        public final int lastIndexOf(@CheckForNull Object obj) {
            if (obj instanceof Integer) {
                int start = this.start;
                int i = this.end - 1;
                while (true) {
                    if (i < start) {
                        i = -1;
                        break;
                    } else if (this.array[i] == ((Integer) obj).intValue()) {
                        break;
                    } else {
                        i--;
                    }
                }
                if (i >= 0) {
                    return i - start;
                }
                return -1;
            }
            return -1;
        }

        public final Object set(int index, Object obj) {
            Integer element = (Integer) obj;
            int end = this.end;
            int start = this.start;
            Preconditions.checkElementIndex(index, end - start);
            int[] values = this.array;
            int position = start + index;
            int old = values[position];
            // Throws on null before the write, so the array is left unchanged.
            element.getClass();
            values[position] = element;
            return Integer.valueOf(old);
        }

        public final int size() {
            return this.end - this.start;
        }

        public final List<Integer> subList(int fromIndex, int toIndex) {
            int end = this.end;
            int start = this.start;
            Preconditions.checkPositionIndexes(fromIndex, toIndex, end - start);
            // Zero-length ranges return a shared empty list instead of a view, which keeps every
            // view non-empty.
            if (fromIndex == toIndex) {
                return Collections.emptyList();
            }
            // Bounds are relative to this view and shifted by start onto the shared array.
            return new IntArrayView(fromIndex + start, start + toIndex, this.array);
        }

        public final String toString() {
            int end = this.end;
            // Reserves about five characters per element; the builder grows if numbers are longer.
            StringBuilder builder = new StringBuilder((end - this.start) * 5);
            builder.append('[');
            int[] values = this.array;
            int i = this.start;
            builder.append(values[i]);
            while (true) {
                i++;
                if (i < end) {
                    builder.append(", ");
                    builder.append(values[i]);
                } else {
                    builder.append(']');
                    return builder.toString();
                }
            }
        }
    }

}
