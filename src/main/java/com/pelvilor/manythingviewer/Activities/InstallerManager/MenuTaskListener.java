/*
 * Implements CallbackTaskRunner.RequestCallback with empty onStart and onResult, for callers that
 * start a task but need no answer.
 */
package com.pelvilor.manythingviewer.Activities.InstallerManager;

import app.live.CallbackTaskRunner;

/**
 * Callback that ignores the task's results.
 */
public final class MenuTaskListener implements CallbackTaskRunner.RequestCallback {

	@Override
	public final void onResult(boolean success) {}

	@Override
	public final void onStart() {}

}
