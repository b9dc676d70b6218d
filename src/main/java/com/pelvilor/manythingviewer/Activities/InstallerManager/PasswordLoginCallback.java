/*
 * Error-dialog listener that retries a subscriber login. When the dialog closes, it puts the email
 * and password saved in AccountManager.lastWarning and pendingAction back on the activity, marks
 * the activity as retrying, and runs a fresh LoginTask. onShown does nothing.
 */
package com.pelvilor.manythingviewer.Activities.InstallerManager;

import app.core2.AccountManager;
import app.core2.InfoDialogFragment;

public final class PasswordLoginCallback implements InfoDialogFragment.DialogListener {
	public final ActivitySelectSubscriberEnterPassword.LoginTask loginTask;

	public PasswordLoginCallback(ActivitySelectSubscriberEnterPassword.LoginTask loginTask) {
		this.loginTask = loginTask;
	}

	@Override
	public final void onClosed(int dialogue) {
		ActivitySelectSubscriberEnterPassword password = loginTask.passwordActivity;
		AccountManager accountManager = AccountManager.instance;
		password.email = accountManager.lastWarning;
		password.password = accountManager.pendingAction;
		password.isRetry = true;
		// A new task instance is needed because an AsyncTask can execute only once.
		password.new LoginTask().execute(new String[0]);
	}

	@Override
	public final void onShown() {
	}
}
