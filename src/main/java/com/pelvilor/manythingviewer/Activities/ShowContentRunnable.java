/*
 * Switches the device list screen to its no-devices state. It hides the camera list, shows the
 * empty layout with the typeface at index 1, and stops the orientation from following the sensor.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.pm.ActivityInfo;
import android.view.View;

import app.pelvilor.util.PelvilorUtils;

public final class ShowContentRunnable implements Runnable
{
	public final ActivityDeviceList.DeviceListHolder owner;

	public ShowContentRunnable(ActivityDeviceList.DeviceListHolder owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		if (owner.activity.cameraListLayout != null)
			owner.activity.cameraListLayout.setVisibility(View.GONE);
		if (owner.activity.noDevicesLayout != null) {
			owner.activity.noDevicesLayout.setVisibility(View.VISIBLE);
			// noCamerasText is not null-checked, so it must exist whenever the empty layout does.
			owner.activity.noCamerasText.setTypeface(PelvilorUtils.getTypefaceByIndex
					(1));
		}
		owner.activity.setRequestedOrientation
				(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	}
}
