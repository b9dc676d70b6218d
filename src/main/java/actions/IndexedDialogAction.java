package actions;

import app.dialog2.MessageDialogFragment;

/**
 * Kind 18: the "an error occurred, try again" message after a failed discovery; it only closes.
 */
public final class IndexedDialogAction implements MessageDialogFragment.DialogResultListener {
    public final int kind;

    public IndexedDialogAction(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onResult(int resultCode, MessageDialogFragment fragment) {
        fragment.dismiss();
    }
}
