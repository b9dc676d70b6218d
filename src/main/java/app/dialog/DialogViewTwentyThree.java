package app.dialog;

import app.core2.InfoDialogFragment;

/**
 * Type 23, a plain message closed with result 0 (no caller in the tree shows this type).
 */
public final class DialogViewTwentyThree extends DialogViewFour {
    public DialogViewTwentyThree(InfoDialogFragment dialog) {
        super(dialog);
    }
}
