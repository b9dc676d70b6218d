/*
 * Second installer menu: it asks who the installation is for. It leads either to the subscriber
 * picker or straight to a setup screen chosen by the account's rewind and voice permissions. The
 * same three-way choice sets the header title in onCreate and picks the target in
 * myAccountButtonPressed, so the two must be kept in step. onCreate also starts a login through
 * CallbackTaskRunner with a listener whose callbacks do nothing, so this screen does not react to
 * that login's outcome.
 */
package com.pelvilor.manythingviewer.Activities.InstallerManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.ActivityAddDVR;
import com.pelvilor.manythingviewer.Activities.ActivityIPCameraDiscovery;
import com.pelvilor.manythingviewer.Activities.ActivityPelvilorActivity;
import com.pelvilor.manythingviewer.Activities.NetworkAgnostic.NetworkAgnosticActivity;
import com.pelvilor.manythingviewer.R;

import app.core2.AccountManager;
import app.header.HeaderBar;
import app.live.CallbackTaskRunner;
import app.pelvilor.util.PelvilorUtils;

public class ActivityInstallerManagerMenu2 extends ActivityPelvilorActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_installer_manager_menu2);

		HeaderBar hb = new HeaderBar((RelativeLayout) findViewById(R.id.header), this);
		hb.setCenterTextVisibility(View.VISIBLE);

		AccountManager am = AccountManager.instance;
		// There are three cases. With neither rewind nor voice the title is camera management.
		// With rewind, whatever the voice setting, it is DVR install. With voice but no rewind it
		// is cloud adapter install.
		if (am.rewindAllowed == false && am.voiceAllowed == false) 
			hb.centerText.setText(PelvilorUtils.getTranslatedString(this, R.string.manage_cameras));
		else if (am.rewindAllowed == true) 
			hb.centerText.setText(PelvilorUtils.getTranslatedString(this, R.string.install_dvr));	
		else
			hb.centerText.setText(PelvilorUtils.getTranslatedString(this, R.string.install_cloud_adapter));

		((TextView)findViewById(R.id.whoInstallingForTextView)).setTypeface(PelvilorUtils.getTypefaceByIndex(2));
		((TextView)findViewById(R.id.subscriberButtonText)).setTypeface(PelvilorUtils.getTypefaceByIndex(0));
		((TextView)findViewById(R.id.myAccountButtonText)).setTypeface(PelvilorUtils.getTypefaceByIndex(0));

		PelvilorUtils.applyThemeTint((RelativeLayout) findViewById(R.id.subscriberButton), 0);
		PelvilorUtils.applyThemeTint((RelativeLayout) findViewById(R.id.myAccountButton), 0);

		// MenuTaskListener ignores both onStart and onResult, so a failed login started here shows
		// nothing to the user.
		MenuTaskListener listener = new MenuTaskListener();
		CallbackTaskRunner runner = new CallbackTaskRunner(listener);
		runner.startLogin();
	}

	public void subscriberButtonPressed(View view) {
		Intent intent = new Intent(this, ActivitySelectSubscriber.class);
		startActivity(intent);
	}

	public void myAccountButtonPressed(View view) {
		final AccountManager am = AccountManager.instance;
		// This is the same decision as the header title. No rewind and no voice opens IP camera
		// discovery with LAUNCH_FLAG set. Rewind opens add DVR. Voice alone opens the
		// network-agnostic setup, with no extras.
		if (am.rewindAllowed == false && am.voiceAllowed == false) {
			Intent intent = new Intent(this, ActivityIPCameraDiscovery.class);
			intent.putExtra("LAUNCH_FLAG", true);
			startActivity(intent);
		} else {
			if (am.rewindAllowed == true) {
				Intent intent = new Intent(this, ActivityAddDVR.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, NetworkAgnosticActivity.class);
				startActivity(intent);	
			}		
		}
	}
}
