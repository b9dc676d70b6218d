/*
 * Captures the geometry of a dragged RecyclerView row: its item id, size, top-left position,
 * layout margins and touch offset. The second constructor recomputes the touch offset for the same
 * item laid out at a new size. It keeps the touch at the same distance from the row centre.
 */
package app.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import com.h6ah4i.android.widget.advrecyclerview.utils.CustomRecyclerViewUtils;

public final class DragItemSnapshot {
    public final long itemId;

    public final int itemWidth;
    public final int itemHeight;

    public final Rect bounds;
    public final int offsetX;
    public final int offsetY;
    public final int itemLeft;
    public final int itemTop;

    public DragItemSnapshot(RecyclerView.ViewHolder holder, int touchX, int touchY) {
        this.itemId = holder.getItemId();

        final View view = holder.itemView;

        this.itemWidth = view.getWidth();
        this.itemHeight = view.getHeight();

        this.itemLeft = view.getLeft();
        this.itemTop = view.getTop();

        // Offset of the touch from the row's top-left, in the same coordinates as touchX and
        // touchY.
        this.offsetX = touchX - itemLeft;
        this.offsetY = touchY - itemTop;

        this.bounds = new Rect();
        CustomRecyclerViewUtils.getLayoutMargins(view, bounds);
        CustomRecyclerViewUtils.getSynchronizedPosition(holder);
    }

    public DragItemSnapshot(DragItemSnapshot origInfo, RecyclerView.ViewHolder holder) {
        this.itemId = origInfo.itemId;

        final View view = holder.itemView;

        this.itemWidth = view.getWidth();
        this.itemHeight = view.getHeight();
        this.bounds = new Rect(origInfo.bounds);

        CustomRecyclerViewUtils.getSynchronizedPosition(holder);

        this.itemLeft = origInfo.itemLeft;
        this.itemTop = origInfo.itemTop;

        final float ax = origInfo.itemWidth * 0.5f;
        final float ay = origInfo.itemHeight * 0.5f;
        final float bx = this.itemWidth * 0.5f;
        final float by = this.itemHeight * 0.5f;
        // Worked example: an old width of 200, offset 150 and new width 100 give 150 - 100 + 50 =
        // 100. That falls outside [0, 100), so the offset falls back to the centre, 50.
        final float dx = origInfo.offsetX - ax + bx;
        final float dy = origInfo.offsetY - ay + by;

        this.offsetX = (int) ((dx >= 0.0f && dx < this.itemWidth) ? dx : bx);
        this.offsetY = (int) ((dy >= 0.0f && dy < this.itemHeight) ? dy : by);
    }
}
