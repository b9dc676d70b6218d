/*
 * Maps swipe direction 0 to 0 and 1 to 2 for its AnimationHelper base. Any other value throws
 * IllegalArgumentException.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemSwipeLeftHandler extends AnimationHelper {

    public ItemSwipeLeftHandler(RecyclerView rv) {
        super(rv);
    }

    @Override
    public final int mapDirection(int swipeDir) {
        switch (swipeDir) {
            case 0:
                return 0;
            case 1:
                return 2;
            default:
                throw new IllegalArgumentException();
        }
    }
}
