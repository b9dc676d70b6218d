/*
 * As an ExoPlayer listener event it forwards event time, total processing offset and frame count
 * to onVideoFrameProcessingOffset; as a Firebase component factory it hands the container to
 * FirebaseInstallationsRegistrar.a and returns that result.
 */
package app.core;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.util.ListenerSet;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;

public final class FinishAction implements ListenerSet.Event, ComponentFactory {
    public AnalyticsListener.EventTime eventTime;
    public long totalProcessingOffsetUs;
    public int frameCount;

    public FinishAction() {
    }

    @Override
    public void invoke(Object obj) {
        ((AnalyticsListener) obj).onVideoFrameProcessingOffset(this.eventTime, this.totalProcessingOffsetUs, this.frameCount);
    }

    @Override
    public Object create(ComponentContainer container) {
        return FirebaseInstallationsRegistrar.a(container);
    }

    /**
     * Argument order differs from the listener call: the int becomes frameCount and the long
     * becomes totalProcessingOffsetUs.
     */
    public FinishAction(int index, long time, AnalyticsListener.EventTime action) {
        this.frameCount = index;
        this.totalProcessingOffsetUs = time;
        this.eventTime = action;
    }
}
