/*
 * Listener for the login-required dialog; it takes no action when the dialog is shown or closed.
 */
package com.pelvilor.manythingviewer.Activities;

import app.core2.InfoDialogFragment;

public final class LoginPromptCallback implements InfoDialogFragment.DialogListener {
	@Override
	public void onShown() {
	}

	@Override
	public void onClosed(int ok) {
	}
}
