/*
 * Turns raw touches on a RecyclerView into item callbacks. onInterceptTouchEvent finds the child
 * under each event and feeds the event to a GestureDetector. When the detector reports a single
 * tap, the click is passed on with the child's adapter position and the event is consumed.
 * Otherwise touch-up or touch-down callbacks fire and the list keeps the event. Long presses reach
 * the listener from the detector's own callback.
 */
package com.pelvilor.manythingviewer.Activities.InstallerManager;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
	public final GestureDetector gestureDetector;
	public final ItemClickListener listener;

	public RecyclerTouchListener(Context context, final RecyclerView recyclerView, ItemClickListener listener) {
		this.listener = listener;
		this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public final boolean onSingleTapUp(MotionEvent e) {
				// Returning true makes the detector's onTouchEvent report the tap, which is what
				// triggers onItemClick.
				return true;
			}

			@Override
			public final void onLongPress(MotionEvent e) {
				float x = e.getX();
				float y = e.getY();
				// The child is looked up again at press time, and nothing happens if the press
				// lands on empty space.
				View child = recyclerView.findChildViewUnder(x, y);
				if (child != null && RecyclerTouchListener.this.listener != null) {
					RecyclerTouchListener.this.listener.onItemLongPress(child, recyclerView.getChildAdapterPosition(child));
				}

			}

			
		});
	}

	@Override
	public final void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
	}

	@Override
	public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
		View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
		ItemClickListener clickListener;
		// A click needs a child under the touch, a listener and a tap recognized by the detector;
		// returning true takes the event from the list.
		if (child != null && (clickListener = this.listener) != null && this.gestureDetector.onTouchEvent(event)) {
			clickListener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
			return true;
		} else {
			if (child != null && (clickListener = this.listener) != null) {
				event.getAction();
				// Action 1 is MotionEvent.ACTION_UP, which reports touch-up only. Every other
				// action reports touch-up and then touch-down.
				if (event.getAction() == 1) {
					recyclerView.getChildAdapterPosition(child);
					clickListener.onItemTouchUp(child);
				} else {
					recyclerView.getChildAdapterPosition(child);
					clickListener.onItemTouchUp(child);
					recyclerView.getChildAdapterPosition(child);
					clickListener.onItemTouchDown(child);
				}
			}

			// False lets the RecyclerView keep handling the event, for example scrolling.
			return false;
		}
	}

	@Override
	public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}

	public interface ItemClickListener {
		void onItemClick(View view, int position);

		void onItemLongPress(View view, int position);

		void onItemTouchUp(View view);

		void onItemTouchDown(View view);
	}
}
