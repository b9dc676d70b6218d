package app.core;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

/**
 * Only onIsPlayingChanged is called on the listener; the type argument is dropped.
 */
public final class BasicAction implements com.google.android.exoplayer2.util.ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;
    public final boolean b;

    public BasicAction(final int type, final AnalyticsListener.EventTime eventTime, final boolean b) {
        this.eventTime = eventTime;
        this.b = b;
    }

    @Override
    public final void invoke(final Object o) {
        ((AnalyticsListener)o).onIsPlayingChanged(eventTime, b);
    }
}
