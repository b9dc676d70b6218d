package listeners;

/**
 * Identifies a listener registered through a CallbackRegistrar, so that it can be removed again.
 */
public interface ListenerHandle {
}
