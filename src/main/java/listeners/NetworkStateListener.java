package listeners;

/**
 * Implemented by the installation host: a wizard screen asks it to check that the phone is on
 * Wi-Fi before discovery, and the host shows a dialog if not.
 */
public interface NetworkStateListener {
    void checkWifi();
}
