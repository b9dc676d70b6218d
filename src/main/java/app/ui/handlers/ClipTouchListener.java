/*
 * Touch handler for the public clip screen that toggles the playback controls on a tap and
 * switches clips on a horizontal drag. A down event starts tracking and records the start x. An up
 * event toggles the pause and replay buttons and the progress bar, then schedules an auto-hide. A
 * move event compares the finger's travel with a 90-pixel threshold. All state lives in fields of
 * the shared ActivityPublicClipFlow, so the listener keeps none of its own.
 */
package app.ui.handlers;

import android.view.MotionEvent;
import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityPublicClipFlow;

public final class ClipTouchListener implements View.OnTouchListener {
    public final ActivityPublicClipFlow flow;

    public ClipTouchListener(ActivityPublicClipFlow activityPublicClipFlow) {
        this.flow = activityPublicClipFlow;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        ActivityPublicClipFlow activityPublicClipFlow;
        int action = motionEvent.getAction();
        // Action codes 0, 1 and 2 are MotionEvent.ACTION_DOWN, ACTION_UP and ACTION_MOVE.
        if (action == 0) {
            ActivityPublicClipFlow activityPublicClipFlow2 = this.flow;
            activityPublicClipFlow2.isTracking = true;
            activityPublicClipFlow2.touchStartX = motionEvent.getX();
        } else if (action == 1) {
            ActivityPublicClipFlow activityPublicClipFlow3 = this.flow;
            // Every tap refreshes this timestamp, and each delayed hide task compares against it.
            activityPublicClipFlow3.lastInteractionTime = System.currentTimeMillis();
            try {
                boolean z = activityPublicClipFlow3.paused;
                // Controls are toggled only while the clip is playing and not paused; in any other
                // state a tap leaves them as they are.
                if (!z && (activityPublicClipFlow3.playing) && !(activityPublicClipFlow3.controlsVisible)) {
                    activityPublicClipFlow3.pauseButton.setVisibility(0);
                    activityPublicClipFlow3.replayButton.setVisibility(0);
                    activityPublicClipFlow3.videoProgressBar.show();
                    activityPublicClipFlow3.controlsVisible = true;
                } else if (!z && (activityPublicClipFlow3.playing) && (activityPublicClipFlow3.controlsVisible)) {
                    activityPublicClipFlow3.pauseButton.setVisibility(8);
                    activityPublicClipFlow3.replayButton.setVisibility(8);
                    activityPublicClipFlow3.videoProgressBar.hide();
                    activityPublicClipFlow3.controlsVisible = false;
                }
            } catch (Exception e) {
                // Exceptions from toggling the views are caught so that the delayed hide below is
                // still scheduled.
                int i2 = ActivityPublicClipFlow.ERROR_CODE;
                e.toString();
            }
            view.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    long currentTimeMillis = System.currentTimeMillis();
                    ActivityPublicClipFlow activityPublicClipFlow4 = ClipTouchListener.this.flow;
                    // Hides only if no tap came in the last 3000 ms. For example, taps at 0 and
                    // 2000 ms schedule checks at 3000 and 5000 ms; the first sees a gap of 1000 ms
                    // and does nothing, and the second sees 3000 ms and hides.
                    if (currentTimeMillis - activityPublicClipFlow4.lastInteractionTime >= 3000) {
                        try {
                            activityPublicClipFlow4.pauseButton.setVisibility(8);
                            ClipTouchListener.this.flow.replayButton.setVisibility(8);
                            ClipTouchListener.this.flow.controlsVisible = false;
                            if (ClipTouchListener.this.flow.videoView.isPlaying()) {
                                ClipTouchListener.this.flow.videoProgressBar.hide();
                            }
                        } catch (Exception e2) {
                            int i3 = ActivityPublicClipFlow.ERROR_CODE;
                            e2.toString();
                        }
                    }
                }
            }, 3000L);
        } else if (action == 2 && (activityPublicClipFlow = this.flow).isTracking) {
            activityPublicClipFlow.touchLastX = motionEvent.getX();
            ActivityPublicClipFlow activityPublicClipFlow4 = this.flow;
            // A rightward drag of more than 90 px switches with argument 0 unless the selected
            // group is already the last stream; a leftward one switches with 1 unless it is the
            // first. Clearing isTracking makes one drag switch at most once until the next down
            // event.
            if (activityPublicClipFlow4.touchLastX - activityPublicClipFlow4.touchStartX <= 90.0f || BaseActivity.indexOfSelectedGroup() >= BaseActivity.selectedDevice.streams.size() - 1) {
                ActivityPublicClipFlow activityPublicClipFlow5 = this.flow;
                if (activityPublicClipFlow5.touchStartX - activityPublicClipFlow5.touchLastX > 90.0f && BaseActivity.indexOfSelectedGroup() != 0) {
                    ActivityPublicClipFlow.switchClip(this.flow, 1);
                    this.flow.isTracking = false;
                }
            } else {
                ActivityPublicClipFlow.switchClip(this.flow, 0);
                this.flow.isTracking = false;
            }
        }
        // Returning true consumes every event, which keeps the move and up events arriving after
        // the down.
        return true;
    }
}
