package app.mvp;

import app.camera3.CameraDevice;
import app.header.HeaderBar;

/**
 * The activity hosting the cloud-adapter setup screens: it owns the shared PresenterHost and the
 * header, and moves the flow from one screen to the next.
 */
public interface SettingsPresenter {
    PresenterHost getPresenterHost();

    HeaderBar getHeader();

    void setAutoRetry(boolean autoRetry);

    boolean isAutoRetry();

    /** The adapter is linked: show the adapter found, with its cloud id, to go on with or to unlink. */
    void onLinkSucceeded();

    /** Go on from the adapter found to choosing the install type. */
    void onContinue();

    /** The adapter belongs to another account. */
    void onAccessDenied();

    /** The cloud id lookup failed with this HTTP status. */
    void showHttpError(int code);

    void showDeviceScreen();

    void showSubscriptionScreen(CameraDevice camera);

    void showSettingsScreen();

    void showSignInScreen();

    void showPairingScreen();

    void showWifiScreen();

    void showLoginRequired();

    void showScreenWithAutoRetry(boolean autoRetry);

    void closeScreen();
}
