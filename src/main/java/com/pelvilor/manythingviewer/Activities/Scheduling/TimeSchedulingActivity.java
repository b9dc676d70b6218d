/*
 * Edits the schedule entries of one weekday, taken from the schedulePosition extra, for the
 * selected device and filter category. A ScheduleEditor presenter holds the entries by day plus
 * selectedDay, selectedEvent and editingEvent, the working copy that edits are written into.
 * showSchedules binds the day's list and reselects any entry saved across recreation.
 * onScheduleSelected sets the action and opens a time picker, onTimeChosen then updates or adds
 * the entry, onIndexSelected deletes one, and onActivityResult copies the day's entries to other
 * chosen days. Each change starts a request task on its own thread for full accounts; demo
 * accounts only get hideProgress, which shows the demo-account message.
 */
package com.pelvilor.manythingviewer.Activities.Scheduling;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import account.Account;

import app.evvinor.fragments.ClickDispatcher;

import config.AppConfig;

import app.core2.AccountManager;
import app.core2.CameraDevice;

import app.header.HeaderBar;

import app.pelvilor.util.PelvilorUtils;

import app.schedule.dialog.ActionSettingsDialog;
import app.schedule.dialog.OnIndexSelectedListener;
import app.schedule.dialog.OnScheduleSelectedListener;
import app.schedule.dialog.OnTimeChosenListener;
import app.schedule.dialog.TimePickerFragment;
import app.schedule.dialog.TriggerSettingsDialog;

import app.scheduling.EventAddCallback;
import app.scheduling.EventEditCallback;
import app.scheduling.FilterCategory;
import app.scheduling.LoggingCallback;
import app.scheduling.PositionHolder;
import app.scheduling.SaveEventsCallback;
import app.scheduling.ScheduleChangeListener;
import app.scheduling.ScheduleEditor;
import app.scheduling.ScheduleScreen;
import app.scheduling.ScheduleSortTask;
import app.scheduling.ScheduleView;
import app.scheduling.TimeScheduleAdapter;

import app.schedule.model.ScheduleEvent;

import app.scheduling.request.ApiRequest;
import app.scheduling.request.EventAddTask;
import app.scheduling.request.EventDeleteTask;
import app.scheduling.request.EventSaveTask;
import app.scheduling.request.EventUpdateTask;

import app.ui.handlers.BaseActivity;
import app.ui.handlers.MultiActionClickListener;

