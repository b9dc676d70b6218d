/*
 * Dispatches an audio decoder enable or disable event, with its event time and DecoderCounters, to
 * ExoPlayer listeners.
 */
package app.core;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.util.ListenerSet;

import com.google.android.exoplayer2.decoder.DecoderCounters;

public final class ModeAction implements ListenerSet.Event {
    public final int variant;
    public final DecoderCounters config;
    public final AnalyticsListener.EventTime eventTime;

    /**
     * Parameters map by position: queue selects the variant, action is the event time and id the
     * counters.
     */
    public ModeAction(int queue, AnalyticsListener.EventTime action, DecoderCounters id) {
        this.variant = queue;
        this.config = id;
        this.eventTime = action;
    }

    @Override
    public final void invoke(Object obj) {
        // Variant 0 reports a disable and every other value, not only 1, reports an enable; each
        // branch calls the audio-specific callback and then the generic decoder callback tagged
        // TRACK_TYPE_AUDIO, so listeners overriding either form receive it.
        switch (this.variant) {
            case 0:
                AnalyticsListener limits = (AnalyticsListener) obj;
                limits.onAudioDisabled(this.eventTime, this.config);
                limits.onDecoderDisabled(this.eventTime, com.google.android.exoplayer2.C.TRACK_TYPE_AUDIO, this.config);
                return;
            default:
                AnalyticsListener limits2 = (AnalyticsListener) obj;
                limits2.onAudioEnabled(this.eventTime, this.config);
                limits2.onDecoderEnabled(this.eventTime, com.google.android.exoplayer2.C.TRACK_TYPE_AUDIO, this.config);
                return;
        }
    }
}
