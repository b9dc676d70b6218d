package app.live;

import android.os.AsyncTask;

import app.core2.AccountManager;

/**
 * callback.onStart runs on the UI thread before the work, and onResult runs on it afterwards with
 * the Boolean result.
 */
public final class CallbackTaskRunner {
    public static final int DEFAULT_FLAG = 0;
    public final RequestCallback callback;


    public CallbackTaskRunner(RequestCallback callback) {
        this.callback = callback;
    }

    /**
     * The lock only covers starting the task. Concurrent logins are serialized by
     * AppConfig.tryLogin.
     */
    public final synchronized void startLogin() {

        new LoginTask().execute(new Void[0]);
    }

    public final class ConnectTask extends AsyncTask<Void, Void, Boolean> {
        public ConnectTask() {
        }

        public final void onPreExecute() {
            CallbackTaskRunner.this.callback.onStart();
        }

        public final Boolean doInBackground(Void... args) {
            // Reads the uid that performLogin stores, so the result depends on a completed login.
            return AccountManager.instance.canAddCamera(AppConfig.INSTANCE.uid);
        }

        public final void onPostExecute(Boolean result) {
            CallbackTaskRunner.this.callback.onResult(result.booleanValue());
        }
    }

    public final class LoginTask extends AsyncTask<Void, Boolean, Boolean> {
        public LoginTask() {
        }

        public final void onPreExecute() {
            CallbackTaskRunner.this.callback.onStart();
        }

        public final Boolean doInBackground(Void... args) {
            return AppConfig.INSTANCE.tryLogin();
        }

        public final void onPostExecute(Boolean result) {
            CallbackTaskRunner.this.callback.onResult(result.booleanValue());
        }

    }

    public interface RequestCallback {
        void onResult(boolean success);

        void onStart();
    }
}
