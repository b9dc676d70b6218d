/*
 * Info dialog listener that, once the dialog closes with any result code, clears the password
 * screen and finishes it.
 */
package com.pelvilor.manythingviewer.Activities;

import app.core2.InfoDialogFragment;
import app.ui.handlers.ClearPasswordTask;

public final class ResetPasswordFinishListener implements InfoDialogFragment.DialogListener
{
	public final ActivityResetPassword.PasswordChangeTask owner;

	public ResetPasswordFinishListener(ActivityResetPassword.PasswordChangeTask owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onShown() {}

	@Override
	public final void onClosed(int resultCode)
	{
		// When this is called from the UI thread, runOnUiThread runs the clearing task at once,
		// before finish().
		owner.activity.runOnUiThread(new ClearPasswordTask(owner.activity));
		owner.activity.finish();
	}
}
