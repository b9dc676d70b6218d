/*
 * Serves two roles: as a ListenerSet event it reports a skip-silence change with its stored event
 * time and flag, and as a Firebase component factory it builds a VersionPublisher from the
 * container's VersionEntry set and one process-wide VersionRegistry.
 */
package app.core;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.util.ListenerSet;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import java.util.Set;

import versions.VersionEntry;
import versions.VersionPublisher;
import versions.VersionRegistry;

public final class ExtensionProvider implements ListenerSet.Event, ComponentFactory {
    public AnalyticsListener.EventTime eventTime;
    public boolean enabled;

    public ExtensionProvider() {
    }

    @Override
    public void invoke(Object obj) {
        ((AnalyticsListener) obj).onSkipSilenceEnabledChanged(this.eventTime, this.enabled);
    }

    // The shared registry is created lazily with double-checked locking.
    @Override
    public Object create(ComponentContainer container) {
        // The entry set is fetched on every call, so each publisher gets the container's current
        // set while all publishers share the same registry.
        Set entries = container.setOf(VersionEntry.class);
        if (VersionRegistry.instance == null) {
            synchronized (VersionRegistry.class) {
                // The second null check inside the lock stops two threads that both saw null
                // outside it from each creating a registry.
                if (VersionRegistry.instance == null) {
                    VersionRegistry.instance = new VersionRegistry();
                }
            }
        }
        return new VersionPublisher(entries, VersionRegistry.instance);
    }

    /**
     * index is not stored; only the event time and the flag reach invoke.
     */
    public ExtensionProvider(int index, AnalyticsListener.EventTime action, boolean flag) {
        this.eventTime = action;
        this.enabled = flag;
    }
}
