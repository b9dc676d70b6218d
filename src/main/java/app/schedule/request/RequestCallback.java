package app.schedule.request;

/**
 * Result of a schedule request, called on the request's thread.
 */
public interface RequestCallback<T> {
    void onSuccess(T response);

    void onFailure(String message);
}
