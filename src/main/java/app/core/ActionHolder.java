package app.core;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

/**
 * Only onAudioPositionAdvancing is called on the listener, with the event time and position.
 */
public final class ActionHolder implements com.google.android.exoplayer2.util.ListenerSet.Event {
    public final long a;
    public final AnalyticsListener.EventTime eventTime;

    public ActionHolder(final int type, final long a, final AnalyticsListener.EventTime eventTime) {
        this.a = a;
        this.eventTime = eventTime;
    }    @Override
    public final void invoke(final Object o) {
        ((AnalyticsListener)o).onAudioPositionAdvancing(eventTime, a);
    }
}
