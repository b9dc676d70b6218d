/*
 * Runs a five-page swipeable tutorial for installers, with a dot indicator and an underlined skip
 * link. The pager adapter builds each page on demand and keeps pages two and three in fields, so
 * the page change listener can pause their videos whenever the user moves to any page. The skip
 * link records that the tutorial was seen and opens the function selection screen. Two click
 * handlers start the video player on tutorial streams, but only when a network connection is
 * active.
 */
package com.pelvilor.manythingviewer.Activities.InstallerScreens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.pelvilor.manythingviewer.Activities.ActivitySelectFunction;
import com.pelvilor.manythingviewer.Activities.ActivityVideoPlayer;
import com.pelvilor.manythingviewer.R;

import app.core2.AccountManager;
import app.header.HeaderBar;
import app.mediaplayer.ui.TutorialPage2Fragment;
import app.mediaplayer.ui.TutorialPage5Fragment;
import app.mediaplayer.ui.InstallerStepFragment;
import app.mediaplayer.ui.TutorialPage1Fragment;
import app.mediaplayer.ui.TutorialPage3Fragment;
import app.mediaplayer.ui.TutorialPage4Fragment;

import java.util.ArrayList;

public class InstallerTutorialActivity extends FragmentActivity {

    /**
     * Kept in a field so the same listener instance is the one registered with the pager in
     * onCreate.
     */
    public final PageChangeListener pageChangeListener = new PageChangeListener();

    public final SkipClickListener skipClickListener = new SkipClickListener();

    /**
     * Set by the adapter when it builds position 1, the second page. It stays null until then, and
     * the listener skips it while it is null.
     */
    public InstallerStepFragment firstStepFragment;

    public InstallerStepFragment secondStepFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActionBar returns null when the theme has no action bar, so the up arrow is enabled
        // only when one exists.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.activity_installer_tutorial);

        RelativeLayout headerLayout = findViewById(R.id.header);

        HeaderBar header = new HeaderBar(headerLayout, this);
        // The header's back holder can be null, and the check avoids a NullPointerException.
        // INVISIBLE hides the button but keeps its space in the layout.
        if (header.backButtonHolder != null) {
            header.backButtonHolder.setVisibility(View.INVISIBLE);
        }

        header.setCenterTextVisibility(View.VISIBLE);
        header.setCenterText("Installer Intro");

        ViewPager viewPager = findViewById(R.id.installerTutorialViewPager);
        // Uses the support fragment manager because FragmentPagerAdapter adds its pages as
        // androidx fragments.
        viewPager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));
        // Register the page change listener on the pager's listener list
        viewPager.addOnPageChangeListener(pageChangeListener);

        TabLayout tabLayout = findViewById(R.id.tabLayoutDots);
        // Builds one tab per adapter page, so the dots always match getCount, which is five.
        tabLayout.setupWithViewPager(viewPager);

        TextView skipTextView = findViewById(R.id.skipTextView);
        // ORs in the underline flag so that paint flags already set on the view are kept.
        skipTextView.setPaintFlags(skipTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        skipTextView.setOnClickListener(skipClickListener);
    }

    /**
     * Public with a single View argument so it can be named as an onClick handler in layout XML.
     * With no active, connected network the tap does nothing and no message is shown.
     */
    public void playVideo1(View v) {
        ConnectivityManager cm =
                (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check must come
        // before isConnected.
        boolean isConnected = networkInfo != null && networkInfo.isConnected();
        if (isConnected) {
            // The player receives the full playlist address: the configured host followed by the
            // partner programme path ending in .m3u8.
            Intent intent = new Intent(
                    this, ActivityVideoPlayer.class)
                    .putExtra("url", config.AppConfig.tutorialVideoHost + "/tutorials/partner-programme/partner.m3u8");
            this.startActivity(intent);
        }
    }

    /**
     * Same connectivity check and launch as playVideo1, differing only in the playlist path.
     */
    public void playVideo2(View v) {
        ConnectivityManager cm =
                (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        boolean isConnected = networkInfo != null && networkInfo.isConnected();
        if (isConnected) {
            Intent intent = new Intent(
                    this, ActivityVideoPlayer.class)
                    .putExtra("url", config.AppConfig.tutorialVideoHost + "/tutorials/hikvision/hikvision.m3u8");
            this.startActivity(intent);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Runs on every selection, even a return to the video page itself, so a playing video
            // stops as soon as the user swipes. The null checks cover pages the adapter has not
            // built yet.
            if(firstStepFragment != null) {
                firstStepFragment.pauseVideo();
            }

            if(secondStepFragment != null) {
                secondStepFragment.pauseVideo();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class SkipClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Records the seen flag through the shared preferences editor before the function
            // selection screen is started.
            AccountManager.instance.prefsEditor.putBoolean("tutorialScreenViewed", true);
            Intent intent = new Intent(InstallerTutorialActivity.this, ActivitySelectFunction.class);
            startActivity(intent);
        }

    }

    public final class TutorialPagerAdapter extends FragmentPagerAdapter{

        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 4 map to pages one to five. Only positions 1 and 2 are stored,
            // because only those fragments are paused on page change.
            if(position == 0){
                return new TutorialPage1Fragment();
            } else if(position == 1){
                firstStepFragment = new TutorialPage2Fragment();
                return firstStepFragment;
            } else if(position == 2){
                secondStepFragment = new TutorialPage3Fragment();
                return secondStepFragment;
            } else if(position == 3){
                return new TutorialPage4Fragment();
            } else if(position == 4){
                return new TutorialPage5Fragment();
            } else {
                // The pager never asks for this position since getCount is 5, but it returns the
                // first page rather than null.
                return new TutorialPage1Fragment();
            }
        }

        @Override
        public int getCount() {
            return 5;
        }
    }
}
