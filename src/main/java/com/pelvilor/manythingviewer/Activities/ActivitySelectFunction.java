/*
 * Builds the main function menu: onCreate applies account colours, fills a ListView with ListItem
 * entries whose callbacks open the account, tools, web-page and advanced screens, and wires a
 * camera button that first checks ActivityCamera.requiredPermissions. The camera path either sends
 * a runtime request, whose answer comes back to onRequestPermissionsResult under request code 0,
 * or goes straight to ActivityCamera. Logos come from AccountManager.instance fields: a remote
 * installer logo loaded through Universal Image Loader, and a bundled partner drawable looked up
 * by name. onResume resets row backgrounds, logs out when notifyEnabled is set, and starts a
 * RefreshThread to reload users.
 */
package com.pelvilor.manythingviewer.Activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

import app.clip.CustomListAdapter;
import app.clip.CustomListAdapter.ListItem;
import config.AppConfig;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import androidx.core.app.ActivityCompat;
import app.ui.handlers.AppSettingsOpener;
import app.ui.handlers.BaseActivity;
import app.pelvilor.util.PelvilorUtils;

/**
 * The ListItem fields are built with the instance, before onCreate runs, so their labels are
 * translated through the application context rather than through this activity.
 */
public class ActivitySelectFunction extends ActivityPelvilorActivity {

    /**
     * Assigned in onCreate; it stays null when onCreate returns early, which is why onResume
     * checks it.
     */
    public ListView optionList;

