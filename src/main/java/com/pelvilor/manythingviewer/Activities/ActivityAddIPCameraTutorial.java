/*
 * Pages through a five-step tutorial in a ViewPager, with a TabLayout linked to the pager so its
 * dots follow the current page. The back key moves one page left and only leaves the screen from
 * the first page. The underlined skip text reads a saved SITE_SURVEY_SSID preference and chooses
 * the next screen from it. With no saved SSID it opens the site survey and closes the tutorial;
 * otherwise it opens IP camera discovery with LAUNCH_FLAG set.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelvilor.manythingviewer.R;

import app.core2.AccountManager;
import app.core2.TutorialStep1Fragment;
import app.core2.TutorialStep2Fragment;
import app.core2.TutorialStep3Fragment;
import app.core2.TutorialStepFiveFragment;
import app.core2.TutorialStepFourFragment;
import app.header.HeaderBar;
import app.pelvilor.util.PelvilorUtils;

/**
 * Shows the tutorial for adding an IP camera.
 */
public class ActivityAddIPCameraTutorial extends FragmentActivity {

    /**
     * Builds each page's fragment when the pager asks for it, with one fragment class per step.
     */
    public final class TutorialPagerAdapter extends FragmentPagerAdapter {

        public TutorialPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final int getCount() {
            // Must match the number of pages that getItem() returns.
            return 5;
        }

        @Override
        public final Fragment getItem(int index) {
            // Index 4, and any index outside 0 to 3, falls through to the fifth step.
            if (index == 0) {
                return new TutorialStep1Fragment();
            } else if (index == 1) {
                return new TutorialStep2Fragment();
            } else if (index == 2) {
                return new TutorialStep3Fragment();
            } else if (index == 3) {
                return new TutorialStepFourFragment();
            } else {
                return new TutorialStepFiveFragment();
            }
        }
    }

    public HeaderBar headerBar;
    public ViewPager pager;
    public TextView skipText;

    /**
     * One listener instance is created with the activity and attached to the skip text in
     * onCreate.
     */
    public final SkipClickListener skipClickListener = new SkipClickListener();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ip_camera_tutorial);

        final Typeface typeface = PelvilorUtils.getTypefaceByIndex(1);

        RelativeLayout headerLayout = findViewById(R.id.header);
        headerBar = new HeaderBar(headerLayout, this);
        headerBar.setCenterTextVisibility(View.VISIBLE);
        headerBar.centerText.setText(PelvilorUtils.getTranslatedString(this, R.string.tutorial));

        pager = (ViewPager) findViewById(R.id.pager);
        TutorialPagerAdapter adapter = new TutorialPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);
        tabLayout.setupWithViewPager(pager);

        skipText = (TextView) findViewById(R.id.skipTextView);
        skipText.setTypeface(typeface);
        // ORs in the underline flag so the paint flags already set on the text are kept.
        skipText.setPaintFlags(skipText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        skipText.setOnClickListener(skipClickListener);
    }

    @Override
    public final void onBackPressed() {
        // On the first page back leaves the screen; on any other page it moves one page left, for
        // example from page 3 to page 2.
        if (pager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    final class SkipClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A missing SITE_SURVEY_SSID preference comes back as null, which sends the user to
            // the site survey first.
            String ssid = AccountManager.instance.prefs.getString("SITE_SURVEY_SSID", null);
            if (ssid == null) {
                startActivity(new Intent(ActivityAddIPCameraTutorial.this, ActivitySiteSurvey.class));
                // Only this path finishes the tutorial; after the discovery path, back returns to
                // the tutorial.
                finish();
            } else {
                startActivity(new Intent(ActivityAddIPCameraTutorial.this, ActivityIPCameraDiscovery.class).putExtra("LAUNCH_FLAG", true));
            }
        }
    }

}
