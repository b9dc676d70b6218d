package store;

/**
 * A connection to the app store's billing service. Its users learn whether the setup (the request
 * made on their behalf) succeeded and when the connection drops.
 */
public interface StoreConnection {

    interface RequestCallback {
        void onSetupResult(boolean success);

        void onDisconnected();
    }
}
