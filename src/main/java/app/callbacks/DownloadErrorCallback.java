package app.callbacks;

import app.dialog2.MessageDialogFragment;

/**
 * Kind 21: the "camera limit reached" message of the discovery screen; it only closes.
 */
public final class DownloadErrorCallback implements MessageDialogFragment.DialogResultListener {
    public final int kind;

    public DownloadErrorCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onResult(int resultCode, MessageDialogFragment fragment) {
        fragment.dismiss();
    }
}
