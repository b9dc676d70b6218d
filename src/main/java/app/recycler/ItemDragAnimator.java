/*
 * Slides the row that the dragged row is passing over by one slot, so that row appears to make
 * room. setTargetHolder picks that row and resets the previous one with a brief translate-to-zero
 * animation. On each pass, g measures how far the dragged row has moved from startLeft and
 * startTop along the list's orientation. It turns that into a 0-to-1 progress, smooths it, and
 * hands it to applyProgress to translate the target row. The slot size comes from the drag-start
 * snapshot plus the dragged row's decoration widths, which are read once in the constructor.
 */
package app.recycler;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

import app.recyclerutils.LayoutManagerType;
import app.viewanim.ViewAnimations;
import app.viewanim.ViewAnimator;
import app.viewanim.ViewAnimatorListener;

public final class ItemDragAnimator extends BaseItemAnimator {
    /**
     * Shared end listener that detaches itself and zeroes both translations, so a reset row ends
     * exactly in place.
     */
    public static final ViewAnimatorListener IDLE_LISTENER = new ViewAnimatorListener() {
        @Override
        public void onAnimationStart(View view) {
        }

        @Override
        public void onAnimationCancel() {
        }

        @Override
        public void onAnimationEnd(View view) {
            ViewAnimator animate = ViewAnimations.animate(view);
            animate.setListener(null);

            view.setTranslationX(0);
            view.setTranslationY(0);
        }
    };

    public final Rect targetRect = new Rect();
    public final Rect decorRect = new Rect();
    public final Rect marginRect = new Rect();

    public RecyclerView.ViewHolder swipingHolder;
    public DragItemSnapshot snapshot;
    public Interpolator interpolator;
    public float progress;
    /**
     * Makes the next frame take the computed progress directly instead of easing from the previous
     * target's value.
     */
    public boolean firstFrame;
    public boolean animating;
    /**
     * These are the reference position for the dragged row's movement in g. They stay 0 unless a
     * caller sets them.
     */
    public int startLeft;
    public int startTop;

    public ItemDragAnimator(RecyclerView recyclerView, RecyclerView.ViewHolder draggingHolder, DragItemSnapshot snapshot) {
        super(recyclerView, draggingHolder);

        this.snapshot = snapshot;

        final RecyclerView.LayoutManager lm = this.recyclerView.getLayoutManager();
        final View target = this.draggingItem.itemView;

        // Throws NullPointerException at once when the RecyclerView has no layout manager.
        lm.getClass();

        this.marginRect.left = lm.getLeftDecorationWidth(target);
        this.marginRect.right = lm.getRightDecorationWidth(target);
        this.marginRect.top = lm.getTopDecorationHeight(target);
        this.marginRect.bottom = lm.getBottomDecorationHeight(target);
    }

    public void setTargetHolder(RecyclerView.ViewHolder holder) {
        if (this.swipingHolder == holder) {
            return;
        }

        if (this.swipingHolder != null) {
            final ViewAnimator anim = ViewAnimations.animate(this.swipingHolder.itemView);
            anim.cancel();
            anim.setDuration(10L);
            anim.translationX(0);
            anim.translationY(0);
            anim.setListener(IDLE_LISTENER);
            anim.start();
        }

        this.swipingHolder = holder;

        // Cancels any running reset on the new target so it does not fight the per-frame
        // translation from applyProgress.
        if (this.swipingHolder != null) {
            final ViewAnimator anim = ViewAnimations.animate(this.swipingHolder.itemView);
            anim.cancel();
        }

        this.firstFrame = true;
    }

