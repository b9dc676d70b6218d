/*
 * Shows the tools menu, a list whose only entry starts the speed test. The entry is built in the
 * constructor from a translated label and a Runnable; that callback logs the click, sets
 * ActivitySiteSurvey.fromTools and starts ActivitySiteSurvey, whose buttons then read Cancel and
 * Back and lead back here. onCreate puts the entry in a CustomListAdapter and styles the list with
 * a one-pixel dark grey divider and thin header and footer views. onResume repaints the attached
 * rows grey.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

import app.clip.CustomListAdapter;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.header.HeaderBar;
import app.ui.handlers.BaseActivity;
import app.pelvilor.util.PelvilorUtils;

public class ActivityTools extends BaseActivity {
	
	public ListView optionList;

    /**
     * Final, so it is set once in the constructor and reused by onCreate.
     */
    public final CustomListAdapter.ListItem speedTestOption;

    /**
     * Runs before onCreate, so labels come from PelvilorApplication.appContext; the other menu
     * labels are looked up and their results dropped.
     */
    public ActivityTools() {
        // The labels of the other menu options are looked up, but only the speed test is listed.
        PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.install_ip_cameras);
        PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.install_dvr_nvr);
        //SpeedTest
        String speedTestString = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.speed_test);
        Runnable speedTestCallback = new Runnable(){
            @Override
            public void run() {
                // Site survey logging
                AnalyticsLogger.logButtonClick("tools_speed_test");
                // fromTools must be set before startActivity: ActivitySiteSurvey reads it in
                // onCreate to choose its button labels, and its click listener resets it to false
                // and starts ActivityTools again.
                ActivitySiteSurvey.fromTools = true;
                startActivity(new Intent(ActivityTools.this, ActivitySiteSurvey.class));
            }
        };
        speedTestOption = new CustomListAdapter.ListItem(speedTestCallback, speedTestString);
        PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.add_subscriber);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsLogger.logButtonClick("menu_back_b");
    }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            boolean locked = lockPortraitOrientation();
            
            super.onCreate(savedInstanceState);
            // When the orientation lock reports true, only the required super.onCreate runs and
            // the menu is not built.
            if (locked) {
                return;
            }

            setContentView(R.layout.activity_sub_menu);

            // Creates header
            HeaderBar header = new HeaderBar((RelativeLayout)findViewById(R.id.header), ActivityTools.this);
            header.setCenterTextVisibility(View.VISIBLE);
            header.setCenterText(getString(R.string.tools));

            // List initialization
            optionList = (ListView) findViewById(R.id.optionList);
            ArrayList<CustomListAdapter.ListItem> optionsList = new ArrayList<CustomListAdapter.ListItem>();

            // Add the speed test option.
            optionsList.add(speedTestOption);

            AccountManager accountManager = AccountManager.instance;
            // Both tests must pass: managementType equal to "i" and the stored
            // ACCOUNT_IS_INSTALLER flag, which reads as false when absent.
            if ("i".equals(accountManager.managementType) &&
            		accountManager.prefs.getBoolean("ACCOUNT_IS_INSTALLER", false)) {
                // Installer accounts get no extra options.
            }
            
            // The adapter gets a list that holds exactly the speed test item.
            CustomListAdapter listAdapter = new CustomListAdapter(this, optionsList);
            optionList.setAdapter(listAdapter);

            // Sets Layout View BG
            RelativeLayout background = (RelativeLayout)findViewById(R.id.background);
            background.setBackgroundColor(getResources()
                    .getColor(R.color.pelvilor_grey_background));
              
            optionList.setDivider(new ColorDrawable(getResources().getColor(R.color.pelvilor_dark_grey)));
            // Divider height is given in pixels, so the line is one pixel thick.
            optionList.setDividerHeight(1);
            
            // Themed with the Line style from the current activity; the header and the footer
            // each get their own view.
            RelativeLayout item1Divider = new RelativeLayout(new ContextThemeWrapper(BaseActivity.currentActivity,
                    R.style.Line));
            // ListView counts header and footer views in getCount, so onResume's loop also reaches
            // them when their views are attached.
            optionList.addHeaderView(item1Divider);
            RelativeLayout item2Divider = new RelativeLayout(new ContextThemeWrapper(BaseActivity.currentActivity,
                    R.style.Line));
            optionList.addFooterView(item2Divider);
            optionList.setVerticalScrollBarEnabled(false);
       } 
       @Override
       public void onResume() {
           super.onResume();
           
           // Refresh the list on resume as well.
           if (optionList != null) {
               // getChildAt indexes attached child views, header included, so indices with no view
               // return null and are skipped; the rest are painted the same grey as the
               // background.
               for (int i = 0; i < optionList.getCount(); i++) {
                   if (optionList.getChildAt(i) != null) {
                       optionList.getChildAt(i).setBackgroundColor(PelvilorApplication.appContext.getResources()
                           .getColor(R.color.pelvilor_grey_background));
                   }
               }
           }
       }
}
