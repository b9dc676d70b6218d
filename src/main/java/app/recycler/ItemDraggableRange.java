/*
 * Inclusive range of positions where dragging is allowed; end < start is rejected. A range of (3,
 * 3) contains only position 3.
 */
package app.recycler;

public final class ItemDraggableRange {
    public final int start;
    public final int end;

    public ItemDraggableRange(int start, int end) {
        if (start <= end) {
            this.start = start;
            this.end = end;
        } else {
            throw new IllegalArgumentException(
                    "end position (= " + end + ") is smaller than start position (=" + start + ")");
        }
    }

    public boolean contains(int position) {
        return (start <= position && position <= end);
    }

    @Override
    public String toString() {
        return "ItemDraggableRange{" +
                "mStart=" + start +
                ", mEnd=" + end +
                '}';
    }
}