import com.pelvilor.manythingviewer.Activities.ActivityPelvilorActivity;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TimeSchedulingActivity extends ActivityPelvilorActivity implements ScheduleScreen, OnTimeChosenListener, ScheduleChangeListener, OnIndexSelectedListener, OnScheduleSelectedListener
{
    public static final int DEFAULT_INT = 0;

    public ListView listView;
    public ScheduleEditor presenter;
    public View footerView;
    /**
     * Set from saved state in onCreate; showSchedules uses it to reselect the entry chosen before
     * recreation. It is never cleared, so each later showSchedules call applies it again.
     */
    public ScheduleEvent restoredSchedule;
    public TimeScheduleAdapter scheduleAdapter;

    public final ClickDispatcher addItemClickListener = new ClickDispatcher(11, this);
    public final MultiActionClickListener applyToAllListener = new MultiActionClickListener(14, this);

    @Override
    public void showProgress()
    {
    }

    /**
     * In this class called only from showSchedules, after footerView and the list are set up; it
     * requires selectedDay to be a key in schedulesByDay.
     */
    public void updateFooterText()
    {
        TextView view = (TextView) footerView.findViewById(R.id.footerText);
        if (((List) presenter.schedulesByDay.get(presenter.selectedDay)).size() < 1)
        {
            view.setText(getString(R.string.add_new_schedule_entry));
        }
        else
        {
            view.setText(getString(R.string.add_new_schedule_entry));
        }
    }

    /**
     * The entry leaves the local list before any request, so it disappears for demo accounts too,
     * and ScheduleSortTask is posted to the UI thread in both cases.
     */
    @Override
    public void onIndexSelected(int index)
    {
        // The following List.remove(Object) drops the first entry equal to the adapter's item at
        // this index.
        ScheduleEvent item = (ScheduleEvent) scheduleAdapter.getItem(index);
        ((List) presenter.schedulesByDay.get(presenter.selectedDay)).remove(item);
        if (!((Account) AppConfig.getAccount()).isFullAccount())
        {
            presenter.listener.hideProgress();
        }
        else
        {
            AccountManager accountManager = AccountManager.instance;
            ApiRequest request = new ApiRequest(accountManager.uid, presenter.session.deviceId, accountManager.authToken, new LoggingCallback(presenter));
            // Deletion runs on its own thread; LoggingCallback receives the result.
            new EventDeleteTask(request, item).start();
        }

        runOnUiThread(new ScheduleSortTask(this));
    }

    @Override
    public void hideProgress()
    {
        PelvilorUtils.showDemoAccountMessage(this);
    }

    @Override
    public void showError(String errorCode)
    {
        showErrorDialog(DEFAULT_INT, getString(R.string.error), errorCode);
        // Posts ScheduleSortTask as a delete does, so the list is re-sorted after an error too.
        runOnUiThread(new ScheduleSortTask(this));
    }

    @Override
    public void onTimeChosen(int hour, int minute)
    {
        // Two digits each and zero seconds: hour 9, minute 5 gives 09:05:00.
        String time = String.format("%02d:%02d:00", Integer.valueOf(hour), Integer.valueOf(minute));
        presenter.editingEvent.setTime(time);
        // If the selected entry is still in the day's list this is an edit of it, otherwise a new
        // entry is added; hasConflict is passed false for the edit and true for the add.
        boolean contains = ((List) presenter.schedulesByDay.get(presenter.selectedDay)).contains(presenter.selectedEvent);
        CameraDevice camera = presenter.session;
        ScheduleView listener = presenter.listener;
        if (contains)
        {
            // an existing entry is being edited
            if (!presenter.hasConflict(presenter.editingEvent, false))
            {
                ScheduleEvent original = presenter.selectedEvent;
                ScheduleEvent edited = presenter.editingEvent;
                if (!((Account) AppConfig.getAccount()).isFullAccount())
                {
                    listener.hideProgress();
                }
                else
                {
                    listener.showProgress();
                    AccountManager accountManager = AccountManager.instance;
                    ApiRequest request = new ApiRequest(accountManager.uid, camera.deviceId, accountManager.authToken, new EventEditCallback(presenter, original, edited));
                    // the old entry is replaced when its action or its time changed
                    String replaceParam = original.getAction() != edited.getAction() ? "localtimeToReplace=" + original.getTime()
                            : !original.getTime().equals(edited.getTime()) ? "localtimeToReplace=" + original.getTime() : "";
                    // Example: original 08:00:00 with action 1, edited to 09:00:00 with action 1,
                    // sends localtimeToReplace=08:00:00; a change of action alone sends the same
                    // parameter with the unchanged time, and no change sends an empty string.
                    new EventUpdateTask(request, edited, replaceParam).start();
                }
            }
            else
            {
                // Both the edit and the add path report a conflicting time as event_already_exists
                // through showError, and start no request.
                listener.showError(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.event_already_exists));
            }
        }
        else if (!presenter.hasConflict(presenter.editingEvent, true))
        {
            // The add task and its callback get a clone rather than editingEvent itself.
            ScheduleEvent newEvent = presenter.editingEvent.clone();
            if (!((Account) AppConfig.getAccount()).isFullAccount())
            {
                listener.hideProgress();
            }
            else
            {
                listener.showProgress();
                AccountManager accountManager = AccountManager.instance;
                ApiRequest request = new ApiRequest(accountManager.uid, camera.deviceId, accountManager.authToken, new EventAddCallback(presenter, newEvent));
                new EventAddTask(request, newEvent).start();
            }
        }
        else
        {
            listener.showError(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.event_already_exists));
        }
    }

    /**
     * Reads selectedEvent, so one must be selected first; the dialog gets its action and type
     * under action and category.
     */
    public void showSettingsDialog()
    {
        ActionSettingsDialog settingsDialog = new ActionSettingsDialog();
        Bundle settings = new Bundle();
        settings.putInt("action", this.presenter.selectedEvent.getAction());
        settings.putString("category", presenter.selectedEvent.getType());
        settingsDialog.setArguments(settings);
        settingsDialog.show(getFragmentManager(), "settings");
    }

    /**
     * Same arguments and fragment tag as showSettingsDialog, but shows the trigger settings
     * dialog.
     */
    public void showOtherSettingsDialog()
    {
        TriggerSettingsDialog triggerSettingsDialog = new TriggerSettingsDialog();
        Bundle settings = new Bundle();
        settings.putInt("action", this.presenter.selectedEvent.getAction());
        settings.putString("category", this.presenter.selectedEvent.getType());
        triggerSettingsDialog.setArguments(settings);
        triggerSettingsDialog.show(getFragmentManager(), "settings");
    }

    /**
     * Handles only request code 1 with RESULT_OK. The data Intent must carry a non-null Set of day
     * numbers under listKey; an empty set sends nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if ((requestCode == 1) && (resultCode == RESULT_OK))
        {
            int schedulePosition = getIntent().getExtras().getInt("schedulePosition");
            // selectedDay is restored from the intent before the reload and the copy.
            presenter.selectedDay = schedulePosition;
            presenter.loadFromPreferences();

            Set<Integer> daySelections = new HashSet<Integer>();

            daySelections = (Set)data.getSerializableExtra("listKey");
            if (!daySelections.isEmpty())
            {
                // copy the current day's entries onto every selected day
                HashMap schedulesByDay = presenter.schedulesByDay;
                // Each current entry is cloned onto every selected day that is a key in
                // schedulesByDay, the selected day itself included if chosen. Example: day 0
                // holding 08:00:00 and 20:00:00 with selections {2, 4} gives four clones, two set
                // to day 2 and two to day 4.
                List<ScheduleEvent> currentEntries = new ArrayList<ScheduleEvent>((Collection<ScheduleEvent>) schedulesByDay.get(Integer.valueOf(presenter.selectedDay)));
                ArrayList<ScheduleEvent> copiedEntries = new ArrayList<ScheduleEvent>();
                for (Integer day : (Set<Integer>) schedulesByDay.keySet())
                {
                    if (daySelections.contains(day))
                    {
                        for (ScheduleEvent entry : currentEntries)
                        {
                            ScheduleEvent copy = entry.clone();
                            copy.setDay(day);
                            copiedEntries.add(copy);
                        }
                    }
                }
                boolean isFullAccount = ((Account) AppConfig.getAccount()).isFullAccount();
                ScheduleView listener = presenter.listener;
                if (!isFullAccount)
                {
                    listener.hideProgress();
                }
                else
                {
                    listener.showProgress();
                    AccountManager accountManager = AccountManager.instance;
                    FilterCategory filter = presenter.filter;
                    ApiRequest request = new ApiRequest(accountManager.uid, presenter.session.deviceId, accountManager.authToken, new SaveEventsCallback(presenter, daySelections, copiedEntries, filter));
                    // The task itself gets only the filter and the day set; the cloned entries
                    // travel in SaveEventsCallback.
                    new EventSaveTask(request, filter, daySelections).start();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_scheduling);

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer row is inflated without a parent, and its clicks go to addItemClickListener.
        View footerView = inflater.inflate(R.layout.layout_add_time_scheduling_item, null, false);
        footerView.setOnClickListener(addItemClickListener);

        TextView applyAllText = (TextView)findViewById(R.id.applyToAllText);
        applyAllText.setTypeface(PelvilorUtils.getTypefaceByIndex(0));

        RelativeLayout layout = (RelativeLayout)findViewById(R.id.header);
        HeaderBar headerBar = new HeaderBar(layout, this);
        EditText headerTitle = headerBar.centerText;
        headerTitle.setVisibility(View.VISIBLE);
        // Needs non-null extras; a missing schedulePosition gives 0 from Bundle.getInt.
        int schedulePosition = getIntent().getExtras().getInt("schedulePosition");
        headerTitle.setText(ScheduleEvent.getDayName(schedulePosition));

        findViewById(R.id.applyToAllButton).setOnClickListener(applyToAllListener);
        this.footerView = footerView;
        listView = (ListView)findViewById(R.id.listView);
        // The footer is added before any adapter is set, which older Android versions require.
        listView.addFooterView(this.footerView);

        CameraDevice camera = BaseActivity.selectedDevice;
        int filterCategoryKey = getIntent().getExtras().getInt("categoryFilterKey");
        // The category extra is an ordinal of FilterCategory; a missing key gives 0 and an
        // out-of-range one throws.
        FilterCategory filterCategory = FilterCategory.values()[filterCategoryKey];
        presenter = new ScheduleEditor(this, camera,filterCategory);
        if (savedInstanceState != null)
        {
            this.restoredSchedule = ((ScheduleEvent)savedInstanceState.getSerializable("restoreSelectedSchedule"));
        }

        RelativeLayout apply_all_button = (RelativeLayout)findViewById(R.id.applyToAllButton);
        PelvilorUtils.applyThemeTint(apply_all_button, 0);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // selectedDay is reset from the intent on every resume before reloading, so the screen
        // always returns to the day it was opened for.
        presenter.selectedDay = getIntent().getExtras().getInt("schedulePosition");
        presenter.loadFromPreferences();
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle)
    {
        super.onSaveInstanceState(outBundle);
        // Saves the entry being worked on so onCreate can hand it back after recreation.
        outBundle.putSerializable("restoreSelectedSchedule", presenter.selectedEvent);
    }


    @Override
    public void refreshSchedules()
    {
        runOnUiThread(new ScheduleSortTask(this));
    }

    @Override
    public void showSchedules(HashMap schedules)
    {
        // A new adapter is built on every call, over the list stored for selectedDay in the given
        // map.
        scheduleAdapter = new TimeScheduleAdapter((List)schedules.get(this.presenter.selectedDay), this);
        listView.setAdapter(scheduleAdapter);

        if (this.restoredSchedule != null)
        {
            // Matching is by time only: the live entry with the saved time becomes selectedEvent
            // and a clone of it editingEvent; with no match the saved object itself is selected.
            for (ScheduleEvent entry : (List<ScheduleEvent>)this.presenter.schedulesByDay.get(this.presenter.selectedDay)) {
                if (this.restoredSchedule.getTime().equals(entry.getTime()))
                {
                    this.presenter.selectedEvent = entry;
                    this.presenter.editingEvent = entry.clone();
                    updateFooterText();
                    return;
                }
            }
            this.presenter.selectedEvent = this.restoredSchedule;
            this.presenter.editingEvent = this.restoredSchedule.clone();
        }

        updateFooterText();
    }

    @Override
    public void onScheduleSelected(PositionHolder positionHolder)
    {
        // The chosen position becomes editingEvent's action; the picker is then seeded with
        // selectedEvent's time, and onTimeChosen writes the picked time into editingEvent.
        this.presenter.editingEvent.setAction(positionHolder.position);

        TimePickerFragment timePicker = new TimePickerFragment();
        Bundle schedule = new Bundle();
        schedule.putString("time", this.presenter.selectedEvent.getTime());
        timePicker.setArguments(schedule);
        timePicker.show(getFragmentManager(), "timePicker");
    }
}
