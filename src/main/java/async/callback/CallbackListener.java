package async.callback;

/**
 * A listener handed to CallbackRegistrar.addListener; it is run on the executor given with it.
 */
public interface CallbackListener {
}
