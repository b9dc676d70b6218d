package app.discovery;

import java.util.List;

import app.camera3.CameraDevice;
import app.dialog2.MessageDialogFragment;
import app.mvp.ViewContract;
import app.session.DeviceSession;

public interface DeviceAuthView extends ViewContract {

    void showChannels(CameraDevice camera);

    void onDevicesChanged();

    void showMessage(String key);

    void showCredentialsDialog(CameraDevice camera);

    void refreshList();

    void showHikvisionActivation(CameraDevice camera);

    void showAuthFailedDialog(MessageDialogFragment.DialogResultListener resultHandler, String message);

    void showDiscoverComplete();

    void clearList();

    void showEmptyState();

    void showLoading();

    void showDeviceDetails(String name, String ipAddress);

    void showInstallLimitReached();

    void showActivationRequired();

    DeviceSession getSession();

    void showDiscoverFailed();

    void showAxisAuthFailedDialog(MessageDialogFragment.DialogResultListener resultHandler);

    List<CameraDevice> getDevices();

    void runOnUiThread(Runnable task);
}
