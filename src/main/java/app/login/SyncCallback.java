package app.login;

/**
 * Told when a camera's time/NTP configuration step has finished: the settings were applied, or
 * the camera refused them.
 */
public interface SyncCallback {
    void onConfigured();

    void onConfigFailed();
}
