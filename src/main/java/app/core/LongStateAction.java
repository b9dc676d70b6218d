/*
 * Carries one bandwidth sample and, when dispatched, passes event time, count, timestamp and key
 * in that order to onBandwidthEstimate on each listener, which is cast to AnalyticsListener.
 */
package app.core;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.util.ListenerSet;

public final class LongStateAction implements ListenerSet.Event {
    public final AnalyticsListener.EventTime action;
    public final int count;
    public final long timestamp;
    public final long key;

    public LongStateAction(AnalyticsListener.EventTime action, int value, long timestamp, long key) {
        this.action = action;
        this.count = value;
        this.timestamp = timestamp;
        this.key = key;
    }

    @Override
    public final void invoke(Object obj) {
        long j = this.timestamp;
        ((AnalyticsListener) obj).onBandwidthEstimate(this.action, this.count, j, this.key);
    }
}
