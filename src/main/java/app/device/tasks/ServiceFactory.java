/*
 * Dependency-injection factory that assembles datatransport Uploader instances. Seven
 * collaborators come in as providers. The two clocks are instead created inside the constructor
 * from the time module's event-clock and uptime-clock factories, so callers cannot supply them.
 * get() reads every provider and hands the nine values to the Uploader constructor in a fixed
 * order.
 */
package app.device.tasks;

import android.content.Context;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.scheduling.SchedulingModule_WorkSchedulerFactory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory;
import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory;
import javax.inject.Provider;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;

/**
 * Each get() call builds a new Uploader, pulling a fresh value from every provider at
 * that moment.
 */
public final class ServiceFactory implements Factory {
    public final Provider<Context> contextProvider;
    public final Provider<BackendRegistry> configProvider;
    public final Provider<EventStore> cacheProvider;
    /**
     * This field is filled from a SchedulingModule_WorkSchedulerFactory argument, which is
     * accepted here as a Provider of WorkScheduler.
     */
    public final Provider<WorkScheduler> listenerProvider;
    public final Provider<Executor> executorProvider;
    public final Provider<SynchronizationGuard> clientProvider;
    /**
     * Event clock, passed as the first Clock argument of Uploader.
     */
    public final Provider<Clock> policyProvider;
    /**
     * Uptime clock, passed as the second Clock argument of Uploader.
     */
    public final Provider<Clock> fallbackPolicyProvider;
    public final Provider<ClientHealthMetricsStore> eventProvider;

    public ServiceFactory(Provider<Context> contextProvider, Provider<BackendRegistry> configProvider,
                          Provider<EventStore> cacheProvider, SchedulingModule_WorkSchedulerFactory listenerProvider, Provider<Executor> executorProvider,
                          Provider<SynchronizationGuard> clientProvider, Provider<ClientHealthMetricsStore> eventProvider) {
        // Both clock providers come from the time module's create() methods, not from constructor
        // arguments, so they cannot be replaced through this constructor.
        this.policyProvider = TimeModule_EventClockFactory.create();
        this.fallbackPolicyProvider = TimeModule_UptimeClockFactory.create();
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
        this.cacheProvider = cacheProvider;
        this.listenerProvider = listenerProvider;
        this.executorProvider = executorProvider;
        this.clientProvider = clientProvider;
        this.eventProvider = eventProvider;
    }

    @Override
    public Object get() {
        // Argument order must match the Uploader constructor. Both policy arguments are
        // Clock, so swapping them would still compile.
        return new Uploader(this.contextProvider.get(), this.configProvider.get(), this.cacheProvider.get(), this.listenerProvider.get(), this.executorProvider.get(), this.clientProvider.get(), this.policyProvider.get(), this.fallbackPolicyProvider.get(), this.eventProvider.get());
    }
}
