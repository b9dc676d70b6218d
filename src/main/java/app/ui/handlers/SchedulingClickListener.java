package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import app.scheduling.FilterCategory;
import app.scheduling.ScheduleRepository;
import app.scheduling.ScheduleView;

import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.Activities.Scheduling.DaySchedulingActivity;
import com.pelvilor.manythingviewer.R;

import java.util.HashMap;

/**
 * Opens a dialog, loads the schedules of the selected device and, once they arrive, opens the
 * day scheduling screen. A load error is shown in an error dialog.
 */
public final class SchedulingClickListener implements View.OnClickListener {

    public final ActivitySettingsNew settingsActivity;
    /** Which schedules open: the day screen's category key and the server filter that loads them. */
    public final int categoryFilterKey;
    public final FilterCategory filter;

    public SchedulingClickListener(ActivitySettingsNew settingsActivity) {
        this(settingsActivity, 2, FilterCategory.CATEGORY_FILTER_TRIGGER_TYPE);
    }

    public SchedulingClickListener(ActivitySettingsNew settingsActivity, int categoryFilterKey, FilterCategory filter) {
        this.settingsActivity = settingsActivity;
        this.categoryFilterKey = categoryFilterKey;
        this.filter = filter;
    }
    @Override
    public void onClick(View v) {
        // Dialog type 3 with empty texts acts as the progress dialog while schedules load.
        settingsActivity.showErrorDialog(3, "", "");

        // The callbacks below run when syncFromServer reports; progress and refresh callbacks are
        // deliberately left empty.
        ScheduleRepository repo = new ScheduleRepository(new ScheduleView() {
            @Override
            public void showSchedules(HashMap schedules) {
                // The progress dialog is dismissed before navigating so it does not outlive this
                // screen.
                settingsActivity.dismissDialog();
                // show schedule screen
                Intent intent = new Intent(
                        settingsActivity,
                        DaySchedulingActivity.class)
                        .putExtra("categoryFilterKey", categoryFilterKey);
                settingsActivity.startActivity(intent);
            }

            @Override
            public void showError(String message) {
                final int DIALOG_ERROR = 0;
                // The error dialog replaces the progress dialog rather than dismissing it first.
                settingsActivity.showErrorDialog(DIALOG_ERROR, settingsActivity.getString(R.string.error), message);
            }

            @Override
            public void showProgress() {

            }

            @Override
            public void hideProgress() {

            }

            @Override
            public void refreshSchedules() {

            }
        }, BaseActivity.selectedDevice, filter);
        repo.syncFromServer();

    }
}
