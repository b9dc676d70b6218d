/*
 * Shows the sharing terms screen, with a header bar, a title and the translated terms text, each
 * given its own font.
 */
package com.pelvilor.manythingviewer.Activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.header.HeaderBar;
import app.ui.handlers.BaseActivity;
import app.pelvilor.util.PelvilorUtils;

public class ActivitySharingTerms extends BaseActivity {


    // Views
    public TextView titleText;
    public TextView termsText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The result is taken before super.onCreate, and when it is true onCreate returns right
        // after the superclass call, so no layout or views are set up.
        boolean shouldExit = lockPortraitOrientation();
        super.onCreate(savedInstanceState);

        if (shouldExit) { return; }

        setContentView(R.layout.activity_sharing_terms);

        // Set custom title and font
        Typeface typefaceSemiBold = PelvilorUtils.getTypefaceByIndex(1);
        Typeface typefaceRegular  = PelvilorUtils.getTypefaceByIndex(0);

        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header);
        HeaderBar header = new HeaderBar(headerLayout, this);

        header.setCenterTextVisibility(View.VISIBLE);

        titleText = (TextView) findViewById(R.id.textTermsTitle);
        termsText = (TextView) findViewById(R.id.textTerms);
        // Only the body is filled with the translated terms string; the title keeps the text the
        // layout gives it.
        termsText.setText(PelvilorUtils.getTranslatedString(this, R.string.terms));

        termsText.setTypeface(typefaceRegular);
        titleText.setTypeface(typefaceSemiBold);
    }
}
