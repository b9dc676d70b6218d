/*
 * Dialog listener that ignores shown and closed events, for dialogs needing no response.
 */
package app.ui.handlers;

import app.core2.InfoDialogFragment;

public final class EmptyDialogListener implements InfoDialogFragment.DialogListener {

    @Override
    public final void onShown() {

    }

    @Override
    public final void onClosed(int buttonPressed) {

    }
}
