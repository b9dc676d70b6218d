/*
 * Operations that the channel list presenter and the dialog listeners call on the screen: leave
 * setup, redraw the list, and show the limit, encryption and cloud-service dialogs, each of which
 * reports its choice to the listener passed in.
 */
package app.iot2;

import app.dialog2.MessageDialogFragment;

import app.mvp.ViewContract;

public interface CameraListView extends ViewContract {
    void finishSetup(boolean z);

    void refreshList();

    void showCameraLimitReached();

    void showEncryptionWarning(EncryptionDisableListener encryptionDisableListener);

    void showHikconnectDisabledDialog(MessageDialogFragment.DialogResultListener dialogResultListener);

    void showHikconnectNotDisabledDialog(MessageDialogFragment.DialogResultListener dialogResultListener);

    void showUnencryptedStreamWarning(MessageDialogFragment.DialogResultListener dialogResultListener);
}
