/*
 * Operations the discovery presenter needs from its screen: access to the camera list and its
 * adapter, redraw requests, the prompts and error dialogs it raises, dialog reattachment and
 * posting work to the UI thread. DeviceAuthPresenter calls refreshList after each change to camera
 * status text.
 */
package app.discovery;

import java.util.List;

import app.camera3.CameraDevice;
import app.dialog2.MessageDialogFragment;
import app.mvp.ViewContract;
import app.cameralist.CameraListAdapter2;

public interface DeviceAuthView extends ViewContract {

    void updateCamera(CameraDevice camera);

    void onUpdateView();

    void showMessageDialog(String code);

    void showLoginRequired(CameraDevice camera);

    void refreshList();

    void showSetPassword(CameraDevice camera);

    void showErrorWithAction(MessageDialogFragment.DialogResultListener resultHandler, String message);

    void showNoDevicesFound();

    void showPleaseWait(String errorCode, String extraError);

    void showConnectionError();

    MessageDialogFragment showLoadingDialog();

    void showDeviceError(CameraDevice camera);

    void showCameraLimitReached();

    void showNotActivated();

    CameraListAdapter2 getCameraAdapter();

    void showErrorRetry();

    void showPasswordError(MessageDialogFragment.DialogResultListener resultHandler);

    List<CameraDevice> getCameras();

    /**
     * onShadowUpdated ends by posting its per-shadow update task through this.
     */
    void runOnUi(Runnable task);

    void showCameraSelectionError();

    /**
     * The presenter passes resumeDialog or currentDialog here, either of which may still be null.
     */
    void attachDialog(MessageDialogFragment dialog);

    void hideLoading();

    void saveSelectedCameras();
}
