/*
 * The calls the presenter uses to drive the screen. The dialog that showProgressDialog returns is
 * the one later passed to hideProgressDialog.
 */
package melroTro;

import app.dialog2.MessageDialogFragment;
import app.mvp.ViewContract;

public interface MelroTroView extends ViewContract {
    void onAccessDenied();

    void onLinkSucceeded();

    void showConnectionError();

    void showEmptyCloudIdError();

    void showError(int i, String str);

    void showHttpError(int i);

    MessageDialogFragment showProgressDialog();

    void hideProgressDialog(MessageDialogFragment messageDialogFragment);
}
