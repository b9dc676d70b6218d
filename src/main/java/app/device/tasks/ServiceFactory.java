package app.device.tasks;

import android.content.Context;

import backend.BackendConfig;
import factory.Factory;
import listeners.ResultListenerFactory;
import policy.FallbackPolicyFactory;
import policy.Policy;
import policy.PolicyFactory;
import javax.inject.Provider;
import store.EventCache;
import store.EventLog;
import sync.SyncClient;

import java.util.concurrent.Executor;

/**
 * Each get() call builds a new DeviceListAdapter, pulling a fresh value from every provider at
 * that moment.
 */
public final class ServiceFactory implements Factory {
    public final Provider<Context> contextProvider;
    public final Provider<BackendConfig> configProvider;
    public final Provider<EventCache> cacheProvider;
    public final Provider<ResultListener> listenerProvider;
    public final Provider<Executor> executorProvider;
    public final Provider<SyncClient> clientProvider;
    public final Provider<Policy> policyProvider;
    public final Provider<Policy> fallbackPolicyProvider;
    public final Provider<EventLog> eventProvider;

    public ServiceFactory(Provider<Context> contextProvider, Provider<BackendConfig> configProvider,
                          Provider<EventCache> cacheProvider, ResultListenerFactory listenerProvider, Provider<Executor> executorProvider,
                          Provider<SyncClient> clientProvider, Provider<EventLog> eventProvider) {
        // The two policy providers are fixed singletons, not constructor arguments, so callers of
        // this factory cannot substitute them.
        this.policyProvider = PolicyFactory.InstanceHolder.INSTANCE;
        this.fallbackPolicyProvider = FallbackPolicyFactory.InstanceHolder.INSTANCE;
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
        // Argument order must match the DeviceListAdapter constructor. Both policy arguments are
        // Policy, so swapping them would still compile.
        return new DeviceListAdapter(this.contextProvider.get(), this.configProvider.get(), this.cacheProvider.get(), this.listenerProvider.get(), this.executorProvider.get(), this.clientProvider.get(), this.policyProvider.get(), this.fallbackPolicyProvider.get(), this.eventProvider.get());
    }
}
