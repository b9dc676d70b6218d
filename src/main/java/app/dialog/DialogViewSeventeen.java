package app.dialog;

import app.core2.InfoDialogFragment;

/**
 * Type 17, a plain message closed with result 0 (no caller in the tree shows this type).
 */
public final class DialogViewSeventeen extends DialogViewFour {
    public DialogViewSeventeen(InfoDialogFragment dialog) {
        super(dialog);
    }
}
