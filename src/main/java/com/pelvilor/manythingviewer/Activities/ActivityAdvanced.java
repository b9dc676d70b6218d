/*
 * Shows an "advanced" sub-menu with two entries: legacy install and non-cloud adapter install.
 * Each entry is a CustomListAdapter.ListItem that pairs a Runnable with a label. onCreate puts
 * both items into the adapter in that order and styles the list with a grey background, dark
 * dividers and separator views above and below. The legacy action starts a background refresh,
 * selects the logged-in user and chooses its next screen from that user's management type.
 * onResume repaints the rows the list currently shows.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.clip.CustomListAdapter;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.header.HeaderBar;
import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.BaseActivity;

import com.pelvilor.manythingviewer.Activities.InstallerManager.ActivityInstallerManagerMenu2;
import com.pelvilor.manythingviewer.Activities.NetworkAgnostic.NetworkAgnosticActivity;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

public class ActivityAdvanced extends BaseActivity {

    public ListView optionList;
    /**
     * Starts the background refresh thread before anything else, so it runs while the next screen
     * opens. It then selects the user returned by findLoggedInUser and reads managementType from
     * the manager after that selection.
     */
    public final CustomListAdapter.ListItem legacyInstallOption = new CustomListAdapter.ListItem(
            new Runnable()
            {
                public void run()
                {
                    new LegacyInstallStartThread().start();
                    AnalyticsLogger.logButtonClick("menu_install_other");

                    final ActivityAdvanced c = ActivityAdvanced.this;

                    AccountManager manager = AccountManager.instance;
                    manager.selectUser(manager.findLoggedInUser());
                    String managementType = manager.managementType;

                    // A null type and any value other than "i" fall through to
                    // NetworkAgnosticActivity. For "i", rewindAllowed is set false and
                    // voiceAllowed true on the shared AccountManager before
                    // ActivityInstallerManagerMenu2 starts.
                    if (managementType != null && managementType.equals("i")) {
                        manager.rewindAllowed = Boolean.FALSE;
                        manager.voiceAllowed = Boolean.TRUE;
                        c.startActivity(new Intent(c, ActivityInstallerManagerMenu2.class));
                    } else {
                        c.startActivity(new Intent(c, NetworkAgnosticActivity.class));
                    }
                }
            },
            "Legacy Install");

    /**
     * The label is resolved through PelvilorApplication.appContext when the field initialises,
     * which happens at construction, before onCreate. That context must therefore already be set.
     */
    public final CustomListAdapter.ListItem nonCloudInstallOption = new CustomListAdapter.ListItem(
            new Runnable()
            {
                public void run()
                {
                    final ActivityAdvanced c = ActivityAdvanced.this;
                    c.startActivity(new Intent(c, ActivityNonCloudAdapterInstall.class));

                }
            },
            PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.non_cloud_adapter_install));

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        AnalyticsLogger.logButtonClick("menu_back_b");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The orientation lock runs before super.onCreate. The early return comes after
        // super.onCreate, so the base activity is still created when redirected and only this
        // screen's layout and list setup are skipped.
        boolean redirected = lockPortraitOrientation();

        super.onCreate(savedInstanceState);
        if (redirected) return;

        // Display the layout
        setContentView(R.layout.activity_sub_menu);
        AnalyticsLogger.logPageView("advanced_v");

        // Header bar
        HeaderBar headerBar = new HeaderBar((RelativeLayout)findViewById(R.id.header), this);
        headerBar.setCenterTextVisibility(View.VISIBLE);
        headerBar.setCenterText(getString(R.string.advanced));

        optionList = findViewById(R.id.optionList);

        // Create list
        ArrayList<CustomListAdapter.ListItem> items = new ArrayList<CustomListAdapter.ListItem>();
        items.add(legacyInstallOption);
        items.add(nonCloudInstallOption);
        CustomListAdapter adapter = new CustomListAdapter(this, items);
        optionList.setAdapter(adapter);

        RelativeLayout background = (RelativeLayout)findViewById(R.id.background);
        background.setBackgroundColor(getResources().getColor(R.color.pelvilor_grey_background));

        // Display dividers
        int color = getResources().getColor(R.color.pelvilor_dark_grey);
        optionList.setDivider(new ColorDrawable(color));
        // Gives a divider one pixel high between rows.
        optionList.setDividerHeight(1);
        // Separate separator views are used as header and footer
        RelativeLayout separator = new RelativeLayout(new ContextThemeWrapper(BaseActivity.currentActivity, R.style.Line));
        optionList.addHeaderView(separator);
        optionList.addFooterView(new RelativeLayout(new ContextThemeWrapper(BaseActivity.currentActivity, R.style.Line)));
        optionList.setVerticalScrollBarEnabled(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (optionList != null) {
            // getCount includes the header and footer, but getChildAt only returns views that are
            // currently laid out. Indexes past them give null, which the check below skips.
            for (int i = 0; i < optionList.getCount(); i++) {
                View view = optionList.getChildAt(i);
                if (view != null) {
                    view.setBackgroundColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_grey_background));
                }
            }
        }
    }
}
