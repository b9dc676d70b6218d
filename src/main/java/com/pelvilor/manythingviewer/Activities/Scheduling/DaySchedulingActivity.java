/*
 * Shows a device's schedule for one filter category and sends it to the account's IP-camera models
 * on confirmation. onCreate titles the header from the categoryFilterKey extra and builds a
 * ScheduleRepository presenter and a SettingsSync loader for the globally selected device.
 * onResume reloads schedules from preferences, and onRestart also refetches device configuration
 * and settings. confirm() uploads the filtered schedules through a ScheduleSyncThread for full
 * accounts, with ApplyAllCallback receiving the outcome; for demo accounts it sends nothing and
 * hideProgress shows the demo-account message instead.
 */
package com.pelvilor.manythingviewer.Activities.Scheduling;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import config.AppConfig;

import account.Account;

import app.core2.AccountManager;
import app.core2.CameraDevice;
import app.core2.SettingsSync;

import app.header.HeaderBar;

import app.pelvilor.util.PelvilorUtils;

import app.scheduling.ApplyAllCallback;
import app.scheduling.CameraConfigFetcher;
import app.scheduling.DayItemClickListener;
import app.scheduling.DeviceConfigThread;
import app.scheduling.FilterCategory;
import app.scheduling.ScheduleRepository;
import app.scheduling.ScheduleView;

import app.scheduling.request.ApiRequest;
import app.scheduling.request.ScheduleSyncThread;

import app.schedule.dialog.YesNoDialog;

import app.ui.handlers.BaseActivity;
import app.ui.handlers.MultiActionClickListener;

import app.ui.shadow.ShadowCallback;

import com.pelvilor.manythingviewer.Activities.ActivityPelvilorActivity;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DaySchedulingActivity extends ActivityPelvilorActivity implements ScheduleView, YesNoDialog.OnConfirmListener
{
    public static final int DEFAULT_INT = 0;
    public final String tag = "DaySchedulingActivity";

    public ScheduleRepository presenter;
    public ListView listView;
    public SettingsSync scheduleLoader;

    public final MultiActionClickListener applyToAllListener =
            new MultiActionClickListener(11, this);

    public final DayItemClickListener itemClickListener =
            new DayItemClickListener(this);

    @Override
    public void showProgress()
    {
    }

    /**
     * confirm() calls presenter.listener.hideProgress() for demo accounts; here it shows the
     * demo-account message rather than hiding anything.
     */
    @Override
    public void hideProgress()
    {
        PelvilorUtils.showDemoAccountMessage(this);
    }

    @Override
    public void showError(String errorCode)
    {
        showErrorDialog(DEFAULT_INT, getString(R.string.error), errorCode);
    }

    /**
     * True only when extras exist and hold the key; onCreate uses it for the title but reads the
     * same key again later without this check.
     */
    public boolean hasCategoryFilter() {
        return getIntent().getExtras() != null && getIntent().getExtras().containsKey("categoryFilterKey");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduling);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.header);
        HeaderBar headerBar = new HeaderBar(layout, this);
        TextView applyAllText = (TextView)findViewById(R.id.applyToAllText);
        applyAllText.setTypeface(PelvilorUtils.getTypefaceByIndex(0));
        EditText headerTitle = headerBar.centerText;
        headerTitle.setVisibility(View.VISIBLE);

        String title = getString(R.string.alert_schedule);

        if (hasCategoryFilter()) {
            int index;
            index = getIntent().getExtras().getInt("categoryFilterKey");
            // The extra is an ordinal of FilterCategory, so an index outside values() throws; a
            // category other than these four keeps the alert-schedule title.
            if (FilterCategory.values()[index] == FilterCategory.CATEGORY_FILTER_CAMERA) {
                title = getString(R.string.camera_schedule);
            } else if (FilterCategory.values()[index] == FilterCategory.CATEGORY_FILTER_ALERTS) {
                title = getString(R.string.alert_schedule);
            } else if (FilterCategory.values()[index] == FilterCategory.CATEGORY_FILTER_TRIGGER_TYPE){
                title = getString(R.string.trigger_schedule);
            } else if (FilterCategory.values()[index] == FilterCategory.CATEGORY_FILTER_ALARM){
                title = getString(R.string.alarm_schedule);
            }
        }

        headerTitle.setText(title);


        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);

        CameraDevice camera = BaseActivity.selectedDevice;
        // Needs non-null extras; when the key is absent Bundle.getInt returns 0, so the first
        // FilterCategory is used.
        int categoryFilterKey = getIntent().getExtras().getInt("categoryFilterKey");
        FilterCategory filterCategory = FilterCategory.values()[categoryFilterKey];
        presenter = new ScheduleRepository(this, camera, filterCategory);

        findViewById(R.id.applyToAllButton).setOnClickListener(applyToAllListener);

        CameraDevice camera1 = BaseActivity.selectedDevice;
        this.scheduleLoader = new SettingsSync(camera1, this, null);

        RelativeLayout apply_all_button = (RelativeLayout)findViewById(R.id.applyToAllButton);
        PelvilorUtils.applyThemeTint(apply_all_button, 0);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onRestart()
    {
        super.onRestart();

        // onRestart runs only when the activity returns after being stopped, not on first launch;
        // the two config fetches run on their own threads, then fetchSettings is called here.
        new DeviceConfigThread(BaseActivity.selectedDevice).start();
        new Thread(new CameraConfigFetcher(this)).start();
        this.scheduleLoader.fetchSettings(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs after onCreate and on each return to the foreground, so the schedule is reloaded
        // every time the screen is shown.
        presenter.loadFromPreferences();
    }

    @Override
    public void confirm()
    {
        ApiRequest request;
        ArrayList<Boolean> daySelections = new ArrayList<Boolean>();
        for (int i = 0; i < 7; i++)
        {
            daySelections.add(true);
        }

        ArrayList schedules = presenter.getFilteredSchedules();
        FilterCategory filter = presenter.filter;
        boolean isDemoAccount = !((Account)AppConfig.getAccount()).isFullAccount();
        if (isDemoAccount)
        {
            presenter.listener.hideProgress();
        }
        else
        {
            presenter.listener.showProgress();

            AccountManager accountManager = AccountManager.instance;
            String accountId = accountManager.uid;
            String deviceId = presenter.session.deviceId;
            String accessToken = accountManager.authToken;
            request = new ApiRequest(accountId, deviceId, accessToken, new ApplyAllCallback(presenter));

            ArrayList<String> cameraIds = new ArrayList<String>();
            // Only cameras whose model is an IP camera are targeted; with none, cameraIds is empty
            // but the thread still starts.
            for (CameraDevice cam : accountManager.cameras)
            {
                if (cam.isIpCamModel())
                {
                    cameraIds.add(cam.deviceId);
                }
            }

            // The upload runs off the UI thread; its outcome goes to ApplyAllCallback, which holds
            // the presenter.
            new ScheduleSyncThread(request, schedules, deviceId, cameraIds, filter).start();
        }
    }


    @Override
    public void refreshSchedules()
    {
        // Reuses the error-dialog helper with a success title to report that the schedule was
        // applied to all.
        showErrorDialog(DEFAULT_INT, getString(R.string.success),
                getString(R.string.schedule_applied_to_all));
    }

    @Override
    public void showSchedules(HashMap schedules)
    {
        final HashMap finalSchedules = schedules;
        // runOnUiThread runs the callback at once on the UI thread and posts it otherwise, so this
        // may be called from worker threads.
        runOnUiThread(new ShadowCallback(8, this, finalSchedules));
    }
}
