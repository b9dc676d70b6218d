/*
 * Shows the support screen: it records lastScreen as 0, then fills the header, the installer's
 * logo, email and phone from AccountManager. The eight support titles are translated when the
 * activity object is made, trimmed by account type in onCreate, turned into an array for
 * TutorialListAdapter and wired to SupportItemClickListener. At the end of onCreate the list and
 * the cat image are set to GONE, so the installer contact block is what stays on screen. onResume
 * repaints whichever list rows currently have views.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.Arrays;

import adapters.TutorialListAdapter;
import account.Account;
import app.backend.LocalBackend;
import config.AppConfig;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.header.HeaderBar;
import app.ui.handlers.BaseActivity;
import app.ui.handlers.SupportItemClickListener;
import app.pelvilor.util.PelvilorUtils;

public class ActivitySupportTutorials extends BaseActivity {

    public ListView tutorialList;
    public HeaderBar headerBar;
    /**
     * Typeface at index 1 from PelvilorUtils, set in onCreate and applied to the email and phone
     * lines.
     */
    public Typeface installerTypeface;
    
    /*
     *  Titles of the support entries.
     */
    public final ArrayList<String> tutorialTitles = new ArrayList<String>(Arrays.asList(
    		PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.tutorial_videos),
    		PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.cloud_recording_explained),
    		PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.direct_to_cloud_guide),
    		PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.cloud_and_recorder_guide),
    		PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.faq),
    		PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.contact_us),
    		PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.terms),
    		PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.privacy_policy)
    		));

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The click is logged after super.onBackPressed returns, so it is logged even though the
        // default back handling finishes the activity.
        AnalyticsLogger.logButtonClick("support_back_b");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        boolean locked = lockPortraitOrientation();

        super.onCreate(savedInstanceState);
        // When the orientation lock reports true, only super.onCreate runs, which Android requires
        // of every onCreate override; the layout, list and installer details are not set up.
        if (locked) {
            return;
        }

        AccountManager accountManager = AccountManager.instance;
        // The editor from AccountManager is committed at once, before the layout is built.
        accountManager.prefsEditor.putInt("lastScreen", 0);
        accountManager.prefsEditor.commit();

        installerTypeface = PelvilorUtils.getTypefaceByIndex(1);
        setContentView(R.layout.activity_support_tutorials);
        // Page view analytics logging
        AnalyticsLogger.logPageView("support_v");
        tutorialList = (ListView) findViewById(R.id.tutorialList);

        // Creates header
        RelativeLayout ActionBar = (RelativeLayout) findViewById(R.id.header);
        headerBar = new HeaderBar(ActionBar, ActivitySupportTutorials.this);
        headerBar.setCenterTextVisibility(View.VISIBLE);
        headerBar.centerText.setText(R.string.support);

        /*
         * Remove a few things based on account type.
         */
        
        // The two setup guides are removed for LocalBackend accounts.
        Account account = (Account) AppConfig.getAccount();
        boolean C2R = !(account instanceof LocalBackend);
        if (!C2R) {
        	// Removal is by value: remove(Object) drops the first title equal to the freshly
        	// translated string, so it relies on getTranslatedString giving the same text as when
        	// the field was built.
        	tutorialTitles.remove(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.direct_to_cloud_guide));
        	tutorialTitles.remove(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.cloud_and_recorder_guide));
        }

        /*
         * End Tutorial removal section.
         */
        
        /*
         * Build the tutorial list, and assign it to the UI objects:
         */
        
        // Instantiate String Array to pass to the Adapter constructor.
        String[] tutLabels = new String[tutorialTitles.size()];
        // toArray fills the pre-sized array in list order, so the adapter gets the titles left
        // after the removal, six or eight of them.
        tutorialTitles.toArray(tutLabels);
        TutorialListAdapter tutorialListAdapter = new TutorialListAdapter(this, tutLabels);
        tutorialList.setAdapter(tutorialListAdapter);
        tutorialList.setOnItemClickListener(new SupportItemClickListener(this));

        // Sets Layout View BG
        RelativeLayout background = (RelativeLayout)findViewById(R.id.background);
        background.setBackgroundColor(getResources()
                .getColor(R.color.pelvilor_grey_background));

        ImageView installerLogo = (ImageView)findViewById(R.id.installerLogo);
        ImageLoader imageLoader = ImageLoaderHelper.getImageLoader();
        String logoUrl = accountManager.installerLogo;
        // Options load with no delay and are cached both in memory and on disk by the image
        // loader.
        DisplayImageOptions.Builder displayOptions = new DisplayImageOptions.Builder();
        // build() makes the options passed to the load call.
        displayOptions.delayBeforeLoading(0);
        displayOptions.cacheInMemory(true);
        displayOptions.cacheOnDisk(true);
        imageLoader.displayImage(logoUrl, installerLogo, displayOptions.build());
        // The logo view is made visible whatever logoUrl holds.
        installerLogo.setVisibility(View.VISIBLE);
        
        // One TextView variable is reused, first for the email line and then for the phone line;
        // each gets its resource prefix followed by the account value.
        TextView instTextView = null;

        Typeface typeface2 = this.installerTypeface;
        String email = accountManager.installerEmail;
        instTextView = (TextView) findViewById(R.id.installerEmail);
        instTextView.setText(getString(R.string.e_) + email);
        instTextView.setTypeface(typeface2);
        instTextView.setVisibility(View.VISIBLE);

        String phone = accountManager.installerPhone;
        instTextView = (TextView) findViewById(R.id.installerTelephone);
        instTextView.setText(getString(R.string.t_) + phone);
        instTextView.setTypeface(typeface2);
        instTextView.setVisibility(View.VISIBLE);
        
        // Hide the cat image
        ((ImageView)findViewById(R.id.cat)).setVisibility(View.GONE);
        // Hide the tutorial list
        tutorialList.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refresh the list on resume as well.
        if (tutorialList != null) {
            // getChildAt indexes only the row views currently attached, so positions past them
            // return null and are skipped; each attached row is painted orange.
            for (int i = 0; i < tutorialList.getCount(); i++) {
                if (tutorialList.getChildAt(i) != null) {
                    tutorialList.getChildAt(i).setBackgroundColor(PelvilorApplication.appContext.getResources()
                        .getColor(R.color.pelvilor_orange));
                }
            }
        }
    }

    public void devicelist(View view){
        // Opens ActivitySelectUser on top of this screen; the View argument is not used.
        Intent mainIntent = new Intent(ActivitySupportTutorials.this, ActivitySelectUser.class);
        startActivity(mainIntent);
    }

    public void logOut(View v){
        // Log out and return to the welcome screen.
        PelvilorUtils.logout(this);
        // This activity is not finished after logout; the welcome screen is started on top of it.
        Intent i = new Intent(this, ActivityWelcomeScreen.class);
        startActivity(i);
    }
}