    @Override
    public void g(Canvas canvas, RecyclerView parent) {
        final RecyclerView.ViewHolder draggingItem = this.draggingItem;
        final RecyclerView.ViewHolder swipingHolder = this.swipingHolder;

        if (draggingItem == null) {
            return;
        } else if (swipingHolder == null) {
            return;
        } else if (draggingItem.getItemId() != snapshot.itemId) {
            return;
        }

        final int draggingPosition = draggingItem.getLayoutPosition();
        final int swipingPosition = swipingHolder.getLayoutPosition();
        final RecyclerView recyclerView = this.recyclerView;
        final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();

        lm.getClass();

        final View swipingView = swipingHolder.itemView;

        this.targetRect.left = lm.getLeftDecorationWidth(swipingView);
        this.targetRect.right = lm.getRightDecorationWidth(swipingView);
        this.targetRect.top = lm.getTopDecorationHeight(swipingView);
        this.targetRect.bottom = lm.getBottomDecorationHeight(swipingView);

        final Rect decorRect = this.decorRect;

        LayoutManagerType.getDecorationRect(swipingView, decorRect);

        // The target's slot size, its view size plus both rects, is the unit for turning the
        // dragged row's movement into a fraction.
        final int translationTargetHeight = swipingView.getHeight() + decorRect.top + decorRect.bottom
                + targetRect.top + targetRect.bottom;
        final int translationTargetWidth = swipingView.getWidth() + decorRect.left + decorRect.right
                + targetRect.left + targetRect.right;

        float rawX = (float) (draggingItem.itemView.getLeft() - startLeft);
        float rawY = (float) (draggingItem.itemView.getTop() - startTop);

        float relX = 0.0f;
        float relY = 0.0f;

        if (translationTargetWidth != 0) {
            relX = rawX / (float) translationTargetWidth;
        }

        if (translationTargetHeight != 0) {
            relY = rawY / (float) translationTargetHeight;
        }

        float t;

        // Orientation 0 uses horizontal movement and 1 vertical. When the dragged row is at or
        // before the target, 1 is added. For example, a vertical move of -60 over a 120-pixel slot
        // gives -0.5 + 1 = 0.5. Any other orientation gives 0.
        switch (LayoutManagerType.getOrientation(recyclerView)) {
            case 0:
                t = relX;
                if (draggingPosition <= swipingPosition) {
                    t += 1.0F;
                }

                break;

            case 1:
                t = relY;
                if (draggingPosition <= swipingPosition) {
                    t += 1.0F;
                }

                break;

            case -1:
                t = 0.0F;
                break;

            default:
                t = 0.0F;
                break;
        }

        t = Math.min(Math.max(t, 0.0f), 1.0f);

        if (firstFrame) {
            firstFrame = false;
            progress = t;
        } else {
            // smooth toward the target and snap once close enough
            progress = 0.3F * t + 0.7F * progress;
            // From 0 toward a target of 1, the progress runs 0.3, 0.51, 0.657 and so on. The snap
            // ends this slow tail.
            if (Math.abs(progress - t) < 0.01f) {
                progress = t;
            }
        }

        applyProgress(draggingItem, swipingHolder, progress);
    }

    /**
     * Translates the target by fraction p of the dragged row's slot, after the optional
     * interpolator reshapes p. A target before the dragged row moves forward by space * p. One
     * after it moves by space * (p - 1): it is one slot back at p = 0 and in place at p = 1.
     */
    public void applyProgress(RecyclerView.ViewHolder current, RecyclerView.ViewHolder next, float progress) {
        final View swipingItemView = next.itemView;
        final int currentPosition = current.getLayoutPosition();
        final int nextPosition = next.getLayoutPosition();
        final DragItemSnapshot origInfo = this.snapshot;

        final int spaceHeight = origInfo.itemHeight + origInfo.bounds.top + origInfo.bounds.bottom
                + marginRect.top + marginRect.bottom;
        final int spaceWidth = origInfo.itemWidth + origInfo.bounds.left + origInfo.bounds.right
                + marginRect.left + marginRect.right;

        float p = progress;

        if (interpolator != null) {
            p = interpolator.getInterpolation(progress);
        }

        switch (LayoutManagerType.getOrientation(recyclerView)) {
            case 0:
                if (currentPosition > nextPosition) {
                    swipingItemView.setTranslationX(spaceWidth * p);
                } else {
                    swipingItemView.setTranslationX(spaceWidth * (p - 1.0F));
                }

                break;

            case 1:
                if (currentPosition > nextPosition) {
                    swipingItemView.setTranslationY(spaceHeight * p);
                } else {
                    swipingItemView.setTranslationY(spaceHeight * (p - 1.0F));
                }

                break;

            case -1:
                break;
        }
    }
}
