/*
 * Declares the nested callback type that receives a result wrapped in a Firebase Provider.
 */
package app.callback;

public interface CallbackHolder<T> {
    public interface Callback<T> {
        void onResult(com.google.firebase.inject.Provider<T> result);
    }
}