    // translations resolved for entries that are not shown in the menu
    {
        PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.my_plan);
        PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.support_and_tutorials);
        PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.account_and_support);
    }

    /**
     * Opens ActivityAccountMenu without logging a click, unlike most other entries.
     */
    public final ListItem accountOption = new ListItem(() -> {
            Intent intent = new Intent(ActivitySelectFunction.this, ActivityAccountMenu.class);
            startActivity(intent);
        }, PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.account));

    // translations resolved for entries that are not shown in the menu
    {
        PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.accessories);
        PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.ifttt);
        PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.tell_a_friend);
        PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.add_hikvision_cameras);
        PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.install_cloud_adapter);
        new StringBuilder().append(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.install))
                .append(" / ")
                .append(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.na_uninstall));
        PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.purchase_cloud_adapter);
        PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.work_for_pelvilor);
    }

    public final ListItem toolsOption = new ListItem(() -> {
        AnalyticsLogger.logButtonClick("menu_tools");
        // The logged-in user is made the selected user before ActivityTools starts.
        AccountManager accountManager = AccountManager.instance;
        accountManager.selectUser(accountManager.findLoggedInUser());
        BaseActivity activity = ActivitySelectFunction.this;
        activity.startActivity(new Intent(activity, ActivityTools.class));
    }, PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.tools));

    public final ListItem advancedOption = new ListItem(() -> {
                    AnalyticsLogger.logButtonClick("menu_advanced");
                    AccountManager accountManager = AccountManager.instance;
                    // As with tools, the logged-in user is selected before ActivityAdvanced opens.
                    accountManager.selectUser(accountManager.findLoggedInUser());
                    BaseActivity activity = ActivitySelectFunction.this;
                    activity.startActivity(new Intent(activity, ActivityAdvanced.class));
                }, PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.advanced));

    // translations resolved for entries that are not shown in the menu
    {
        PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.manage_cameras);
        PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.install_dvr);
        PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.installer_intro);
    }

    /**
     * The generic page type -1 makes ActivityWebScreens load the "url" extra under the "title"
     * extra; "webViewType" 1 is the terms page's back handling.
     */
    public final ListItem termsOption = new ListItem(() -> {
                    AnalyticsLogger.logButtonClick("menu_terms_b");
                    startActivity(new Intent(ActivitySelectFunction.this, ActivityWebScreens.class).putExtra("type", -1).putExtra("title", getString(R.string.terms)).
                            putExtra("url", AppConfig.getInstance().getTermsUrl()).putExtra("webViewType", 1));
    }, PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.terms));

    /**
     * Privacy uses type -1 and webViewType 18; the title and URL travel as extras.
     */
    public final ListItem privacyOption = new ListItem(() -> {
                    AnalyticsLogger.logButtonClick("menu_privacy_policy_b");
                    startActivity(new Intent(ActivitySelectFunction.this, ActivityWebScreens.class).putExtra("type", -1).putExtra("title",
                            getString(R.string.privacy_policy)).putExtra("url", AppConfig.getInstance().getPrivacyPolicyUrl()).putExtra
                            ("webViewType", 18));
                }, PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.privacy_policy));

    // translation resolved for an entry that is not shown in the menu
    {
        PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.whats_new);
    }

    /**
     * Opens ActivityWebScreens with page type 50 and no title or URL extras; the label joins the
     * install and uninstall strings with " / ".
     */
    public final ListItem updateOption = new ListItem(() ->
            ActivitySelectFunction.this.startActivity(new Intent(ActivitySelectFunction.this, ActivityWebScreens.class).putExtra("type", 50)),
            PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.install) + " / "
                    + PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.na_uninstall)
    );

    /**
     * Takes a View so it can serve as a layout click handler; skipNextBackground is set before
     * leaving for the user list.
     */
    public void launchDeviceList(View view) {
        AnalyticsLogger.logButtonClick("menu_viewer_b");
        BaseActivity.skipNextBackground = true;
        startActivity(new Intent(this, ActivitySelectUser.class));
    }

    /**
     * Clears the session through PelvilorUtils.logout and opens the welcome screen; this activity
     * is not finished here.
     */
    public void logOut(View view) {
        AnalyticsLogger.logButtonClick("menu_log_out_b");
        PelvilorUtils.logout(getApplicationContext());
        startActivity(new Intent(this, ActivityWelcomeScreen.class));
    }

    /**
     * super.onBackPressed is not called, so back only logs the click and the menu stays open.
     */
    @Override
    public final void onBackPressed() {
        AnalyticsLogger.logButtonClick("menu_back_b");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // A demo session is logged out on arrival, before colours, orientation and layout are
        // set up.
        if (PelvilorUtils.isDemoSession()) {
        logOut(null);
    }
        AccountManager accountManager = AccountManager.instance;
        // Colours are applied to the base context before super.onCreate runs.
        accountManager.applyColours(getBaseContext());
        // When lockPortraitOrientation returns true, onCreate stops right after super.onCreate,
        // leaving no layout, list or listeners; onResume copes with this because optionList stays
        // null.
        boolean UIOrientation = lockPortraitOrientation();
        super.onCreate(savedInstanceState);
        if (UIOrientation) { return; }
        setContentView(R.layout.activity_select_function);
        BaseActivity.requestCounter = 1;
        AnalyticsLogger.logPageView("menu_v");

        optionList = findViewById(R.id.optionList);

        // Typeface index 1 is shared by the logout, viewer, version and camera labels.
        Typeface viewfinderTypeface = PelvilorUtils.getTypefaceByIndex(1);
        TextView logout = (TextView) findViewById(R.id.logout);
        TextView viewerButtonText = (TextView) findViewById(R.id.viewerButtonText);
        ImageView kids     = (ImageView) findViewById(R.id.kids);
        ImageView poweredByPelvilor = (ImageView) findViewById(R.id.poweredByPelvilor);
        ImageView pelviLor = (ImageView) findViewById(R.id.logo);
        TextView versionText = (TextView) findViewById(R.id.versionText);

        logout           .setTypeface(viewfinderTypeface);
        viewerButtonText .setTypeface(viewfinderTypeface);

        versionText.setTypeface(viewfinderTypeface);

        versionText.setTextColor(Color.parseColor("#999999"));
        versionText.setText("12.5.5 a(996)");

        // The kids view may be absent in some layouts. Both orientation branches currently set the
        // same visibility, and poweredByPelvilor is used here without its own null check.
        if (kids != null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                kids.setVisibility(View.INVISIBLE);
                poweredByPelvilor.setVisibility(View.VISIBLE);
            } else {
                kids.setVisibility(View.INVISIBLE);
                poweredByPelvilor.setVisibility(View.VISIBLE);
            }
        }
        // Row order is fixed: with showExtraMenuOptions on, update and tools come first, giving
        // six rows; otherwise there are four: account, terms, privacy, advanced.
        ArrayList<ListItem> options = new ArrayList<>();

        if (AppConfig.showExtraMenuOptions) {
            options.add(updateOption);
            options.add(toolsOption);
        }
        options.add(accountOption);
        options.add(termsOption);
        options.add(privacyOption);
        options.add(advancedOption);

        CustomListAdapter listAdapter = new CustomListAdapter(this, options);
        optionList.setAdapter(listAdapter);

        TextView cameraButtonText = (TextView) findViewById(R.id.cameraButtonText);
        cameraButtonText.setTypeface(viewfinderTypeface);
        // The camera button opens ActivityCamera only when every required permission is already
        // held.
        findViewById(R.id.redButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PelvilorUtils.hasPermissions(ActivitySelectFunction.this, ActivityCamera.requiredPermissions)) {
                    // On API 23 and up the permissions are requested at runtime with request code
                    // 0, which onRequestPermissionsResult matches; below that a dialog with an
                    // AppSettingsOpener is shown instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int requestCode = 0;
                        ActivityCompat.requestPermissions(ActivitySelectFunction.this, ActivityCamera.requiredPermissions, requestCode);
                    } else {
                        AppSettingsOpener appSettingsOpener = new AppSettingsOpener(ActivitySelectFunction.this);
                        showDialog(PelvilorUtils.getTranslatedString(ActivitySelectFunction.this, R.string.activity_select_permissions_required_title),
                                PelvilorUtils.getTranslatedString(ActivitySelectFunction.this, R.string.activity_select_permissions_required_text),
                                15, appSettingsOpener);
                    }
                } else {
                    AnalyticsLogger.logButtonClick("menu_camera_b");
                    BaseActivity.skipNextBackground = true;
                    // This start matches the one in onRequestPermissionsResult, with type 1 and
                    // skipNextBackground set.
                    startActivity(new Intent(ActivitySelectFunction.this, ActivityCamera.class).putExtra("type", 1));
                }
            }
        });

        RelativeLayout background = (RelativeLayout) findViewById(R.id.background);
        background.setBackgroundColor(getResources().getColor(R.color.pelvilor_grey_background));
        // With camera mode off the button is made INVISIBLE rather than GONE, so it still keeps
        // its place in the layout.
        if (!AppConfig.cameraModeEnabled) {
            RelativeLayout redButton = (RelativeLayout) findViewById(R.id.redButton);
            redButton.setVisibility(View.INVISIBLE);
        }

        final ImageView miniThing = (ImageView) findViewById(R.id.miniThing);
        miniThing.setVisibility(View.GONE);

        ImageView installerLogo = (ImageView) findViewById(R.id.installerLogo);
        installerLogo.setVisibility(View.VISIBLE);

        boolean setCustomLogo = false;
        // set the custom logo here
        if (accountManager.installerLogo != null && !accountManager.installerLogo.isEmpty() &&
                !accountManager.installerLogo.equals("null")) {
            // The logo is loaded only when installerLogo is a non-empty string other than the
            // literal "null"; the value is passed to the image loader as the image URI.
            ImageLoader imageLoader = ImageLoaderHelper.getImageLoader();
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            // There is no delay and caching is on in memory and on disk, so the logo is not
            // downloaded again on each visit.
            optionsBuilder.delayBeforeLoading(0);
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.cacheOnDisk(true);
            imageLoader.displayImage(accountManager.installerLogo, installerLogo, optionsBuilder.build());
            setCustomLogo = true;
        }

        if (setCustomLogo) {
            DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();
            float dpHeight = metrics.heightPixels / metrics.density;
            String strDpHeight = String.valueOf(dpHeight);
            String height = String.valueOf(metrics.heightPixels);
            String density = String.valueOf(metrics.density);

            // Example: heightPixels 1920 at density 3 gives dpHeight 640, so pixelsHeight is 640 /
            // 5 * 3 = 384 and the logo becomes 768 by 384 pixels, a fifth of the screen height and
            // twice as wide.
            float pixelsHeight = (dpHeight / 5) * metrics.density;

            installerLogo.getLayoutParams().width = (int) (2 * pixelsHeight);
            installerLogo.getLayoutParams().height = (int) (pixelsHeight);
            installerLogo.requestLayout();
        }

        RelativeLayout continueButton = findViewById(R.id.continueButton);
        RelativeLayout.LayoutParams continueButtonParams = (RelativeLayout.LayoutParams)continueButton.getLayoutParams();
        // The continue button is anchored below the installer logo, so its position follows the
        // logo's height whether or not it was resized.
        continueButtonParams.addRule(RelativeLayout.BELOW, installerLogo.getId());
        continueButton.setLayoutParams(continueButtonParams);

        // Rows are separated by a one-pixel dark grey divider.
        ColorDrawable colourDivider = new ColorDrawable(getResources().getColor(R.color.pelvilor_dark_grey));

        optionList.setDivider(colourDivider);
        optionList.setDividerHeight(1);

        // One line view is added as header and another as footer, so the list gets a dividing line at
        // the top and bottom.
        RelativeLayout linespaceHeader = new RelativeLayout(new ContextThemeWrapper(BaseActivity.currentActivity,
                R.style.Line));

        RelativeLayout linespaceFooter = new RelativeLayout(new ContextThemeWrapper(BaseActivity.currentActivity,
                R.style.Line));

        // The header takes position 0 in the ListView, so adapter rows start at position 1 and
        // getCount includes both line views.
        optionList.addHeaderView(linespaceHeader);
        optionList.addFooterView(linespaceFooter);

        optionList.setVerticalScrollBarEnabled(false);

        // distributorId is joined into the name as is, so a null id becomes "id_null_powered".
        String vendorName = accountManager.distributorId;
        boolean partner = false;

        int logoResource = 0;
        // Example: distributorId "abc" looks up R.drawable.id_abc_powered; a result above 0 counts
        // as found and marks the account as a partner.
        String logoIdent = "id_" + vendorName + "_powered";
        logoResource = PelvilorUtils.getStaticIntField(R.drawable.class, logoIdent);
        if (logoResource > 0) {
            partner = true;
        }

        // The installer id is tried the same way only when the distributor lookup gives 0 or less.
        if (logoResource <= 0) {
            String installerIdent = "id_" + accountManager.installerId + "_powered";
            logoResource = PelvilorUtils.getStaticIntField(R.drawable.class, installerIdent);
            if (logoResource > 0) {
                partner = true;
            }
        }

        // A partner shows its drawable in poweredByPelvilor; otherwise the view is hidden,
        // overriding the VISIBLE set in the kids branch above.
        if (partner) {
            if (poweredByPelvilor != null) {
                poweredByPelvilor.setVisibility(View.VISIBLE);
                poweredByPelvilor.setImageDrawable(getBaseContext().getResources().getDrawable(logoResource));
            }
        } else {
            if (poweredByPelvilor != null) {
                poweredByPelvilor.setVisibility(View.INVISIBLE);
            }
        }

        PelvilorUtils.applyThemeTint((RelativeLayout) findViewById(R.id.continueButton), Color.TRANSPARENT);
        PelvilorUtils.applyThemeTint((RelativeLayout) findViewById(R.id.redButton), Color.parseColor("#e02d17"));
        PelvilorUtils.applyThemeTint((RelativeLayout) findViewById(R.id.logoutButton), Color.parseColor("#424244"));
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0, sent from the camera button, is handled; when the first two results
        // are granted the camera opens as it does in the button's granted path.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
            ) {
                AnalyticsLogger.logButtonClick("menu_camera_b");
                BaseActivity.skipNextBackground = true;
                startActivity(new Intent(ActivitySelectFunction.this, ActivityCamera.class).putExtra("type", 1));
            } else {
                // If the system will no longer show a rationale for either permission, the
                // settings dialog is shown; otherwise the denial passes silently and the next tap
                // asks again.
                if (!shouldShowRequestPermissionRationale(ActivityCamera.requiredPermissions[0]) || !shouldShowRequestPermissionRationale(ActivityCamera.requiredPermissions[1])) {
                    AppSettingsOpener appSettingsOpener = new AppSettingsOpener(this);
                    showDialog(PelvilorUtils.getTranslatedString(this, R.string.activity_select_permissions_required_title),
                            PelvilorUtils.getTranslatedString(this, R.string.activity_select_permissions_required_text),
                            15, appSettingsOpener);
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (optionList != null) {
            // getChildAt covers only the rows currently laid out, so indexes past the visible
            // children return null and are skipped; every visible row, header and footer included,
            // goes back to the grey background.
            for (int vi = 0; vi < optionList.getCount(); vi++) {
                if (optionList.getChildAt(vi) != null) {
                    optionList.getChildAt(vi).setBackgroundColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_grey_background));
                }
            }
        }

        // While notifyEnabled is set, every resume logs the user out and opens the welcome screen.
        if (AccountManager.instance.notifyEnabled) {
            PelvilorUtils.logout(getApplicationContext());
            startActivity(new Intent(this, ActivityWelcomeScreen.class));
        }

        // A new RefreshThread reloads users on each resume; nothing waits for it or stops it.
        RefreshThread refreshThread = new RefreshThread();
        refreshThread.start();
    }

}
