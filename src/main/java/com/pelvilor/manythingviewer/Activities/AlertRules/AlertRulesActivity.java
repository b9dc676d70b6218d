/*
 * Hosts one of two alert screens, chosen by the "RootScreen" intent extra: 0 shows a rule-list
 * fragment filled from the "RuleList" parcelable extra, and 1 shows a trigger fragment. Both
 * fragments receive the statically selected device. The header title is first set to the rule-list
 * string, then overwritten in each branch. The NavigationListener callback opens the cover-flow
 * stream activity and finishes this one.
 */
package com.pelvilor.manythingviewer.Activities.AlertRules;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import navigation.NavigationListener;

import app.header.HeaderBar;

import app.pelvilor.util.PelvilorUtils;

import app.rules.AlertRulesFragment;

import alerttrigger.AlertTriggerFragment;

import app.ui.handlers.BaseActivity;

import com.pelvilor.manythingviewer.R;
import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import java.util.ArrayList;


public class AlertRulesActivity extends BaseActivity implements NavigationListener {

    public int rootScreen = 0;
    public HeaderBar header;

    @Override
    public final void onNavigate() {
        startActivity(new Intent(this, ActivityCoverFlowStream.class));
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_rules);

        // Defaults to 0, so an intent without the extra shows the rule list. Any value other than
        // 0 or 1 leaves only the header, with no fragment.
        rootScreen = getIntent().getIntExtra("RootScreen", 0);
        header = new HeaderBar((RelativeLayout)findViewById(R.id.header),this);
        header.setCenterTextVisibility(RelativeLayout.VISIBLE);
        header.centerText.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.alert_rules));


        if (0 == rootScreen) {
            // Rule list screen
            header.centerText.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.alert_rules));
            AlertRulesFragment alertRulesFragment = new AlertRulesFragment();
            ArrayList ruleList = getIntent().getParcelableArrayListExtra("RuleList");
            // The fragment's own list is cleared and refilled rather than replaced. The "RuleList"
            // extra must be present, because addAll rejects a null collection.
            ArrayList rules = alertRulesFragment.ruleList;
            rules.clear();
            rules.addAll(ruleList);
            // Read once at creation, so a later change to the shared selection does not reach this
            // fragment.
            alertRulesFragment.device = BaseActivity.selectedDevice;
            replaceFragment(alertRulesFragment);
        } else if (rootScreen == 1) {
            // Trigger screen
            header.centerText.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.alert_trigger));
            AlertTriggerFragment alertTriggerFragment = new AlertTriggerFragment();
            alertTriggerFragment.device = BaseActivity.selectedDevice;
            replaceFragment(alertTriggerFragment);
        }
    }
}
