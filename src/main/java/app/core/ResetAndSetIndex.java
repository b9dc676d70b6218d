package app.core;

import playback.PlaybackState;

public final class ResetAndSetIndex implements common.EventDispatcher.Event {
    public final int level;

    /**
     * Only the first argument is kept; the position, view and action arguments are accepted and
     * ignored.
     */
    public ResetAndSetIndex(int activityItem, PlaybackState.Position savedState, PlaybackState.Position view, AccountLimits.SyncAction action) {
        this.level = activityItem;
    }

    /**
     * Resets before setting the index, so the new index is not cleared by the reset.
     */
    @Override
    public final void invoke(Object obj) {
        ((AccountLimits) obj).reset();
        ((AccountLimits) obj).setIndex(this.level);
    }
}
