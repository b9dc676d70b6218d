package app.dialog;

import app.core2.InfoDialogFragment;
import com.pelvilor.manythingviewer.R;

/**
 * Type 11, error with a retry: result 0 retries, 1 gives up.
 */
public final class DialogViewEleven extends DialogViewOne {
    public DialogViewEleven(InfoDialogFragment dialog) {
        super(R.layout.layout_dialog_box_retest, dialog);
    }
}
