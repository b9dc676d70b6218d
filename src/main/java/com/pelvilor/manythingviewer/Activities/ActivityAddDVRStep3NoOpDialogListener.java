/*
 * An InfoDialogFragment listener whose two callbacks do nothing; ActivityAddDVRStep3 passes it
 * when it shows its log-in-required dialog.
 */
package com.pelvilor.manythingviewer.Activities;

import app.core2.InfoDialogFragment;

public final class ActivityAddDVRStep3NoOpDialogListener implements InfoDialogFragment.DialogListener {
    @Override
    public final void onClosed(int id) {

    }

    @Override
    public final void onShown() {

    }
}
