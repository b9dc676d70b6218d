/*
 * Lists the seven weekdays through a DayAdapter, with one day's schedule entries expanded, under
 * an apply-to-other-days header; row clicks go to a DaySelectorItemClickListener and the apply
 * button to a ClickHandler.
 */
package com.pelvilor.manythingviewer.Activities.Scheduling;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.evvinor.fragments.ClickHandler;

import app.header.HeaderBar;

import app.pelvilor.util.PelvilorUtils;

import app.scheduling.DaySelectorItemClickListener;

import app.schedule.model.ScheduleEvent;

import com.pelvilor.manythingviewer.Activities.ActivityPelvilorActivity;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.List;

public class DaySelectorActivity extends ActivityPelvilorActivity
{
    public static final int DEFAULT_INT = 0;

    public ListView listView;

    public final ClickHandler applyClickListener = new ClickHandler(6, this);
    public final DaySelectorItemClickListener itemClickListener = new DaySelectorItemClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_selector);
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.header);
        HeaderBar headerBar = new HeaderBar(layout, this);
        TextView applyText = (TextView)findViewById(R.id.apply);
        applyText.setTypeface(PelvilorUtils.getTypefaceByIndex(0));
        EditText headerTitle = headerBar.centerText;
        headerTitle.setVisibility(View.VISIBLE);
        headerTitle.setText(this.getString(R.string.apply_to_other_days));
        listView = (ListView)findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);
        Bundle bundle;
        List<ScheduleEvent> scheduleList;
        // Entries come from a nested Bundle under bundle, key bundleList; if the extras, the
        // nested bundle or the list is missing, an empty list is used, so the expanded row shows
        // no times or actions.
        if ((getIntent().getExtras() != null) && (bundle = getIntent().getExtras().getBundle("bundle")) != null && bundle.getSerializable("bundleList") != null)
        {
            scheduleList = (List<ScheduleEvent>)bundle.getSerializable("bundleList");
        }
        else
        {
            scheduleList = new ArrayList<ScheduleEvent>();
        }

        // day is the DayAdapter position to expand and defaults to 0, the Monday row; the adapter
        // receives this same list object.
        int intExtra = getIntent().getIntExtra("day", 0);
        listView.setAdapter(new DayAdapter(intExtra, scheduleList));
        findViewById(R.id.applyButton).setOnClickListener(applyClickListener);

        RelativeLayout apply_all_button = (RelativeLayout)findViewById(R.id.applyButton);
        PelvilorUtils.applyThemeTint(apply_all_button, 0);
    }
}
