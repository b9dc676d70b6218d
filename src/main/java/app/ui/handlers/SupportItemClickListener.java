/*
 * Opens the support destination for a tapped row by comparing the row's title with translated
 * strings, and logs a button click for each match. Most titles start the tutorial list or the web
 * screens activity, with an integer type extra selecting the page. The contact option builds an
 * email containing the account email and device details and opens it through a chooser. A title
 * that matches none of the eight strings does nothing.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import com.pelvilor.manythingviewer.Activities.ActivitySupportTutorials;
import com.pelvilor.manythingviewer.Activities.ActivityTutorialList;
import com.pelvilor.manythingviewer.Activities.ActivityWebScreens;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.pelvilor.util.PelvilorUtils;

public final class SupportItemClickListener implements AdapterView.OnItemClickListener {
    public final ActivitySupportTutorials activity;
    
    public SupportItemClickListener(ActivitySupportTutorials activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Matching uses the displayed text rather than the position, so reordering tutorialTitles
        // keeps each row's action as long as each title equals its translated string.
        final String selectedTitle = activity.tutorialTitles.get(position);
        // Every comparison fetches its translated string through the application context.
        Context appContext = PelvilorApplication.appContext;
        
        if (selectedTitle.equals(PelvilorUtils.getTranslatedString(appContext, R.string.tutorial_videos))) {
            AnalyticsLogger.logButtonClick("support_tutorial_videos_b");
            activity.startActivity(new Intent(activity, ActivityTutorialList.class));
            
        } else if (selectedTitle.equals(PelvilorUtils.getTranslatedString(appContext, R.string.cloud_recording_explained))) {
            AnalyticsLogger.logButtonClick("support_cloud_recording_b");
            // The web pages are chosen by the type extra: cloud recording is 5, direct-to-cloud
            // 43, cloud-and-recorder 44, FAQ 0, terms 1 and privacy 18.
            activity.startActivity(new Intent(activity, ActivityWebScreens.class).putExtra("type", 5));
            
        } else if (selectedTitle.equals(PelvilorUtils.getTranslatedString(appContext, R.string.direct_to_cloud_guide))) {
            AnalyticsLogger.logButtonClick("support_direct_to_cloud_b");
            activity.startActivity(new Intent(activity, ActivityWebScreens.class).putExtra("type", 43));
            
        } else if (selectedTitle.equals(PelvilorUtils.getTranslatedString(appContext, R.string.cloud_and_recorder_guide))) {
            AnalyticsLogger.logButtonClick("support_cloud_and_recorder_b");
            activity.startActivity(new Intent(activity, ActivityWebScreens.class).putExtra("type", 44));
            
        } else if (selectedTitle.equals(PelvilorUtils.getTranslatedString(appContext, R.string.faq))) {
            AnalyticsLogger.logButtonClick("support_faq_b");
            activity.startActivity(new Intent(activity, ActivityWebScreens.class).putExtra("type", 0));
            
        } else if (selectedTitle.equals(PelvilorUtils.getTranslatedString(appContext, R.string.contact_us))) {
            AnalyticsLogger.logButtonClick("support_contact_us_b");
            // The body goes on after the username line with an app label, the device model, the OS
            // release and a dashed divider line.
            String versionInfo = "Viewer Android 12.5.5" + "\n" +
                    "Sent from my " + Build.MODEL + " \n" +
                    "Android OS: " + Build.VERSION.RELEASE + "\n" +
                    "-----------------------------------------------\n";
            
            // ACTION_SENDTO with a mailto data URI limits the handlers to email apps.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setType("plain/text");
            emailIntent.setData(Uri.parse("mailto:support@vendor.example"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
            // The account email appears both in the subject and in the first line of the body.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from: " + AccountManager.instance.email);
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Username: " + AccountManager.instance.email + "\n" + versionInfo);
            
            // Wrapping the intent in a chooser lets the user pick the mail app on each send.
            activity.startActivityNoAnimation(Intent.createChooser(emailIntent, ""));
            
        } else if (selectedTitle.equals(PelvilorUtils.getTranslatedString(appContext, R.string.terms))) {
            AnalyticsLogger.logButtonClick("support_terms_b");
            activity.startActivity(new Intent(activity, ActivityWebScreens.class).putExtra("type", 1));
            
        } else if (selectedTitle.equals(PelvilorUtils.getTranslatedString(appContext, R.string.privacy_policy))) {
            AnalyticsLogger.logButtonClick("support_privacy_b");
            activity.startActivity(new Intent(activity, ActivityWebScreens.class).putExtra("type", 18));
        }
    }
}
