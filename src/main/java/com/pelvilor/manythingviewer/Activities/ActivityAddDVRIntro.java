/*
 * Shows the opening screen of recorder setup: a title, four styled text blocks (the third lists
 * fixed recorder model numbers) and a tinted continue button that opens ActivityAddDVR.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.header.HeaderBar;
import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.BaseActivity;

public class ActivityAddDVRIntro extends BaseActivity {

    public HeaderBar headerBar;
    public TextView introText1, introText2, introText3, introText4;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dvr_intro);

        RelativeLayout headerLayout = findViewById(R.id.header);
        headerBar = new HeaderBar(headerLayout, this);
        headerBar.setCenterTextVisibility(View.VISIBLE);
        headerBar.centerText.setText(PelvilorUtils.getTranslatedString(this, R.string.install_dvr));

        introText1 = (TextView) findViewById(R.id.dvrIntroText1);
        introText2 = (TextView) findViewById(R.id.dvrIntroText2);
        introText3 = (TextView) findViewById(R.id.dvrIntroText3);
        introText4 = (TextView) findViewById(R.id.dvrIntroText4);

        introText1.setTypeface(PelvilorUtils.getTypefaceByIndex(1));
        introText2.setTypeface(PelvilorUtils.getTypefaceByIndex(1));
        // The two lower blocks use the same typeface as the others but in bold; the last one is
        // also set smaller, at 16 instead of 18.
        introText3.setTypeface(PelvilorUtils.getTypefaceByIndex(1), Typeface.BOLD);
        introText4.setTypeface(PelvilorUtils.getTypefaceByIndex(1), Typeface.BOLD);

        introText1.setTextSize(18f);
        introText2.setTextSize(18f);
        introText3.setTextSize(18f);
        introText4.setTextSize(16f);

        // The model list is a fixed string with one model per line, and it is not translated.
        introText3.setText("DS-7204HUHI-K1\nDS-7204HUHI-K2\nDS-7204HUHI-K1/P\nDS-7716NI-I4/16P");

        // Apply theme
        RelativeLayout addDVRIntroContinueButton = (RelativeLayout) findViewById(R.id.addDVRIntroContinueButton);
        PelvilorUtils.applyThemeTint(addDVRIntroContinueButton, 0);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * ActivityAddDVRIntro is not finished, so pressing back on the form returns to this screen.
     */
    public void addDVRContinueButtonPressed(View v) {
        startActivity(new Intent(ActivityAddDVRIntro.this, ActivityAddDVR.class));
    }


}
