/*
 * Sub-menu screen offering two legacy install paths, one for IP cameras and one for DVR/NVR
 * recorders, shown as a list with divider lines. Each option is a ListItem pairing a label with a
 * Runnable that logs the tap, selects the logged-in user and then opens either the installer
 * manager menu or the regular setup flow, depending on the account's management type. On each
 * resume the visible rows have their background colour reset.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.InstallerManager.ActivityInstallerManagerMenu2;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

import app.clip.CustomListAdapter;
import app.clip.CustomListAdapter.ListItem;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.header.HeaderBar;
import app.ui.handlers.BaseActivity;
import app.pelvilor.util.PelvilorUtils;

public class ActivityNonCloudAdapterInstall extends BaseActivity {

    public ListView optionList;
    /**
     * For management type "i" voice and rewind are both turned off before opening the installer
     * menu; any other type, including null, opens IP camera discovery.
     */
    public final ListItem installIpCamerasOption = new ListItem(
            new Runnable() {
                @Override
                public void run() {
                    AnalyticsLogger.logButtonClick("tools_manage_cameras");

                    AccountManager dom = AccountManager.instance;
                    dom.selectUser(dom.findLoggedInUser());

                    if (dom.managementType != null && dom.managementType.equals("i")) {
                        dom.voiceAllowed = dom.rewindAllowed = Boolean.FALSE;
                        startActivity(new Intent(ActivityNonCloudAdapterInstall.this, ActivityInstallerManagerMenu2.class));
                    } else {
                        startActivity(new Intent(ActivityNonCloudAdapterInstall.this, ActivityIPCameraDiscovery.class));
                    }
                }
            },
            PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.install_ip_cameras)
    );
    /**
     * Differs from the camera option in that type "i" turns rewind on and voice off; other types
     * open the DVR introduction screen.
     */
    public final ListItem installDvrOption = new ListItem(
            new Runnable() {
                @Override
                public void run() {
                    AnalyticsLogger.logButtonClick("tools_install_dvr");

                    AccountManager dom = AccountManager.instance;
                    dom.selectUser(dom.findLoggedInUser());

                    if (dom.managementType != null && dom.managementType.equals("i")) {
                        dom.rewindAllowed = Boolean.TRUE;
                        dom.voiceAllowed = Boolean.FALSE;
                        startActivity(new Intent(ActivityNonCloudAdapterInstall.this, ActivityInstallerManagerMenu2.class));
                    } else {
                        startActivity(new Intent(ActivityNonCloudAdapterInstall.this, ActivityAddDVRIntro.class));
                    }
                }
            },
            PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.install_dvr_nvr)
    );

    /**
     * The base class handles back navigation first, and the tap is logged afterwards.
     */
    @Override
    public final void onBackPressed(){
        super.onBackPressed();
        AnalyticsLogger.logButtonClick("menu_back_b");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // When the base class reports skip, only the base creation runs, and optionList stays
        // null, which onResume checks for.
        boolean skip = super.lockPortraitOrientation();
        super.onCreate(savedInstanceState);

        if (skip) {
            return;
        }

        setContentView(R.layout.activity_sub_menu);
        HeaderBar topMenuHeader = new HeaderBar((RelativeLayout) findViewById(R.id.header), this);
        topMenuHeader.setCenterTextVisibility(View.VISIBLE);
        topMenuHeader.setCenterText(PelvilorUtils.getTranslatedString(this, R.string.non_cloud_adapter_install));
        optionList = (ListView) findViewById(R.id.optionList);

        TextView hint = (TextView) findViewById(R.id.sub_menu_hint);
        hint.setVisibility(View.VISIBLE);
        hint.setTypeface(PelvilorUtils.getTypefaceByIndex(3));
        hint.setText(PelvilorUtils.getTranslatedString(this, R.string.only_for_legacy_installs));

        // Row order follows insertion order: IP cameras first, then DVR.
        ArrayList<ListItem> options = new ArrayList<>();
        options.add(installIpCamerasOption);
        options.add(installDvrOption);

        CustomListAdapter optionsAdapter = new CustomListAdapter(this, options);
        optionList.setAdapter(optionsAdapter);

        RelativeLayout background = (RelativeLayout) findViewById(R.id.background);
        background.setBackgroundColor(getResources().getColor(R.color.pelvilor_grey_background));

        // custom divider, also drawn above the first and below the last row
        ColorDrawable dividerColor = new ColorDrawable(getResources().getColor(R.color.pelvilor_dark_grey));
        optionList.setDivider(dividerColor);
        optionList.setDividerHeight(1);
        // One empty view serves as header and another as footer, so the 1 px divider is drawn above the
        // first row and below the last.
        ContextThemeWrapper ctw = new ContextThemeWrapper(BaseActivity.currentActivity, R.style.Line);
        // Header and footer views come from BaseActivity.currentActivity wrapped in the Line style
        // rather than from this activity.
        RelativeLayout divider1 = new RelativeLayout(ctw);
        optionList.addHeaderView(divider1);
        optionList.addFooterView(new RelativeLayout(ctw));

        // turn off the scroll bar
        optionList.setVerticalScrollBarEnabled(false);
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (optionList != null) {

            // getCount includes the header and footer rows, while getChildAt indexes only the
            // views on screen, so the null check skips positions past the last visible child.
            for (int position = 0; position < optionList.getCount(); position++) {

                // reset the background colour of each visible item
                if(optionList.getChildAt(position)!=null) {
                    optionList.getChildAt(position).setBackgroundColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_grey_background));
                }
            }
        }
    }
}
