package async.callback;

import java.util.concurrent.Executor;

import listeners.ListenerHandle;

/**
 * Listeners are added together with the executor that runs them, and removed by handle.
 */
public interface CallbackRegistrar {
    void addListener(Executor executor, CallbackListener listener);

    void removeListener(ListenerHandle handle);
}
