package app.callback;

public interface CallbackHolder<T> {
    public interface Callback<T> {
        void onResult(AccountLimits<T> result);
    }
}
