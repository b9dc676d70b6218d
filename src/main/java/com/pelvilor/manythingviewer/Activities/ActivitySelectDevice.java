/*
 * Lists the device keys of the account's visible cameras. A tap stores the tapped camera as the
 * selected device and opens the stream screen. The names are copied into an array once in
 * onCreate, so tap positions match visibleCameras only while that list keeps the same order and
 * size.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.R;
import com.pelvilor.manythingviewer.Activities.InstallerManager.RecyclerTouchListener;

import app.clip.SubscriberAdapter;
import app.core2.AccountManager;
import app.header.HeaderBar;
import app.ui.handlers.BaseActivity;
import app.pelvilor.util.PelvilorUtils;

public class ActivitySelectDevice extends ActivityPelvilorActivity
{
	public RecyclerView deviceList;
	public String[] deviceNames;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_subscriber);

		RelativeLayout header = findViewById(R.id.header);
		HeaderBar headerBar = new HeaderBar(header, this);
		headerBar.setCenterTextVisibility(View.VISIBLE);
		String title = getString(R.string.select_device);
		headerBar.centerText.setText(title);

		deviceList = findViewById(R.id.subscribersRecyclerView);
		deviceList.setHasFixedSize(true);
		RecyclerView.LayoutManager subscriberListLayoutManager = new LinearLayoutManager(this);
		deviceList.setLayoutManager(subscriberListLayoutManager);

		// The array is sized and filled from visibleCameras in the same order, so adapter row i
		// shows camera i.
		int size = AccountManager.instance.visibleCameras.size();
		deviceNames = new String[size];

		for (int i = 0; i < size; i++)
		{
			deviceNames[i] = AccountManager.instance.visibleCameras.get(i).deviceKey;
		}

		SubscriberAdapter subscriberAdapter = new SubscriberAdapter(deviceNames);
		deviceList.setAdapter(subscriberAdapter);

		RecyclerTouchListener.ItemClickListener clickListener = new RecyclerTouchListener.ItemClickListener()
		{
			@Override
			public void onItemTouchDown(View childView)
			{
			}
			@Override
			public void onItemTouchUp(View childView)
			{
			}
			@Override
			public void onItemLongPress(View childView, int position)
			{
			}
			@Override
			public void onItemClick(View childView, int position)
			{
				// Position indexes visibleCameras directly, relying on the order the names were
				// copied in.
				BaseActivity.selectedDevice = (AccountManager.instance.visibleCameras.get(position));
				startActivity(new Intent(ActivitySelectDevice.this, ActivityCoverFlowStream.class));
			}
		};

		RecyclerTouchListener touchListener = new RecyclerTouchListener(getBaseContext(), deviceList, clickListener);
		deviceList.addOnItemTouchListener(touchListener);
		// Called only after the list, its adapter and its touch listener are in place.
		redirectFromPushNotification();
	}

	@Override
	public final void onBackPressed()
	{
		// Leaving this screen also clears the selected user id.
		super.onBackPressed();
		PelvilorUtils.setSelectedUserId(null);
	}
}
