/*
 * The audio counterpart of ThreeStepAction: it announces an audio decoder's initialization through
 * both forms of onAudioDecoderInitialized and then the generic onDecoderInitialized tagged
 * TRACK_TYPE_AUDIO.
 */
package app.core;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.util.ListenerSet;

public final class TripleAction implements ListenerSet.Event {

    public final AnalyticsListener.EventTime eventTime;
    public final String decoderName;
    public final long initializedTimestampMs;
    public final long initializationDurationMs;

    /**
     * Parameters map by position: leading is the decoder name, zero the initialized timestamp and
     * len the initialization duration.
     */
    public TripleAction(AnalyticsListener.EventTime action, String leading, long zero, long len) {
        this.eventTime = action;
        this.decoderName = leading;
        this.initializedTimestampMs = zero;
        this.initializationDurationMs = len;
    }

    @Override
    public final void invoke(Object obj) {
        AnalyticsListener limits = (AnalyticsListener) obj;
        // Only the four-argument call carries the timestamp; the other two pass just name and
        // duration.
        limits.onAudioDecoderInitialized(this.eventTime, this.decoderName, this.initializationDurationMs);
        limits.onAudioDecoderInitialized(this.eventTime, this.decoderName, this.initializedTimestampMs, this.initializationDurationMs);
        limits.onDecoderInitialized(this.eventTime, com.google.android.exoplayer2.C.TRACK_TYPE_AUDIO, this.decoderName, this.initializationDurationMs);
    }
}
