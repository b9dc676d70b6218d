/*
 * Immutable holder that bundles an executor, an event store, a work scheduler and a
 * synchronization guard so they travel as one object. DispatchContextFactory builds it. Every
 * field is final and set once in the constructor, with no null checks.
 */
package app.device.tasks;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;

// Captures the necessary attributes and services we need
public final class DispatchContext  {

    public final Executor executor;
    public final EventStore cache;
    public final WorkScheduler listener;
    public final SynchronizationGuard client;

    public DispatchContext(Executor executor, EventStore cache, WorkScheduler listener, SynchronizationGuard client) {
        this.executor = executor;
        this.cache = cache;
        this.listener = listener;
        this.client = client;
    }

}
