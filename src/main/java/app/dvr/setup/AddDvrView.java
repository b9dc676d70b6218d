/*
 * The calls AddDvrPresenter makes on its view, implemented by AddDvrFragment; several take text
 * that the implementation posts to the UI thread rather than applying directly.
 */
package app.dvr.setup;

import app.mvp.ViewContract;
import app.camera3.CameraDevice;

/**
 * The Add DVR MVP View
 */
public interface AddDvrView extends ViewContract {
    /**
     * Posts the runnable to the UI thread; AddDvrFragment drops it when no activity is attached.
     */
    void runOnUiThread2(Runnable runnable);
    void showInvalidCredentialsError();
    void showDeviceInfo(CameraDevice deviceInfo);
    void showErrorMessage(String text);
    void showLoading();
    void showInfoMessage(String text);
    void showActivationRequired();
    void startSession();
    void showNoChannelsError();
    void showConnectionError();
    void showStatusText(String text);
    void dismissSession();
    void showProgressMessage(String text);
    void showIncompleteFieldsError();
}
