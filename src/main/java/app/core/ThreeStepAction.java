/*
 * Announces a video decoder's initialization through three callbacks in turn: the three- and
 * four-argument forms of onVideoDecoderInitialized, then the generic onDecoderInitialized tagged
 * TRACK_TYPE_VIDEO, so listeners overriding any one of them receive it.
 */
package app.core;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.util.ListenerSet;

public final class ThreeStepAction implements ListenerSet.Event {

    public final AnalyticsListener.EventTime eventTime;
    public final String decoderName;
    public final long initializedTimestampMs;
    public final long initializationDurationMs;

    /**
     * Parameters map by position: totalTicks is the decoder name, sleepMillis the initialized
     * timestamp and input the initialization duration.
     */
    public ThreeStepAction(AnalyticsListener.EventTime action, String totalTicks, long sleepMillis, long input) {
        this.eventTime = action;
        this.decoderName = totalTicks;
        this.initializedTimestampMs = sleepMillis;
        this.initializationDurationMs = input;
    }

    @Override
    public final void invoke(Object obj) {
        AnalyticsListener limits = (AnalyticsListener) obj;
        // The three-argument form and the generic callback drop the timestamp and pass only the
        // duration.
        limits.onVideoDecoderInitialized(this.eventTime, this.decoderName, this.initializationDurationMs);
        limits.onVideoDecoderInitialized(this.eventTime, this.decoderName, this.initializedTimestampMs, this.initializationDurationMs);
        limits.onDecoderInitialized(this.eventTime, com.google.android.exoplayer2.C.TRACK_TYPE_VIDEO, this.decoderName, this.initializationDurationMs);
    }
}
