/*
 * Closes the dialog whatever choice was made; the cloud-service listener passes it on as the
 * handler for its result notices.
 */
package app.iot2;

import app.dialog2.MessageDialogFragment;

public final class DismissListener implements MessageDialogFragment.DialogResultListener {
    @Override // app.dialog2.MessageDialogFragment.DialogResultListener
    public final void onResult(int i, MessageDialogFragment messageDialogFragment) {
        messageDialogFragment.dismiss();
    }
}
