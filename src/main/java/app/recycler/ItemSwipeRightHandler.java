/*
 * Maps swipe direction 0 to 1 and 1 to 3 for its AnimationHelper base. Any other value throws
 * IllegalArgumentException.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemSwipeRightHandler extends AnimationHelper {

    public ItemSwipeRightHandler(RecyclerView rv) {
        super(rv);
    }

    @Override
    public final int mapDirection(int swipeDir) {
        switch (swipeDir) {
            case 0:
                return 1;
            case 1:
                return 3;
            default:
                throw new IllegalArgumentException();
        }
    }
}
