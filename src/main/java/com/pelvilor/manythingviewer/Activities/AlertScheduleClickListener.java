/*
 * Handles taps on the alert schedule row: shows the activity's dialog kind 3 with empty text, then
 * calls syncFromServer for the device's alerts-category schedules, and AlertScheduleCallback
 * reports the outcome.
 */
package com.pelvilor.manythingviewer.Activities;

import android.view.View;

import app.scheduling.FilterCategory;
import app.scheduling.ScheduleRepository;
import app.ui.handlers.BaseActivity;

public final class AlertScheduleClickListener implements View.OnClickListener {

    public final ActivitySettingsNew settingsActivity;

    public AlertScheduleClickListener(ActivitySettingsNew activity){
        settingsActivity = activity;
    }
    @Override
    public void onClick(View view) {
        settingsActivity.showErrorDialog(3, "", "");
        ScheduleRepository scheduleRepository = new ScheduleRepository(new AlertScheduleCallback(this), BaseActivity.selectedDevice, FilterCategory.CATEGORY_FILTER_ALERTS);
        scheduleRepository.syncFromServer();
    }
}
