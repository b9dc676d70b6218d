/*
 * Dispatches one boolean change to ExoPlayer listeners, with the variant choosing the kind: 0
 * reports shuffle mode and any other value reports loading state.
 */
package app.core;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.util.ListenerSet;

public final class SwitchTwoStepAction implements ListenerSet.Event {
    public final int variant;
    public final AnalyticsListener.EventTime eventTime;
    public final boolean flag;

    public SwitchTwoStepAction(int input, AnalyticsListener.EventTime action, boolean id) {
        this.variant = input;
        this.eventTime = action;
        this.flag = id;
    }

    @Override
    public final void invoke(Object obj) {
        switch (this.variant) {
            case 0:
                ((AnalyticsListener) obj).onShuffleModeChanged(this.eventTime, this.flag);
                return;
            default:
                // Loading is reported through both onLoadingChanged and onIsLoadingChanged with
                // the same flag, so listeners overriding either callback see it.
                AnalyticsListener limits = (AnalyticsListener) obj;
                limits.onLoadingChanged(this.eventTime, this.flag);
                limits.onIsLoadingChanged(this.eventTime, this.flag);
                return;
        }
    }
}
