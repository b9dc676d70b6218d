package com.pelvilor.manythingviewer.Activities;

import android.content.pm.ActivityInfo;
import android.view.View;

/**
 * Reverse of ShowContentRunnable: shows loading, hides content and lets the sensor rotate the
 * screen again.
 */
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
		if (owner.activity.loadingView != null)
			owner.activity.loadingView.setVisibility(View.VISIBLE);
		if (owner.activity.contentView != null)
			owner.activity.contentView.setVisibility(View.GONE);
		// Sensor rotation is allowed only while loading.
		owner.activity.setRequestedOrientation
				(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
}
