/*
 * Dependency-injection factory that produces DispatchContext objects from four providers. The
 * providers are stored at construction. Each get() call asks every provider for a value and wraps
 * the four results in a new DispatchContext, so whether the services inside are shared or fresh
 * depends on the providers.
 */
package app.device.tasks;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.scheduling.SchedulingModule_WorkSchedulerFactory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import javax.inject.Provider;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;

public final class DispatchContextFactory implements Factory {

    public final Provider<Executor> executorProvider;
    public final Provider<EventStore> cacheProvider;
    public final Provider<WorkScheduler> listenerProvider;
    public final Provider<SynchronizationGuard> clientProvider;

    /**
     * The listener argument is declared as SchedulingModule_WorkSchedulerFactory but is stored as a Provider of
     * WorkScheduler.
     */
    public DispatchContextFactory(Provider<Executor> executorProvider,
                                  Provider<EventStore> cacheProvider, SchedulingModule_WorkSchedulerFactory listenerProvider,
                                  Provider<SynchronizationGuard> clientProvider) {
        this.executorProvider = executorProvider;
        this.cacheProvider = cacheProvider;
        this.listenerProvider = listenerProvider;
        this.clientProvider = clientProvider;
    }

    @Override
    public Object get() {
        // Values go in the DispatchContext constructor order: executor, event store, work
        // scheduler, guard. Nothing is null-checked, so a provider that returns null yields a
        // context with a null field.
        return new DispatchContext(executorProvider.get(),
                                   cacheProvider.get(),
                                   listenerProvider.get(),
                                   clientProvider.get());
    }
}
