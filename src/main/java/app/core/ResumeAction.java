/*
 * Holds one audio underrun report and forwards its event time, buffer size, buffer duration and
 * time since the last feed to onAudioUnderrun.
 */
package app.core;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.util.ListenerSet;

public final class ResumeAction implements ListenerSet.Event {

    public final AnalyticsListener.EventTime eventTime;
    public final int bufferSize;
    public final long bufferSizeMs;
    public final long elapsedSinceLastFeedMs;

    /**
     * Parameters map by position: i is the buffer size, j the buffer duration in milliseconds and
     * j2 the time since the last feed.
     */
    public ResumeAction(AnalyticsListener.EventTime action, int i, long j, long j2) {
        this.eventTime = action;
        this.bufferSize = i;
        this.bufferSizeMs = j;
        this.elapsedSinceLastFeedMs = j2;
    }

    @Override
    public final void invoke(Object obj) {
        ((AnalyticsListener) obj).onAudioUnderrun(this.eventTime, this.bufferSize, this.bufferSizeMs, this.elapsedSinceLastFeedMs);
    }
}
