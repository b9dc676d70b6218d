/*
 * Shows the account submenu as a list with two entries. "My plan" sets
 * ActivitySiteSurvey.fromTools and opens ActivityAccount. "Additional users" opens
 * ActivityWebScreens with type 49, or shows an error dialog when no password is stored. onCreate
 * binds the items through CustomListAdapter and adds themed border rows at the top and bottom, and
 * onResume repaints the row views that exist with the grey background.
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

import app.header.HeaderBar;
import app.pelvilor.util.PelvilorUtils;
import app.clip.CustomListAdapter;
import app.clip.CustomListAdapter.ListItem;
import app.ui.handlers.BaseActivity;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;

public class ActivityAccountMenu extends BaseActivity {

    public ListView optionList = null;

    /**
     * The labels are translated through the application context when the activity object is built,
     * before onCreate runs.
     */
    public final ListItem myPlanItem = new ListItem(new Runnable() {
        public void run() {
            ActivitySiteSurvey.fromTools = true;
            startActivity(new Intent(ActivityAccountMenu.this, ActivityAccount.class));
        }
    }, PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.my_plan));

    public final ListItem additionalUsersItem = new ListItem(new Runnable() {
        public void run() {
            String pwd = AccountManager.instance.password;
            // A null or empty stored password leads to the error dialog asking the user to log in
            // on the website instead of opening the web screen.
            if (pwd == null || pwd.isEmpty()) {
                showErrorDialog(10, getString(R.string.not_available_in_app), getString(R.string.please_login_website_feature));
            } else {
                int WEBSCREEN_TYPE_ADDITIONAL_USERS = 49;
                startActivity(new Intent(ActivityAccountMenu.this, ActivityWebScreens.class).putExtra("type", WEBSCREEN_TYPE_ADDITIONAL_USERS));
            }
        }
    }, PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.additional_users));

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // The click is logged after super.onBackPressed has started closing the activity.
        AnalyticsLogger.logButtonClick("menu_back_b");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        boolean abortCreate = lockPortraitOrientation();
        super.onCreate(savedInstanceState);
        if (abortCreate) {
            return;
        }
        setContentView(R.layout.activity_sub_menu);

        HeaderBar header = new HeaderBar((RelativeLayout) findViewById(R.id.header), this);
        header.setCenterTextVisibility(View.VISIBLE);
        header.setCenterText(getString(R.string.account));
        optionList = (ListView) findViewById(R.id.optionList);

        // The order of the add calls sets the display order: plan first, additional users second.
        ArrayList<ListItem> arrayList = new ArrayList<ListItem>();
        arrayList.add(myPlanItem);
        arrayList.add(additionalUsersItem);

        CustomListAdapter adapter = new CustomListAdapter(this, arrayList);
        optionList.setAdapter(adapter);
        ((RelativeLayout) findViewById(R.id.background)).setBackgroundColor(getResources().getColor(R.color.pelvilor_grey_background));
        optionList.setDivider(new ColorDrawable(getResources().getColor(R.color.pelvilor_dark_grey)));
        optionList.setDividerHeight(1);

        // A themed line view is added as header and another as footer to draw the top and bottom
        // list borders.
        RelativeLayout localRelativeLayout = new RelativeLayout(new ContextThemeWrapper(BaseActivity.currentActivity, R.style.Line));
        optionList.addHeaderView(localRelativeLayout);
        RelativeLayout footerRelativeLayout = new RelativeLayout(new ContextThemeWrapper(BaseActivity.currentActivity, R.style.Line));
        optionList.addFooterView(footerRelativeLayout);
        optionList.setVerticalScrollBarEnabled(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (optionList != null) {
            // getCount includes the header and footer rows, but getChildAt only covers views
            // currently laid out, so the null check skips positions that have no view.
            for (int i = 0; i < optionList.getCount(); i++) {
                if (optionList.getChildAt(i) != null) {
                    optionList.getChildAt(i).setBackgroundColor(
                            PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_grey_background));
                }
            }
        }
    }
}
