/*
 * Shows a static information screen: a header bar with a translated title, four text blocks in one
 * typeface and an underlined "more info" link in another. Tapping the link opens
 * ActivityWebScreens with type 10. Nothing else on the screen reacts to input.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.header.HeaderBar;
import app.pelvilor.util.PelvilorUtils;

public class ActivityWorkForPelvilor extends ActivityPelvilorActivity {
    public TextView weAreLookingForPeople;
    public TextView weSupplyEquipment;
    public TextView youFindCustomers;
    public TextView youGenerateRecurring;
    public TextView moreInfo;
    public HeaderBar header;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // When lockPortraitOrientation returns true, onCreate stops after super.onCreate, so the
        // header and views are never set up and the fields stay null.
        boolean locked = lockPortraitOrientation();
        super.onCreate(savedInstanceState);
        if (locked) {
            return;
        }
        this.setContentView(R.layout.activity_work_for_pelvilor);
        // Typeface index 2 is used only for the link, and index 1 for the four text blocks.
        Typeface typefaceLight = PelvilorUtils.getTypefaceByIndex(2);
        Typeface typefaceMedium = PelvilorUtils.getTypefaceByIndex(1);

        RelativeLayout headerLayout = findViewById(R.id.header);
        header = new HeaderBar(headerLayout, this);
        header.setCenterTextVisibility(View.VISIBLE);
        header.centerText.setText(PelvilorUtils.getTranslatedString(this, R.string.work_for_pelvilor));

        weAreLookingForPeople = findViewById(R.id.we_are_looking_for_people);
        weSupplyEquipment = findViewById(R.id.we_supply_equipment);
        youFindCustomers = findViewById(R.id.you_find_customers);
        youGenerateRecurring = findViewById(R.id.you_generate_recurring);
        moreInfo = findViewById(R.id.more_info);
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the paint flags already set and adds the underline.
        moreInfo.setPaintFlags(moreInfo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        weAreLookingForPeople.setTypeface(typefaceMedium);
        weSupplyEquipment.setTypeface(typefaceMedium);
        youFindCustomers.setTypeface(typefaceMedium);
        youGenerateRecurring.setTypeface(typefaceMedium);
        moreInfo.setTypeface(typefaceLight);

        moreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                startActivity(new Intent(ActivityWorkForPelvilor.this, ActivityWebScreens.class).putExtra("type", 10));
            }
        });

    }

}
