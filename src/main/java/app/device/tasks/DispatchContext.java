package app.device.tasks;

import store.EventCache;
import sync.SyncClient;

import java.util.concurrent.Executor;

// Captures the necessary attributes and services we need
public final class DispatchContext  {

    public final Executor executor;
    public final EventCache cache;
    public final ResultListener listener;
    public final SyncClient client;

    /**
     * All four fields are final and set once here. No argument is checked for null.
     */
    public DispatchContext(Executor executor, EventCache cache, ResultListener listener, SyncClient client) {
        this.executor = executor;
        this.cache = cache;
        this.listener = listener;
        this.client = client;
    }

}
