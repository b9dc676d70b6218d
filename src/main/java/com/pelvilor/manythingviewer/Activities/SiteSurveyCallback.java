/*
 * Listener for the camera statistics dialog that opens ActivitySiteSurvey when the dialog closes
 * with result 0.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;

import app.core2.InfoDialogFragment;

public final class SiteSurveyCallback implements InfoDialogFragment.DialogListener {
	public final HeaderInfoListener holder;

	public SiteSurveyCallback(HeaderInfoListener holder) {
		this.holder = holder;
	}

	@Override
	public void onShown() {
	}

	@Override
	public void onClosed(int ok) {
		// Only result 0 acts; isWifiConnected shows its own Wi-Fi dialog when Wi-Fi is missing, so
		// no survey screen opens without Wi-Fi.
		if (ok == 0) {

			if (holder.activity.isWifiConnected()) {
				holder.activity
						.startActivity(new Intent(holder.activity,
								ActivitySiteSurvey.class));
			}
		}
	}
}
