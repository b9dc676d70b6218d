/*
 * Reverses the no-devices state on the device list screen: it shows the camera list, hides the
 * empty layout and lets the orientation follow the sensor again.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.pm.ActivityInfo;
import android.view.View;

public final class ShowProgressRunnable implements Runnable
{
	public final ActivityDeviceList.DeviceListHolder owner;

	public ShowProgressRunnable(ActivityDeviceList.DeviceListHolder owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		// Either layout may be null, so each one is checked before its visibility changes.
		if (owner.activity.cameraListLayout != null)
			owner.activity.cameraListLayout.setVisibility(View.VISIBLE);
		if (owner.activity.noDevicesLayout != null)
			owner.activity.noDevicesLayout.setVisibility(View.GONE);
		owner.activity.setRequestedOrientation
				(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
}
