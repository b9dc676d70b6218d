/*
 * Wraps one analytics event so it can be delivered to each listener in a listener set: the
 * constructor captures the event time, two payload objects and a kind, and invoke replays them on
 * whatever listener it is handed. The payloads are cast according to kind, so kind 0 must come
 * with a Format and a DecoderReuseEvaluation, and any other kind with a TrackGroupArray and a
 * TrackSelectionArray.
 */
package app.core;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Kind 0 reports a video input format change through three listener methods in order; any other
 * kind calls onTracksChanged only.
 */
public final class ActionDispatcher implements com.google.android.exoplayer2.util.ListenerSet.Event {
  public final int kind;
  public final Object first;
  public final Object second;
  public final AnalyticsListener.EventTime eventTime;

  public ActionDispatcher(AnalyticsListener.EventTime eventTime, Object first, Object second, int kind) {
    this.eventTime = eventTime;
    this.kind = kind;
    this.first = first;
    this.second = second;
  }

  @Override
  public final void invoke(Object o) {
    switch (this.kind) {
      case 0:
        AnalyticsListener listener = (AnalyticsListener) o;
        listener.onVideoInputFormatChanged(eventTime, (Format) first);
        listener.onVideoInputFormatChanged(eventTime, (Format) first, (DecoderReuseEvaluation) second);
        // The generic decoder callback is told the track type is video, matching the two
        // video-specific calls above, and gets the same event time and Format.
        listener.onDecoderInputFormatChanged(eventTime, C.TRACK_TYPE_VIDEO, (Format) first);
        return;
      default:
        ((AnalyticsListener) o).onTracksChanged(eventTime, (TrackGroupArray) first, (TrackSelectionArray) second);
        return;
    }
  }
}
