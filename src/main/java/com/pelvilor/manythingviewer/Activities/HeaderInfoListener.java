/*
 * Builds the camera statistics dialog shown when the header's right icon is tapped. It reads
 * optional site-survey limits from preferences, counts enabled and connected devices in the
 * activity's devices list, and shows the text with a title that depends on whether limits were
 * stored, handing the close event to SiteSurveyCallback.
 */
package com.pelvilor.manythingviewer.Activities;

import com.pelvilor.manythingviewer.R;

import app.camera3.CameraDevice;
import app.core.MiscHelpers;
import app.core2.AccountManager;
import app.header.HeaderBar;

public final class HeaderInfoListener implements HeaderBar.RightListener {
	public final ActivityIPCameraDiscovery activity;

	public HeaderInfoListener(ActivityIPCameraDiscovery activityIPCameraDiscovery) {
		activity = activityIPCameraDiscovery;
	}

	@Override
	public void onRightClick() {
		// Both limits fall back to "-" when the preference is absent; only the high value decides
		// whether the limits block and the advised-number title are used.
		String max =
				AccountManager.instance.prefs.getString("SITE_SURVEY_MAX_HIGH",
						"-");
		String max2 =
				AccountManager.instance.prefs.getString("SITE_SURVEY_MAX_LOW",
						"-");
		String msg = "";
		String limits = "";
		// reference comparison: equal only when the preference default was returned
		if (max != "-") {
			limits = MiscHelpers.concatBuilder(
					activity.getString(R.string.optimal) + ": " + max, "\n")
					.append(activity.getString(R.string.maximum))
					.append(": ").append(max2).append("\n\n").toString();
		}
		StringBuilder sb = new StringBuilder(limits)
				.append(activity.getString(R.string.total_available))
				.append(": ");
		// Counts enabled devices first, then reuses count for connected ones. For example, three
		// devices with two enabled and one connected end the message with totals 2 and 1.
		int count = 0;
		for (int i = 0; i < activity.devices.size(); i++) {
			if (activity.devices.get(i).enabled) {
				count++;
			}
		}
		sb = MiscHelpers.concatBuilder(sb.append(count).toString(), "\n")
				.append(activity.getString(R.string.total_installed)).append(": ");
		count = 0;
		synchronized (activity.devices) {
			for (int i = 0; i < activity.devices.size(); i++) {
				CameraDevice caz = activity.devices.get(i);
				if (caz.connected) {
					count++;
				}
			}
		}
		sb = sb.append(count);
		msg = sb.toString();
		try {
			// Dialog type 23 is used with SiteSurveyCallback, so closing it can open the site
			// survey; any exception from showDialog is caught and dropped.
			activity.showDialog(activity.getString(max == "-"
							? R.string.camera_stats
							: R.string.advised_number_of_cameras), msg,
					23,
					new SiteSurveyCallback(this));
		} catch (Exception e) {
			String tag = activity.logTag;
			e.toString();
		}
	}
	

}
