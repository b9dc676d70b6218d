/*
 * Shows the first installer menu. The header title depends on the account's rewind permission, and
 * two tinted buttons lead either on to the second installer menu or to the site survey in its
 * tools mode. Each handler takes the tapped View and starts the next activity.
 */
package com.pelvilor.manythingviewer.Activities.InstallerManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelvilor.manythingviewer.Activities.ActivityPelvilorActivity;
import com.pelvilor.manythingviewer.Activities.ActivitySiteSurvey;
import com.pelvilor.manythingviewer.R;

import app.core2.AccountManager;
import app.header.HeaderBar;
import app.pelvilor.util.PelvilorUtils;

public class ActivityInstallerManagerMenu1 extends ActivityPelvilorActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_installer_manager_menu1);

		HeaderBar hb = new HeaderBar((RelativeLayout) findViewById(R.id.header), this);
		hb.setCenterTextVisibility(View.VISIBLE);
		AccountManager am = AccountManager.instance;
		// Accounts without rewind get the camera-management title, and accounts with rewind get
		// the DVR install title.
		if (am.rewindAllowed == false) 
			hb.centerText.setText(PelvilorUtils.getTranslatedString(this, R.string.manage_cameras));
		else
			hb.centerText.setText(PelvilorUtils.getTranslatedString(this, R.string.install_dvr));

		PelvilorUtils.applyThemeTint((RelativeLayout) findViewById(R.id.testNetworkSpeedButton), 0);

		PelvilorUtils.applyThemeTint((RelativeLayout) findViewById(R.id.skipButton), 0);
	}

	public void skipButtonPressed(View view) {
		Intent intent = new Intent(this, ActivityInstallerManagerMenu2.class);
		startActivity(intent);
	}

	public void testNetworkSpeedButtonPressed(View view) {
		// go to "fromTools" site survey
		ActivitySiteSurvey.fromTools = true;
		// The static flag is set before the activity starts, so the survey can read it once it is
		// created.
		Intent intent = new Intent(this, ActivitySiteSurvey.class);
		startActivity(intent);
	}

}
