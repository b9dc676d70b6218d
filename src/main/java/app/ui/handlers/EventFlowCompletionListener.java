/*
 * When an event video plays to its end, increments the shared static review-prompt counter and
 * stops playback with reason "playback_completed".
 */
package app.ui.handlers;

import android.media.MediaPlayer;

import app.core2.ReviewPrompter;

import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;

/**
 * MediaPlayer completion callback for the per-event flow.
 */
public final class EventFlowCompletionListener implements MediaPlayer.OnCompletionListener {

    public final ActivityEventFlow eventFlow;

    public EventFlowCompletionListener(ActivityEventFlow eventFlow) {
        this.eventFlow = eventFlow;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The counter is static, so completions from every event flow add to the same count.
        ReviewPrompter.reviewPromptCount++;
        eventFlow.stopPlayback("playback_completed", true);
    }
}
