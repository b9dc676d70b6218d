/*
 * Shows the account plan screen: the camera and recording summary, username, licences, installer
 * contact details and logo, and an optional "changing on" date line. onCreate fills each view from
 * AccountManager.instance, creates changingOnText and then calls updatePlanInfo. updatePlanInfo
 * builds the plan summary and, for a pending paypal level change or a boost expiry, hands a date
 * string to showChangeDate. showChangeDate formats that date with an ordinal day and adds the line
 * to grayHeader once. formatRecordingLength turns the plan's maximum age into translated
 * live-streaming, hours or days text.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Classes.license.LicenseChecker;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.header.HeaderBar;
import app.pelvilor.util.PelvilorUtils;
import app.core2.AccountManager;
import app.core2.AccountPlan;
import app.core2.ImageLoaderHelper;

public class ActivityAccount extends ActivityPelvilorActivity {
    /**
     * Set by updatePlanInfo from the plan's maxDevices.
     */
    public static int cameraCount;
    public LinearLayout grayHeader;
    public ImageView installerLogo;
    public TextView planText = null;
    public TextView accountNameText = null;
    public TextView licencesText = null;
    public TextView cloudText = null;
    public TextView camerasText = null;
    public TextView installerNameText = null;
    public TextView installerTelephoneText = null;
    public TextView installerProviderText = null;
    public TextView installerEmailText = null;
    public TextView changingOnText = null;
    public TextView cloudOptionsText = null;
    /**
     * monthFormat and yearFormat are created in updatePlanInfo, which must therefore run before
     * showChangeDate uses them.
     */
    public SimpleDateFormat monthFormat = null;
    public SimpleDateFormat yearFormat = null;
    /**
     * Stops changingOnText from being added to grayHeader a second time; Android's addView throws
     * for a view that already has a parent.
     */
    public boolean changingOnShown = false;
    public String paymentMethod = null;
    public Typeface headingTypeface = null;
    public Typeface bodyTypeface = null;
    public Typeface buttonTypeface = null;

    /**
     * Indexed directly by day of month (1 to 31), with index 0 unused. Days 1, 21 and 31 get "st",
     * days 2 and 22 get "nd", days 3 and 23 get "rd", and days 11 to 13 get "th".
     */
    public static final String[] ordinalSuffixes = new String[] { "th", "st",
            "nd", "rd", "th", "th", "th", "th", "th", "th", "th", "th", "th",
            "th", "th", "th", "th", "th", "th", "th", "th", "st", "nd", "rd",
            "th", "th", "th", "th", "th", "th", "th", "st" };

    /**
     * maxAge is in milliseconds and is cut down to whole hours, then whole days, with truncation.
     * Example: 259200000 ms is 72 h, which is 3 days, so the non-plan form returns value_days with
     * %d set to 3. Four hours or less shows live streaming, and under 48 h shows hours.
     * forPlanText picks the cloud-recording strings that use a %llu placeholder.
     */
    public static String formatRecordingLength(boolean forPlanText)
    {
        AccountManager account = AccountManager.instance;
        AccountPlan accountLimits = account.accountLimits;
        long recordingHours = (accountLimits.maxAge / 1000L / 60L / 60L);
        long recordingDays = (recordingHours / 24L);
        if (forPlanText)
        {
          if (recordingHours <= 4L)
            return PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.live_streaming);
          if (recordingHours < 48L)
            return PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.value_hours_recording).replace("%llu", Long.toString(recordingHours));
          // Non-trial plans show days. Trial plans whose planMaxAge is under one whole day
          // (86400000 ms) show generic cloud-recording text; otherwise they still show days worked
          // out from maxAge.
          if (!accountLimits.boostType.equals("trial"))
            return PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.value_days_cloud_recording).replace("%llu", Long.toString(recordingDays));
          if (account.accountLimits.planMaxAge / 86400000L <= 0L)
            return PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.cloud_recording);
          return PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.value_days_cloud_recording).replace("%llu", Long.toString(recordingDays));
        }
        if (recordingHours <= 4L)
          return PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.live_streaming);
        if (recordingHours < 48L)
          return PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.value_hours).replace("%d", Long.toString(recordingHours));
        return PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.value_days).replace("%d", Long.toString(recordingDays));
    }

    public void openResetPasswordScreen(View view) {
        startActivity(new Intent(this, ActivityResetPassword.class));
    }

    /**
     * Parses the date string with the given format and shows it as month name, ordinal day and
     * year, so day 22 shows as "22nd". A ParseException leaves date null and the view unchanged.
     */
    public final void showChangeDate(String longNumber, SimpleDateFormat simpleDateFormat) {
        Date date = null;
        try {
            if (longNumber != null || !longNumber.isEmpty() || !longNumber.equals("null")) {
                date = simpleDateFormat.parse(longNumber);
            }
        } catch (ParseException e) {
            e.getMessage();
        }
        if (date != null) {
            // The day is pulled out with a "d" pattern, giving 1 to 31, which is used directly as
            // the suffix index.
            int day = Integer.parseInt(new SimpleDateFormat("d").format(date));
            String nth = String.valueOf(day) + ordinalSuffixes[day];
            String monthName = monthFormat.format(date);
            String date2 = monthName + " " + nth + " " + yearFormat.format(date);
            String chanText = PelvilorUtils.getTranslatedString(this, R.string.changing_on);
            // The text is replaced on every call, while the view is attached only the first time.
            changingOnText.setText(chanText + " " + date2);
            if (!changingOnShown) {
                changingOnShown = true;
                grayHeader.addView(changingOnText);
            }
        }
    }

    /**
     * Builds "<cameras>, <recording length>". A maxDevices of 1 uses the singular string with ",
     * %s" removed, and 0 uses the unlimited text. Any other count fills in %1$ld and drops ",
     * %2$s"; for example, 4 cameras gives the value_cameras_value text with 4 in it.
     */
    public final void updatePlanInfo() {
        cameraCount = AccountManager.instance.accountLimits.maxDevices;
        planText.setText(new StringBuilder().append(
                cameraCount == 1 ? PelvilorUtils
                        .getTranslatedString(PelvilorApplication.appContext,
                                R.string._1_camera_value).replace(", %s", "") : cameraCount == 0 ?
                                        PelvilorUtils.getTranslatedString(
                                                this,
                                                R.string.unlimited_cameras) : PelvilorUtils.getTranslatedString(
                                                        PelvilorApplication
                                                                .appContext,
                                                        R.string.value_cameras_value)
                                                        .replace(
                                                                "%1$ld",
                                                                Integer.toString(
                                                                        cameraCount))
                                                        .replace(", %2$s", ""))
                .append(", ")
                .append(formatRecordingLength(true)).toString());
        // Any exception in the styling and date lookup is swallowed here, so the plan text set
        // above stays even if this part fails.
        try{
            changingOnText.setTypeface(headingTypeface);
            changingOnText.setLayoutParams(planText.getLayoutParams());
            changingOnText.setTextColor(Color.WHITE);
            double zoomLevel = AccountManager.instance.zoomLevel;
            // A zoomLevel above 6.0 picks the larger text size and top padding.
            if (zoomLevel > 6.0D) {
                changingOnText.setTextSize(23.0F);
                changingOnText.setPadding(0, 27, 0, 0);
            } else {
                changingOnText.setTextSize(17.0F);
                changingOnText.setPadding(0, 18, 0, 0);
            }
            // The parser and the day, month and year formatters all use the default time zone, so
            // parsing and display agree on the calendar day.
            TimeZone timeZone = TimeZone.getDefault();
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MMMM dd yyyy");
            simpleDateFormat1.setTimeZone(timeZone);
            SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("d");
            simpleDateFormat3.setTimeZone(timeZone);
            monthFormat = new SimpleDateFormat("MMMM");
            monthFormat.setTimeZone(timeZone);
            yearFormat = new SimpleDateFormat("yyyy");
            yearFormat.setTimeZone(timeZone);
            AccountManager accountManager = AccountManager.instance;
            AccountPlan accountPlan = accountManager.accountLimits;
            this.paymentMethod = accountPlan.provider;
            long boostExpires = accountPlan.boostExpires;
            if ((accountPlan.provider.isEmpty())
                    && (this.paymentMethod.equals(null))
                    && (this.paymentMethod == null)) {
                return;
            }
            // For paypal, a date is shown only when nextAccountLevel differs from accountLevel.
            // changeDate is split at "T", and the date part is parsed as yyyy-MM-dd.
            if (accountPlan.provider.equals("paypal")) {
                if (accountPlan.accountLevel != accountPlan
                        .nextAccountLevel) {
                    String parts[] = accountPlan.changeDate.split("T");
                    showChangeDate(parts[0], simpleDateFormat1);
                }
            } else if (boostExpires != 0L) {
                Date date = new Date(boostExpires);
                SimpleDateFormat simpleDateFormat5 = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss z");
                simpleDateFormat5.setTimeZone(TimeZone.getDefault());
                String formatted = simpleDateFormat1.format(date);
                showChangeDate(formatted, simpleDateFormat1);
                return;
            }
        }catch(Exception e){
            e.toString();
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // lockPortraitOrientation runs before super.onCreate. When it returns true, creation stops
        // right after super.onCreate, with no layout set.
        boolean abortCreate = lockPortraitOrientation();
        super.onCreate(savedInstanceState);
        if (abortCreate) {
            return;
        }
        setContentView(R.layout.activity_account);

        // Typeface indexes 2, 1 and 0 become the button, body and heading faces.
        buttonTypeface = PelvilorUtils.getTypefaceByIndex(2);
        bodyTypeface = PelvilorUtils.getTypefaceByIndex(1);
        headingTypeface = PelvilorUtils.getTypefaceByIndex(0);

        HeaderBar header = new HeaderBar((RelativeLayout) findViewById(R.id.header), this);
        header.setCenterTextVisibility(View.VISIBLE);
        header.centerText.setText(R.string.my_plan);

        grayHeader = (LinearLayout) findViewById(R.id.grayHeader);
        LinearLayout grayHeaderContainer = (LinearLayout) findViewById(R.id.grayHeaderContainer);

        planText = (TextView) findViewById(R.id.textPlan);
        planText.setTypeface(headingTypeface);

        accountNameText = (TextView) findViewById(R.id.accountName);
        accountNameText.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.username_) + " "
                + String.valueOf(AccountManager.instance.email));
        accountNameText.setTypeface(bodyTypeface);

        licencesText = (TextView) findViewById(R.id.accountLicences);
        licencesText.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.licences) + "\n"
                + LicenseChecker.describeLicense(AccountManager.instance.licenseInfo));
        licencesText.setTypeface(bodyTypeface);

        cloudText = (TextView) findViewById(R.id.cloudText);
        cloudText.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.cloud_)
                + " " + formatRecordingLength(false));
        cloudText.setTypeface(bodyTypeface);

        camerasText = (TextView) findViewById(R.id.camerasText);
        camerasText.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.cameras_)
                + " " + Integer.toString(AccountManager.instance.accountLimits.maxDevices));
        camerasText.setTypeface(bodyTypeface);

        // The gray header starts hidden. The two lines after it overwrite the texts set just
        // above: cloudText then shows the camera count and camerasText shows the recording length.
        grayHeader.setVisibility(View.GONE);
        cloudText.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.cloud_cameras_)
                + " " + Integer.toString(AccountManager.instance.accountLimits.maxDevices));
        camerasText.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.cloud_length_)
                + " " + formatRecordingLength(false));

        RelativeLayout resetButton = (RelativeLayout) findViewById(R.id.resetPasswordButton);
        PelvilorUtils.applyThemeTint(resetButton, 0);
        TextView buttonText = (TextView) findViewById(R.id.resetPasswordText);
        buttonText.setTypeface(buttonTypeface);

        cloudOptionsText = (TextView) findViewById(R.id.cloudRecordingOptionsText);
        cloudOptionsText.setText(R.string.change_plan_contact_installer);
        cloudOptionsText.setTypeface(bodyTypeface);

        installerProviderText = (TextView) findViewById(R.id.installerProvider);
        installerProviderText.setText(R.string.provider);
        installerProviderText.setTypeface(bodyTypeface);

        installerLogo = (ImageView) findViewById(R.id.installerLogo);
        ImageLoader imageLoader = ImageLoaderHelper.getImageLoader();
        String logoUrl = AccountManager.instance.installerLogo;
        // The installer logo loads with no delay and is cached both in memory and on disk.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.delayBeforeLoading(0);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        imageLoader.displayImage(logoUrl, installerLogo, optionsBuilder.build());

        String installerName = AccountManager.instance.installerName;
        // For each installer field, null hides the view with INVISIBLE, which keeps its layout
        // space. A non-null value that is empty or "null" falls back through valueOrDefault.
        if (installerName != null) {
            installerNameText = (TextView) findViewById(R.id.installerName);
            // The name falls back to an empty string, while email and telephone fall back to a
            // "data not available" text.
            installerNameText.setText(valueOrDefault(installerName, ""));
            installerNameText.setTypeface(bodyTypeface);
        } else {
            findViewById(R.id.installerName).setVisibility(View.INVISIBLE);
        }

        String installerEmail = AccountManager.instance.installerEmail;
        if (installerEmail != null) {
            installerEmailText = (TextView) findViewById(R.id.installerEmail);
            installerEmailText.setText(getString(R.string.e_) + " "
                    + valueOrDefault(installerEmail, getString(R.string.activity_account_data_not_available)));
            installerEmailText.setTypeface(bodyTypeface);
        } else {
            findViewById(R.id.installerEmail).setVisibility(View.INVISIBLE);
        }

        String installerTel = AccountManager.instance.installerPhone;
        if (installerTel != null) {
            installerTelephoneText = (TextView) findViewById(R.id.installerTelephone);
            installerTelephoneText.setText(getString(R.string.t_) + " "
                    + valueOrDefault(installerTel, getString(R.string.activity_account_data_not_available)));
            installerTelephoneText.setTypeface(bodyTypeface);
        } else {
            findViewById(R.id.installerTelephone).setVisibility(View.INVISIBLE);
        }

        // Must be created before updatePlanInfo, which styles this view and may add it to
        // grayHeader.
        changingOnText = new TextView(this);
        // Exceptions from updatePlanInfo are caught, so onCreate still completes.
        try {
            updatePlanInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Returns value if not null/empty/"null", otherwise defaultValue */
    public static String valueOrDefault(String value, String defaultValue) {
        // The literal text "null" counts as missing, the same as null or empty.
        if (value == null || value.isEmpty() || value.equals("null")) {
            return defaultValue;
        }
        return value;
    }

    @Override
    public final synchronized void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
