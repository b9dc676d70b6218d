package app.device.tasks;

import factory.Factory;
import listeners.ResultListenerFactory;
import javax.inject.Provider;
import store.EventCache;
import sync.SyncClient;

import java.util.concurrent.Executor;

/**
 * Each get() call builds a new DispatchContext from the providers' current values.
 */
public final class DispatchContextFactory implements Factory {

    public final Provider<Executor> executorProvider;
    public final Provider<EventCache> cacheProvider;
    public final Provider<ResultListener> listenerProvider;
    public final Provider<SyncClient> clientProvider;

    /**
     * The listener argument is declared as ResultListenerFactory but is stored as a Provider of
     * ResultListener.
     */
    public DispatchContextFactory(Provider<Executor> executorProvider,
                                  Provider<EventCache> cacheProvider, ResultListenerFactory listenerProvider,
                                  Provider<SyncClient> clientProvider) {
        this.executorProvider = executorProvider;
        this.cacheProvider = cacheProvider;
        this.listenerProvider = listenerProvider;
        this.clientProvider = clientProvider;
    }

    @Override
    public Object get() {
        // Argument order must match the DispatchContext constructor: executor, cache, listener,
        // client.
        return new DispatchContext(executorProvider.get(),
                                   cacheProvider.get(),
                                   listenerProvider.get(),
                                   clientProvider.get());
    }
}
