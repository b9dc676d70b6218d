package app.dialog;

import app.core2.InfoDialogFragment;

/**
 * Type 18, a plain message closed with result 0 (no caller in the tree shows this type).
 */
public final class DialogViewEighteen extends DialogViewFour {
    public DialogViewEighteen(InfoDialogFragment dialog) {
        super(dialog);
    }
}
