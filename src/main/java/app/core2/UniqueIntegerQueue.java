/*
 * Linked list queue that rejects an element already present, returning false instead of adding it.
 */
package app.core2;

import java.util.LinkedList;

public final class UniqueIntegerQueue extends LinkedList {
    @Override
    public final boolean add(Object o) {
        Integer num = (Integer) o;
        if (contains(num)) {
            return false;
        }
        return super.add(num);
    }
}
