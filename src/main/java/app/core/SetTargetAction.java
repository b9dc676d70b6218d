/*
 * Carries the details of a failed load and, when dispatched, passes event time, load info, media
 * data, error and cancel flag in that order to onLoadError.
 */
package app.core;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.util.ListenerSet;

import java.io.IOException;

import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;

public final class SetTargetAction implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;
    public final LoadEventInfo info;
    public final MediaLoadData target;
    public final IOException error;
    public final boolean wasCanceled;

    /**
     * Parameters map by position despite their names: value is the event time, key the load info,
     * s the error and j the cancel flag.
     */
    public SetTargetAction(AnalyticsListener.EventTime value, LoadEventInfo key, MediaLoadData target, IOException s, boolean j) {
        this.eventTime = value;
        this.info = key;
        this.target = target;
        this.error = s;
        this.wasCanceled = j;
    }

    @Override
    public final void invoke(Object obj) {
        MediaLoadData sourceTarget = this.target;
        ((AnalyticsListener) obj).onLoadError(this.eventTime, this.info, sourceTarget, this.error, this.wasCanceled);
    }
}
