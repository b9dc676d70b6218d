/*
 * Reports a position discontinuity to each listener twice: first through the callback taking only
 * the reason, then through the one that also takes the old and new positions, so listeners
 * implementing either form receive it.
 */
package app.core;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.util.ListenerSet;

import com.google.android.exoplayer2.Player;

public final class ResetAndSetIndex implements ListenerSet.Event {
    /**
     * level is the discontinuity reason passed to both callbacks.
     */
    public final int level;
    public final Player.PositionInfo oldPosition;
    public final Player.PositionInfo newPosition;
    public final AnalyticsListener.EventTime eventTime;

    public ResetAndSetIndex(int activityItem, Player.PositionInfo savedState, Player.PositionInfo view, AnalyticsListener.EventTime action) {
        this.level = activityItem;
        this.oldPosition = savedState;
        this.newPosition = view;
        this.eventTime = action;
    }

    @Override
    public final void invoke(Object obj) {
        ((AnalyticsListener) obj).onPositionDiscontinuity(this.eventTime, this.level);
        ((AnalyticsListener) obj).onPositionDiscontinuity(this.eventTime, this.oldPosition, this.newPosition, this.level);
    }
}
