/*
 * Swipe-to-reveal buttons for RecyclerView rows. onChildDraw builds a row's buttons through
 * createButtons when it is first swiped left and paints them in the uncovered gap, recording each
 * button's rectangle; onSwiped then makes that row the open one. A touch listener passes taps
 * inside the open row to a gesture detector that fires the button under the finger, while touches
 * outside it close the row. Rows to redraw go through a duplicate-free queue that
 * processPendingItems drains.
 */
package app.core2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.R;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class SwipeActionHelper extends ItemTouchHelper.SimpleCallback {
    public final RecyclerView recyclerView;
    /**
     * Buttons of the open row; taps are matched against their last drawn rectangles.
     */
    public List<SwipeButton> buttons;
    public final GestureDetector gestureDetector;
    /**
     * Adapter position of the open row; -1 or any negative value means none is open.
     */
    public int swipedPosition = -1;
    public float swipeThreshold = 0.5f;
    /**
     * Position to button list built while drawing, so createButtons runs once per position until
     * onSwiped clears the map.
     */
    public final HashMap positionToButtons;
    /**
     * Positions waiting for an adapter refresh; duplicates are dropped on add.
     */
    public final UniqueIntegerQueue pendingPositions;

    public SwipeActionHelper(Context context, RecyclerView recyclerView) {
        // No drag; rows swipe to the left only.
        super(0, ItemTouchHelper.LEFT);
        android.view.GestureDetector.SimpleOnGestureListener simpleonGestureListener = new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                // The first button in list order whose drawn region holds the tap gets the click,
                // then the row closes and is refreshed; a tap on no button is still consumed.
                for (SwipeButton button : SwipeActionHelper.this.buttons) {
                    boolean clicked = false;
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    RectF rectF = button.clickRegion;
                    if (rectF != null && rectF.contains(x, y)) {
                        button.listener.onClick(button.position);
                        clicked = true;
                    }
                    if (clicked) {
                        Integer num = SwipeActionHelper.this.swipedPosition;
                        SwipeActionHelper.this.pendingPositions.add(num);
                        SwipeActionHelper.this.swipedPosition = -1;
                        SwipeActionHelper.this.processPendingItems(false);
                        return true;
                    }
                }
                return true;
            }
        };
        android.view.View.OnTouchListener onTouchListener = new android.view.View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                // With no open row, touches pass straight through to normal handling.
                if (SwipeActionHelper.this.swipedPosition < 0) {
                    return false;
                }
                // Raw screen coordinates, to match the row's global visible rectangle.
                Point point = new Point((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
                RecyclerView.ViewHolder viewHolder = SwipeActionHelper.this.recyclerView.findViewHolderForAdapterPosition(SwipeActionHelper.this.swipedPosition);
                if (viewHolder != null) {
                    Rect rect = new Rect();
                    viewHolder.itemView.getGlobalVisibleRect(rect);
                    // Only down (0), up (1) and move (2) are examined: a touch within the row's
                    // vertical span feeds the detector, anywhere else closes the row with a full
                    // data-set refresh.
                    if (motionEvent.getAction() == 0 || motionEvent.getAction() == 1 || motionEvent.getAction() == 2) {
                        if (rect.top < point.y && rect.bottom > point.y) {
                            SwipeActionHelper.this.gestureDetector.onTouchEvent(motionEvent);
                        } else {
                            Integer num = SwipeActionHelper.this.swipedPosition;
                            SwipeActionHelper.this.pendingPositions.add(num);
                            SwipeActionHelper.this.swipedPosition = -1;
                            SwipeActionHelper.this.processPendingItems(true);
                        }
                    }
                }
                // Returning false lets the RecyclerView and ItemTouchHelper still handle every
                // touch.
                return false;
            }
        };
        this.recyclerView = recyclerView;
        this.buttons = new ArrayList();
        this.gestureDetector = new GestureDetector(context, simpleonGestureListener);
        recyclerView.setOnTouchListener(onTouchListener);
        this.positionToButtons = new HashMap();
        this.pendingPositions = new UniqueIntegerQueue();
        // Attach a touch helper for this callback to the recycler view
        ItemTouchHelper touchHelper = new ItemTouchHelper(this);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /** No drag and drop: rows only swipe. */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    /**
     * Keeps the swiped row open with the buttons drawn for it, and queues the row that was open
     * before so that it is redrawn closed.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // Swiping the open row again does not queue it; otherwise the previous position, possibly
        // -1, is queued for refresh.
        if (this.swipedPosition != position) {
            this.pendingPositions.add(this.swipedPosition);
        }
        this.swipedPosition = position;
        // The buttons drawn for this row are adopted and the cache cleared, so the next swipe of
        // any row rebuilds its buttons.
        List rowButtons = (List) this.positionToButtons.get(position);
        this.buttons = rowButtons != null ? rowButtons : new ArrayList();
        this.positionToButtons.clear();
        processPendingItems(false);
    }

    /**
     * Receives an empty list the first time a position is drawn open since the cache was cleared;
     * subclasses add the row's buttons to it.
     */
    public abstract void createButtons(ArrayList buttons);

    public abstract void onSwipeActive();

    public abstract void onSwipeIdle();

    @Override
    public final void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float f, float f2, int i, boolean z) {
        int position = viewHolder.getAdapterPosition();
        // A negative adapter position records no open row and returns before any drawing or
        // translation.
        if (position < 0) {
            this.swipedPosition = position;
            return;
        }
        View view = viewHolder.itemView;
        // Buttons are drawn only in the swipe action state (1) while moving left (negative dX).
        if (i == 1 && f < 0.0f) {
            ArrayList arrayList = new ArrayList();
            List buttonList = arrayList;
            if (!this.positionToButtons.containsKey(position)) {
                createButtons(arrayList);
                this.positionToButtons.put(position, buttonList);
            } else {
                buttonList = (List) this.positionToButtons.get(position);
            }
            // Rescales the offset so each button reaches 200 px when dX equals the row width: with
            // 2 buttons, dX -540 on a 1080 px row gives -200, 100 px per button.
            f = buttonList.size() * f * 200.0f / view.getWidth();
            float right = view.getRight();
            float size = (-1.0f * f) / buttonList.size();
            // Draw the buttons from the right edge of the item towards the left
            for (SwipeButton button : (List<SwipeButton>) buttonList) {
                // Buttons are laid right to left, each size wide; the painted rectangle is also
                // kept as the tap region.
                float left = right - size;
                RectF rectF = new RectF(left, view.getTop(), right, view.getBottom());
                Paint paint = new Paint();
                paint.setColor(button.color);
                canvas.drawRect(rectF, paint);
                paint.setColor(-1);
                paint.setTextSize(36.0f);
                Rect rect = new Rect();
                float fHeight = rectF.height();
                float fWidth = rectF.width();
                paint.setTextAlign(Paint.Align.LEFT);
                String str = button.title;
                paint.getTextBounds(str, 0, str.length(), rect);
                // Centers the label: half the text width and rect.left are subtracted
                // horizontally, and half the text height minus rect.bottom places the baseline.
                float textX = fWidth / 2.0f - rect.width() / 2.0f - rect.left;
                float textY = rect.height() / 2.0f + fHeight / 2.0f - rect.bottom;
                canvas.drawText(str, rectF.left + textX, rectF.top + textY, paint);
                button.clickRegion = rectF;
                button.position = position;
                right = left;
            }
        }
        // While the row is actively touched it is raised one unit above the highest other child;
        // storing the old elevation in the tag keeps this from repeating.
        if (Build.VERSION.SDK_INT >= 21 && z && view.getTag(R.id.item_touch_helper_previous_elevation) == null) {
            Float previousElevation = ViewCompat.getElevation(view);
            int childCount = recyclerView.getChildCount();
            float maxElevation = 0.0f;
            for (int i3 = 0; i3 < childCount; i3++) {
                View childAt = recyclerView.getChildAt(i3);
                if (childAt != view) {
                    float elevation = ViewCompat.getElevation(childAt);
                    if (elevation > maxElevation) {
                        maxElevation = elevation;
                    }
                }
            }
            float f4 = maxElevation + 1.0f;
            if (Build.VERSION.SDK_INT >= 21) {
                ViewCompat.setElevation(view, f4);
            }
            view.setTag(R.id.item_touch_helper_previous_elevation, previousElevation);
        }
        // The rescaled dX, not the raw finger offset, moves the row, so it stops where the buttons
        // end.
        view.setTranslationX(f);
        view.setTranslationY(f2);
    }

    /**
     * Each valid position gets notifyItemChanged, or notifyDataSetChanged once per entry when
     * forceAll is set. Any negative entry leads to onSwipeActive, otherwise onSwipeIdle: opening
     * the first row queues -1 (active), and closing row 3 queues 3 (idle).
     */
    public final synchronized void processPendingItems(boolean forceAll) {
        boolean swipeActive = false;
        while (!this.pendingPositions.isEmpty()) {
            int pendingPosition = ((Integer) this.pendingPositions.poll()).intValue();
            if (pendingPosition > -1) {
                if (forceAll) {
                    this.recyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    this.recyclerView.getAdapter().notifyItemChanged(pendingPosition);
                }
            } else {
                swipeActive = true;
            }
        }
        if (!swipeActive) {
            onSwipeIdle();
        } else {
            onSwipeActive();
        }
    }

    /**
     * Filled by createButtons; position and clickRegion are set each time the button is drawn.
     */
    public static final class SwipeButton {
        public final String title;
        public final int color;
        public int position;
        public final SwipeButtonListener listener;
        public RectF clickRegion;

        public SwipeButton(String title, int color, SwipeButtonListener listener) {
            this.title = title;
            this.color = color;
            this.listener = listener;
        }
    }

    /**
     * Receives the adapter position of the row whose button was tapped.
     */
    public interface SwipeButtonListener {
        void onClick(int position);
    }
}
