/*
 * Receives the alerts-schedule results from ScheduleRepository for AlertScheduleClickListener and
 * acts on the settings activity. An error opens an error dialog; a successful load dismisses the
 * activity's dialog and opens DaySchedulingActivity with categoryFilterKey 1, without passing the
 * schedules map on.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;

import com.pelvilor.manythingviewer.Activities.Scheduling.DaySchedulingActivity;
import com.pelvilor.manythingviewer.R;

import java.util.HashMap;

import app.scheduling.ScheduleView;

public final class AlertScheduleCallback implements ScheduleView {

    public final AlertScheduleClickListener clickListener;

    public AlertScheduleCallback(AlertScheduleClickListener clickListener){
        this.clickListener = clickListener;
    }

    /**
     * Progress and refresh callbacks do nothing; the dialog comes from the click listener and
     * showSchedules dismisses it.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String errorMessage) {
        this.clickListener.settingsActivity.showErrorDialog(0, this.clickListener.settingsActivity.getString(R.string.error), errorMessage);

    }

    @Override
    public void showSchedules(HashMap schedules) {
        this.clickListener.settingsActivity.dismissDialog();
        this.clickListener.settingsActivity.startActivity(new Intent(this.clickListener.settingsActivity, DaySchedulingActivity.class).putExtra("categoryFilterKey", 1));
    }

    @Override
    public void refreshSchedules() {

    }
}
