package handlers;

import app.dialog2.MessageDialogFragment;

/**
 * Kinds 23 (device details) and 24 (no response from the device) of the discovery screen; both
 * messages only close.
 */
public final class ErrorCallback implements MessageDialogFragment.DialogResultListener {
    public final int kind;

    public ErrorCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onResult(int resultCode, MessageDialogFragment fragment) {
        fragment.dismiss();
    }
}
