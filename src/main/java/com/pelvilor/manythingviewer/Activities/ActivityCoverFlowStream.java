/*
 * Runs the detail screen for the shared selectedDevice. The top area shows a live view or stills,
 * and below it is an event list that can be narrowed to a calendar day and time range or to
 * detected labels. PTZ and talkback panels can cover that list. A LiveStreamThread polls the
 * device about once a second and, from its status code and stillMode, updates the status text and
 * starts or stops the live session, while LoadEventsTask fetches alerts off the main thread. The
 * chosen day (cachedDate), its shifted time (selectedTime) and the start and end hours and minutes
 * together form the time range sent with the label request. onCreate builds views and listeners
 * once, onResume creates settingsManager before the visibility checks that read it and restarts
 * the thread, and onPause stops both the thread and the session.
 */
package com.pelvilor.manythingviewer.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvilor.manythingviewer.R;
import com.pelvilor.manythingviewer.Activities.InstallerManager.RecyclerTouchListener;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import account.Account;
import app.backend.HostedBackend;
import app.backend.LocalBackend;
import app.clip.RecyclerAdapter;
import app.core2.LoadMoreScrollListener;
import config.AppConfig;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.CameraDevice;
import app.core2.CameraRecord;
import app.core2.SettingsSync;
import app.core2.SettingsSync;
import app.core2.ImageLoaderHelper;
import app.core2.PerformanceTimer;
import app.header.HeaderBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.live.WavRecorder;
import app.live.MetadataQueue;
import app.live.SoundPlayer;
import app.live.TalkbackSession;
import app.media.FullHdSupport;
import app.media.HdSupport;
import app.core.ConverterUtils;
import app.player.ErrorReporter;
import app.player.PlayerBackend;
import app.ptz.ContinuousModeListener;
import app.ptz.PtzController;
import app.ptz.PtzControls;
import app.ptz.PtzSession;
import app.schedule.dialog.OnTimeChosenListener;
import app.schedule.dialog.TimePickerFragment;
import app.tasks.DialogUpdateTask;
import app.ui.handlers.BaseActivity;
import app.ui.handlers.ButtonClickHandler;
import app.ui.handlers.UiUpdateTask;
import app.ui.handlers.ClickDispatcher;
import app.ui.handlers.ConsumeTouchListener;
import app.ui.handlers.CoverFlowClickListener;
import app.ui.handlers.CoverFlowResultCallback;
import app.ui.handlers.CoverFlowTaskRunner;
import app.ui.handlers.CoverFlowUiUpdater;
import app.ui.handlers.LabelFilterClickListener;
import app.ui.handlers.MultiActionClickListener;
import app.ui.handlers.NotLiveStateUpdater;
import app.device.tasks.SwitchCallback;
import app.ui.handlers.SettingsClickListener;
import app.ui.handlers.StillImageLoader;
import app.ui.handlers.StreamLoadTask;
import app.ui.handlers.StreamRefreshListener;
import app.ui.handlers.StreamRefreshTask;
import app.ui.handlers.TalkbackRecordingListener;
import app.ui.handlers.TalkbackTouchListener;
import app.updates.DateTextTask;
import app.pelvilor.util.PelvilorUtils;
import gestures.ZoomTouchListener;
import britetor.BritetorAdapter;
import app.api.BaseRequest;
import britetor.BritetorItem;
import britetor.BritetorUtils;

public class ActivityCoverFlowStream extends ActivityPelvilorActivity implements OnTimeChosenListener {
    /**
     * Inflated by showCalendarPopup the first time it runs and reused after that. While it is
     * still null, the next popup is the first one, and that is when the calendar widget gets its
     * decorators, listeners and date range.
     */
    public View calendarPopupView;
    /**
     * Also inflated on first use. The four start and end time views below stay null until then,
     * which is why callers test startTimeButton before touching any of them.
     */
    public View timeSelectionView;
    public PopupWindow calendarPopup;
    public PopupWindow timePopup;
    public ArrayList<CameraRecord> events;
    public RecyclerAdapter eventAdapter;
    public CalendarDay cachedDate;
    public TextView startTimeText;
    public TextView endTimeText;
    public Button startTimeButton;
    public Button endTimeButton;
    /**
     * Tells onTimeChosen which time the picker edits. showTimeStartPickerDialog sets 1 and
     * showTimeEndPickerDialog sets 2, and onTimeChosen treats any value other than 1 as the end
     * time.
     */
    public int timePickerTarget = 0;
    public MaterialCalendarView calendarView;
    /**
     * Only index 0 is read, when onRequestPermissionsResult asks whether the rationale can still
     * be shown.
     */
    public final String[] micPermissions = new String[]{Manifest.permission.RECORD_AUDIO};

    /**
     * The chosen day shifted by the phone and camera time zone offsets in refreshDateData. Null
     * means no day is chosen: getStartTimeMillis then returns 0, and hidePtzView and
     * hideTalkbackView leave the calendar controls hidden.
     */
    public Date selectedTime = null;
    /**
     * The time-of-day window inside the chosen day, 00:00 to 23:59 by default.
     * cancelCalendarSelection restores these same defaults, and getStartTimeMillis and
     * getEndTimeMillis turn them into milliseconds.
     */
    public int startHour = 0;
    public int startMinute = 0;
    public int endHour = 23;
    public int endMinute = 59;

    public PlayerBackend streamSession;
    /**
     * The polling thread. onResume and onOnline clear running on the old instance and interrupt it
     * before starting a new one.
     */
    public LiveStreamThread liveThread;
    public volatile boolean isLoading = false;
    public volatile boolean isRefreshing = false;
    public boolean refreshEnabled = true;
    public Timer refreshTimer;

    public TextView eventButton;
    public ImageView calendarIcon;
    public ImageView britetorIcon;
    public ImageView ptzIcon;
    public ImageView micIcon;
    public RelativeLayout talkBackLayout;
    public Switch repeatSwitch;
    public ImageView settingsCog;
    public RelativeLayout micButton;
    public TextView pressButtonText;
    public ProgressBar talkProgressBar;
    public TextView talkHereText;
    public ImageView micButtonImage;
    public TextView emptyClipsText;
    public RelativeLayout background;
    public RelativeLayout mainLayout;
    public RelativeLayout secondaryLayout;
    public LinearLayout bottomLayout;
    public HeaderBar headerBar;
    public SettingsSync settingsManager;
    public TextView calendarDateText;
    public ImageView thumbnailView;
    public TextView hintTextView;
    public ProgressBar loadingBar;
    public TextView statusText;
    public ImageView plugIcon;
    public ImageView batteryIcon;
    public TextView batteryPercentText;
    public TextView titleText;
    public TextView hintText;
    public RecyclerView eventsRecycler;
    public LinearLayoutManager layoutManager;
    public ListView labelList;
    public ArrayList<BritetorItem> labelItems;
    public LinearLayout labelTextContainer;
    public HashSet<BritetorItem> selectedItems;
    public ImageView labelCancelButton;
    public BritetorAdapter labelAdapter;
    public RelativeLayout britetorContainer;
    public RelativeLayout ptzContainer;
    public PtzController ptzController;
    public SwipeRefreshLayout swipeContainer;
    public ImageView prevDateButton;
    public ImageView nextDateButton;
    public ImageView cancelButton;
    public SearchView britetorSearchView;
    public PerformanceTimer perfTimer;
    public BaseRequest britetorClient;
    public TextView eventInfoText;
    public TextView labelCountText;
    public ErrorReporter errorReporter;
    public ZoomTouchListener zoomTouchListener;
    public RelativeLayout hidingEventsLayout;
    public RelativeLayout labelContainer;
    public TextView createAlertText;
    public LinearLayout touchObserver;
    public TextView hidingEventsText;
    public ImageView playbackWarning;

    /**
     * Set once the live-feed-unavailable dialog has been shown for status 6, so that dialog
     * appears at most once while this activity lives; nothing in this class resets it.
     */
    public Boolean feedErrorShown = Boolean.FALSE;
    /**
     * Holds whether any label was selected, as last recorded by refreshDateData. hidePtzView and
     * hideTalkbackView read it to bring the label bar back.
     */
    public boolean hasBritetorResults = false;
    public final Typeface regularTypeface = PelvilorUtils.getTypefaceByIndex(1);
    public final Typeface hintTypeface = PelvilorUtils.getTypefaceByIndex(0);
    /**
     * Set when an event cell is opened. While it is true, onResume and the polling thread skip
     * reloading the event list.
     */
    public Boolean eventOpened = Boolean.FALSE;
    /**
     * One of the three conditions that make updateRecordingFlag set PelvilorUtils.suppressPrepend.
     */
    public Boolean refreshNeeded = Boolean.FALSE;
    /** Read by the handlers only to touch the class; carries no value. */
    public static int defaultCode;
    /** Set while a talkback recording is being stopped and uploaded; cleared once the upload is sent. */
    public boolean selectionPending = false;
    /** Resets nextPageIndex two seconds after a refresh (RefreshStreamTask). */
    public Timer timeoutTimer;
    /** Milliseconds before the scheduled RefreshStreamTask runs. */
    public long refreshDelay;
    /** Page index of the next event load; held at 1000 while a refresh settles (RefreshStreamTask). */
    public int nextPageIndex;
    /** The clip list handed to the ClipAdapter when the event list is built (StreamLoadRunnable). */
    public ArrayList deviceList;
    /** Load-more listener of the event list (StreamLoadRunnable). */
    public LoadMoreScrollListener scrollListener;

    // opens the tags screen from the header
    public final HeaderBar.RightListener cameraTagsListener = new HeaderBar.RightListener() {
        @Override
        public final void onRightClick() {
            ActivityCoverFlowStream activity = ActivityCoverFlowStream.this;
            activity.startActivity(new Intent(activity, ActivityCameraTags.class));
        }
    };

    /**
     * Installed as the header's rightSideListener in onCreate.
     */
    public final StreamActionListener headerListener = new StreamActionListener(this);

    public final LoadMoreRunnable loadEventsRunnable = new LoadMoreRunnable();

    // loads the next page of events; the scroll listener's load-more action
    public final class LoadMoreRunnable implements Runnable {
        @Override
        public final void run() {
            // Passing true selects the load-more path: onPreExecute skips StreamLoadRunnable, and
            // onPostExecute posts a recycler update instead of rebuilding the list.
            new LoadEventsTask(true).execute(new String[0]);
        }
    }

    /**
     * Re-bound every time a new label adapter is installed, both by the search listener and by
     * refreshLabelList.
     */
    public final LabelFilterClickListener labelClickListener = new LabelFilterClickListener(this);

    /**
     * Bound to labelCancelButton in onCreate.
     */
    public final MultiActionClickListener labelCancelListener = new MultiActionClickListener(0, this);

    // filters the label list by the typed text
    public final SearchView.OnQueryTextListener searchQueryListener = new SearchView.OnQueryTextListener() {
        @Override
        public final boolean onQueryTextChange(String query) {
            // Case-insensitive substring match over the full labelItems list. For example, the
            // query "car" keeps an item whose value is "Red Car", and an empty query keeps every
            // item because any string contains "".
            ArrayList<BritetorItem> matches = new ArrayList<>();
            for (int i = 0; i < labelItems.size(); i++) {
                BritetorItem item = labelItems.get(i);
                if (item.value.toLowerCase().contains(query.toLowerCase())) {
                    matches.add(item);
                }
            }
            // labelAdapter is replaced as well, so later notifyDataSetChanged calls act on this
            // filtered adapter until refreshLabelList installs the full list again.
            BritetorAdapter adapter = labelAdapter = new BritetorAdapter(matches, ActivityCoverFlowStream.this);
            labelList.setAdapter(adapter);
            labelList.setOnItemClickListener(labelClickListener);
            // Returning false leaves SearchView's default handling in place.
            return false;
        }

        @Override
        public final boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    /**
     * Gives the calendar's upper bound. Each tag is read as a date, moved to the last day of its
     * month, and the latest of these wins. Tag order does not matter.
     */
    public static CalendarDay getLatestDate() {
        ArrayList<String> tagList = BaseActivity.selectedDevice.tags;
        CalendarDay result = null;
        if (tagList != null) {
            for (String tag : tagList) {
                // Parse out date components
                String year = tag.substring(0, 4);
                String month = tag.substring(5, 7);
                String day = tag.substring(8, 10);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, Integer.parseInt(year));
                calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
                // Only the tag's year and month are used; the day is pushed to the month's last
                // day, so the calendar allows the whole month of the latest tag.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

                CalendarDay cd = CalendarDay.from(calendar);
                if (result == null || cd.isAfter(result)) {
                    result = cd;
                }
            }
        }

        // With a null or empty tag list, the bound falls back to the last day of the current
        // month. clear() drops the time of day before the date is rebuilt.
        if (result == null) {
            // Set the latest day to be the last day of the current month.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int today = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.clear();
            calendar.set(year, month, today);
            Calendar lastDay = CalendarDay.from(calendar).getCalendar();
            lastDay.set(Calendar.DAY_OF_MONTH, lastDay.getActualMaximum(Calendar.DAY_OF_MONTH));
            result = CalendarDay.from(lastDay);
        }
        return result;
    }

    /**
     * The mirror of getLatestDate for the lower bound: each tag becomes the first day of its
     * month, and the earliest of these wins. With no tags, the bound is the first day of the
     * current month.
     */
    public static CalendarDay getEarliestDate() {
        ArrayList<String> tagList = BaseActivity.selectedDevice.tags;
        CalendarDay result = null;
        if (tagList != null) {
            for (String tag : tagList) {
                // Parse out date components
                String year = tag.substring(0, 4);
                String month = tag.substring(5, 7);
                String day = tag.substring(8, 10);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, Integer.parseInt(year));
                calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);

                CalendarDay cd = CalendarDay.from(calendar);
                if (result == null || cd.isBefore(result)) {
                    result = cd;
                }
            }
        }

        if (result == null) {
            // Set the earliest day to be the first day of the current month.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int today = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.clear();
            calendar.set(year, month, today);
            Calendar firstDay = CalendarDay.from(calendar).getCalendar();
            firstDay.set(Calendar.DAY_OF_MONTH, 1);
            result = CalendarDay.from(firstDay);
        }
        return result;
    }

    // true when the camera runs an older version than this app
    public static boolean isAppOutdated(ActivityCoverFlowStream activity) {
        // IP cam models are never reported as outdated. For other devices, the camera's version
        // string is read from the device's password field.
        CameraDevice device = BaseActivity.selectedDevice;
        boolean result = false;
        if (!device.isIpCamModel()) {
            String deviceVersion = device.password;
            String currentVersion = AppConfig.VERSION;
            // A missing version, or the literal text "null", counts as up to date.
            if (deviceVersion != null && !deviceVersion.equalsIgnoreCase("null")) {
                // compare the version numbers before any space
                String appVersion = currentVersion.split("\\s+")[0];
                // Only text before the first whitespace is kept, and for the device also text
                // before any "(", and the rest is split on dots. A device value "2.3(7) build"
                // gives tokens 2 and 3, and an app value "2.4 beta" gives 2 and 4.
                String[] devTokens = deviceVersion.split("\\s+")[0].split("\\(")[0].split("\\.");
                String[] appTokens = appVersion.split("\\.");
                int major = 0, minor = 0, patch = 0, appMajor = 0, appMinor = 0, appPatch = 0;

                try {
                    // missing tokens count as 0
                    int devTokenLength = devTokens.length;
                    int appTokenLength = appTokens.length;
                    if (devTokenLength > 0) {
                        if (appTokenLength > 0) {
                            appMajor = Integer.parseInt(appTokens[0]);
                        } else {
                            appMajor = 0;
                        }
                        major = Integer.parseInt(devTokens[0]);

                        if (devTokenLength > 1) {
                            if (appTokenLength > 1) {
                                appMinor = Integer.parseInt(appTokens[1]);
                            } else {
                                appMinor = 0;
                            }
                            minor = Integer.parseInt(devTokens[1]);

                            if (devTokenLength > 2) {
                                if (appTokenLength > 2) {
                                    appPatch = Integer.parseInt(appTokens[2]);
                                } else {
                                    appPatch = 0;
                                }
                                patch = Integer.parseInt(devTokens[2]);
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    e.toString();
                    return result;
                }

                // Outdated when the device major is lower, or the minor is lower with the major
                // not higher, or the patch is lower with neither the minor nor the major higher.
                // Device 2.3 vs app 2.4 gives true, and device 2.0.5 vs app 1.9.9 gives false.
                if (major < appMajor
                        || minor < appMinor && major <= appMajor
                        || patch < appPatch && minor <= appMinor && major <= appMajor) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Also forces the hint colour to gray. Any exception while touching the view is swallowed, so
     * the call has no effect if the view is unusable.
     */
    public static void setHintVisibility(ActivityCoverFlowStream activity, int visibility) {
        try {
            TextView hint = activity.hintText;
            if (hint != null) {
                hint.setVisibility(visibility);
                activity.hintText.setTextColor(Color.GRAY);
            }
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * Queues a "talkback" value event whose payload is {"action": action}, using the activity's
     * analytics MetadataQueue.
     */
    public static void sendTalkbackAction(ActivityCoverFlowStream activity, String action) {
        try {
            MetadataQueue tele = activity.getAnalytics();
            JSONObject q = new JSONObject()
                    .put("action", action);
            tele.addEvent(activity.getAnalytics().eventBuilder.makeValueEvent("talkback", q), true);
        } catch (JSONException eo) {
            eo.toString();
        }
    }

    /**
     * True when any tag's first 10 characters equal the day written as yyyy-MM-dd. It returns on
     * the first match, and a null tag list gives false.
     */
    public static boolean hasRecordingsOn(CalendarDay day) {
        ArrayList<String> tagList = BaseActivity.selectedDevice.tags;
        if (tagList == null) {
            return false;
        }
        for (String tag : tagList) {
            String ts = tag.substring(0, 10);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, day.getYear());
            calendar.set(Calendar.DAY_OF_MONTH, day.getDay());
            // day.getMonth() is put directly into Calendar.MONTH, so it is taken as the zero-based
            // Calendar month.
            calendar.set(Calendar.MONTH, day.getMonth());

            if (ts.equals(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the given visibility through only for a camera the user owns or that is shared. Any
     * other camera gets GONE. For example, hideIfUnavailable(VISIBLE) on a shared camera returns
     * VISIBLE.
     */
    public static int hideIfUnavailable(int visibility) {
        CameraDevice device = BaseActivity.selectedDevice;
        return !device.belongsToCurrentUser() && !device.isShared() ? View.GONE : visibility;
    }

    /**
     * Logs the click even when neither popup is open. Both popups are null until showCalendarPopup
     * has run once, hence the null checks.
     */
    public final void dismissCalendarPopups() {
        AnalyticsLogger.logButtonClick("calendar_view_off_b");
        if (calendarPopup != null && calendarPopup.isShowing()) {
            calendarPopup.dismiss();
        }
        if (timePopup != null && timePopup.isShowing()) {
            timePopup.dismiss();
        }
    }

    /**
     * The bottom bar is removed from layout with GONE, while the navigation views keep their space
     * with INVISIBLE.
     */
    public final void hideCalendarControls() {
        nextDateButton.setVisibility(View.INVISIBLE);
        prevDateButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
        calendarDateText.setVisibility(View.INVISIBLE);
        bottomLayout.setVisibility(View.GONE);

        // The four time views are assigned together in showCalendarPopup, so checking
        // startTimeButton alone covers all four.
        if (startTimeButton != null) {
            startTimeButton.setVisibility(View.INVISIBLE);
            endTimeButton.setVisibility(View.INVISIBLE);
            startTimeText.setVisibility(View.INVISIBLE);
            endTimeText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Closes the PTZ panel and restores what it had hidden. The label bar comes back only if a
     * label was selected, and the calendar controls only if a day is chosen.
     */
    public final void hidePtzView() {
        ptzIcon.setImageResource(R.drawable.ptz);
        showEventList();

        if (hasBritetorResults) {
            labelContainer.setVisibility(View.VISIBLE);
            labelCancelButton.setVisibility(View.VISIBLE);
        }

        if (selectedTime != null) {
            showCalendarControls();
        }

        // Stops any PTZ movement still in progress before the panel disappears.
        if (ptzController != null && ptzController.moving) {
            ptzController.stop();
        }

        ptzContainer.setVisibility(View.INVISIBLE);
        eventsRecycler.setVisibility(View.VISIBLE);
        eventButton.setVisibility(View.GONE);

        AnalyticsLogger.logButtonClick("ptz_view_off_b");
    }

    /**
     * Returns to the plain event list by hiding both side panels. The eventButton that those
     * panels show is hidden again here.
     */
    public final void showEventList() {
        eventsRecycler.setVisibility(View.VISIBLE);
        eventButton.setVisibility(View.GONE);
        britetorContainer.setVisibility(View.INVISIBLE);
        ptzContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Closes the talkback panel, resets the mic icon to inactive, and restores the label bar,
     * calendar controls and list under the same conditions hidePtzView uses.
     */
    public final void hideTalkbackView() {
        micIcon.setImageResource(R.drawable.two_way_audio_inactive);
        talkBackLayout.setVisibility(View.GONE);
        repeatSwitch.setVisibility(View.GONE);

        if (hasBritetorResults) {
            labelContainer.setVisibility(View.VISIBLE);
            labelCancelButton.setVisibility(View.VISIBLE);
        }

        if (selectedTime != null) {
            showCalendarControls();
        }

        eventsRecycler.setVisibility(View.VISIBLE);
        swipeContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Rebinds the adapter over the full labelItems list, which undoes any search filter.
     */
    public final void refreshLabelList() {
        BritetorAdapter mAdapter = labelAdapter = new BritetorAdapter(labelItems, this);
        labelList.setAdapter(mAdapter);
        labelList.setOnItemClickListener(labelClickListener);
        // The label icon stays only for a backend other than LocalBackend together with a
        // non-empty analyticsId. With a local backend, or a null or empty analyticsId, the icon is
        // hidden.
        Account backend = (Account) AppConfig.getAccount();
        if (!(backend instanceof LocalBackend)) {
            String analyticsId = selectedDevice.analyticsId;
            if (analyticsId != null && !analyticsId.isEmpty()) {
                return;
            }
        }
        britetorIcon.setVisibility(View.GONE);
    }

    /**
     * Rebuilds labelItems and asks the server for the labels detected in the selected time range.
     * The result is delivered on the main thread to SwitchCallback, and errors go to
     * CoverFlowResultCallback.
     */
    public final void loadRekognitionLabels() {
        // An explicit analytics_enabled config value decides the gate, and it must be 1. When the
        // config has no such key, snapshotEnabled decides instead.
        if (selectedDevice.config != null && selectedDevice.config.has("analytics_enabled")) {
            if (selectedDevice.config.optInt("analytics_enabled") != 1) return;
        } else {
            if (!selectedDevice.snapshotEnabled) return;
        }
        // Devices that are neither IP cam models nor in the Canadian region lose the label icon
        // and make no request.
        if (!selectedDevice.isIpCamModel() && !selectedDevice.isCanadianRegion()) {
            britetorIcon.setVisibility(View.GONE);
            return;
        }
        // Cancel any pending request
        disposables.dispose();
        // A disposed CompositeDisposable disposes anything added to it later, so a new one is
        // needed. Disposing the old one also cancels every other request it held.
        disposables = new CompositeDisposable();

        // The list is emptied first, so after this method it holds only the three default labels
        // until the response is handled.
        labelItems.clear();

        ArrayList<BritetorItem> l = labelItems;
        BritetorItem e1 = new BritetorItem();
        BritetorItem e2 = new BritetorItem();
        BritetorItem e3 = new BritetorItem();
        e1.type = "label";
        e2.type = "label";
        e3.type = "label";
        e1.value = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.britetor_label_person);
        e2.value = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.britetor_label_vehicle);
        e3.value = PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.britetor_label_animal);
        ArrayList<BritetorItem> addList = new ArrayList<BritetorItem>();
        addList.add(e1);
        addList.add(e2);
        addList.add(e3);

        boolean exists;
        // Add the default labels that are not in the list yet
        for (BritetorItem item : addList) {
            exists = false;
            for (BritetorItem omatch : l) {
                // Two items are treated as the same label when both type and value match.
                if (omatch.type.equals(item.type) && omatch.value.equals(item.value)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                l.add(item);
            }
        }
        long startTime = getStartTimeMillis();
        long endTime = getEndTimeMillis();
        BaseRequest client = this.britetorClient;
        CameraDevice device = selectedDevice;
        // Adding 86400 seconds undoes the day that getStartTimeMillis subtracts. For example,
        // 1,000,000,000 ms becomes 1,000,000 + 86,400 = 1,086,400 s. With no date chosen the start
        // is 0.
        long start = startTime > 0L ? startTime / 1000L + 86400L : startTime;
        // With no date chosen and the default 23:59 end, getEndTimeMillis returns -60,000 ms,
        // which is not positive, so the end becomes the current time in seconds.
        long end = endTime > 0L ? endTime / 1000L + 86400L : System.currentTimeMillis() / 1000L;
        AccountManager account = client.account;
        // Query parameters are the start and end times in seconds, the account's maxAge limit and
        // its auth token. The request runs on the io scheduler and its result is observed on the
        // main thread.
        Disposable d = ConverterUtils.request("GET", String.format("%s/alert/rekog/labels?uid=%s&startt=%s&endt=%s&maxage=%s&token=%s",
                device.host, device.deviceId, Long.toString(start), Long.toString(end),
                Long.toString(account.accountLimits.maxAge), account.authToken), null, null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SwitchCallback(10, this), new CoverFlowResultCallback(this, 0));
        // Held in disposables so the next call, or a dispose of the set, can cancel it.
        disposables.add(d);
    }

    /**
     * Sends a "britetor" analytics event with the action, the device ids, optional extra info, and
     * label counts. Each part is filled in its own try block, so a JSON failure in one part still
     * sends the others.
     */
    public final void sendBritetorAnalytics(String message, JSONObject obj) {
        JSONObject result = new JSONObject();
        try {
            result.put("action", message);
        } catch (JSONException eo) {
            eo.toString();
        }
        try {
            JSONObject otherObject = new JSONObject();
            otherObject.put("device_id", selectedDevice.deviceId);
            otherObject.put("device_user_id", selectedDevice.getNodeId());
            result.put("device", otherObject);
        } catch (JSONException eo) {
            eo.toString();
        }
        // With a null obj, the other_info key is simply left out.
        if (obj != null) {
            try {
                result.put("other_info", obj);
            } catch (JSONException eo) {
                eo.toString();
            }
        }
        try {
            JSONObject other2Object = new JSONObject();
            // Counts come from labelItems for the available labels and texts, and from
            // selectedItems for the chosen ones.
            other2Object.put("labels_count", BritetorUtils.countInList("label", labelItems));
            other2Object.put("britetor_filter", BritetorUtils.joinNames(selectedItems));
            other2Object.put("selected_labels_count", BritetorUtils.countInSet("label", selectedItems));
            other2Object.put("selected_texts_count", BritetorUtils.countInSet("text", selectedItems));
            other2Object.put("texts_count", BritetorUtils.countInList("text", labelItems));
            result.put("britetor", other2Object);
        } catch (JSONException eo) {
            eo.toString();
        }
        MetadataQueue tele = getAnalytics();
        tele.addEvent(getAnalytics().eventBuilder.makeValueEvent("britetor", result), true);
    }

    /**
     * Applies the current day, time and label selection. It turns cachedDate into selectedTime,
     * reloads labels for that range, updates the date text and label bar flags, and refreshes the
     * recording flag.
     */
    public final void refreshDateData() {
        runOnUiThread(new CoverFlowTaskRunner(this, 0));

        CalendarDay cDate = this.cachedDate;
        if (cDate != null) {
            Date date = cDate.getDate();

            // Get the timezone offset so that we can calculate the relative time
            Calendar mCalendar = Calendar.getInstance();
            TimeZone mTimeZone = mCalendar.getTimeZone();
            // Phone offset in milliseconds, including DST if the chosen date falls inside it. For
            // example, UTC+1 during summer time gives 3,600,000 + 3,600,000 = 7,200,000.
            int mGMTOffset = mTimeZone.getRawOffset() + (mTimeZone.inDaylightTime(date) ? mTimeZone.getDSTSavings() : 0);
            // compensate for the difference between the phone and the camera timezone
            double cameraOffsetHours = selectedDevice.getTimezoneOffset();
            double offsetMS = mGMTOffset;
            mCalendar.setTime(date);
            // Shifts by the phone offset minus the camera offset. A phone at 7,200,000 ms and a
            // camera at 5 hours give 7,200 - 18,000 = -10,800 s, so selectedTime is three hours
            // before the chosen date.
            mCalendar.add(Calendar.SECOND, (int) (offsetMS / 1000.0 + cameraOffsetHours * -3600.0));
            selectedTime = mCalendar.getTime();

            // The displayed text uses the unshifted date, so it shows the day that was picked.
            String dtext = new SimpleDateFormat("dd MMM yyyy").format(date);
            runOnUiThread(new DateTextTask(7, this, dtext));
            // Must run after selectedTime is set, because the request range is read from
            // selectedTime.
            loadRekognitionLabels();
        } else {
            runOnUiThread(new UiUpdateTask(0, this));
        }
        // hide/show create alert when there are no labels selected
        if (selectedItems.size() > 0) {
            // hasBritetorResults follows the current selection so the PTZ and talkback close paths
            // know whether to show the label bar.
            runOnUiThread(new CoverFlowUiUpdater(this, 0));
            hasBritetorResults = true;
        } else {
            runOnUiThread(new DialogUpdateTask(4, this));
            hasBritetorResults = false;
        }
        // CoverFlowTaskRunner with argument 1 runs on a new background thread, not on the UI
        // thread.
        new Thread(new CoverFlowTaskRunner(this, 1)).start();
        showCalendarControls();

        updateRecordingFlag();
    }

    /**
     * Opens the date picker over mainLayout, with a thin time strip under it. Views are inflated
     * once and reused, and the calendar widget is configured only when its view was just inflated.
     */
    public final void showCalendarPopup() {
        AnalyticsLogger.logButtonClick("calendar_view_on_b");

        boolean shouldInitialize;
        if (calendarPopupView == null) {
            calendarPopupView = LayoutInflater.from(this).inflate(R.layout.custom_calendar_popup, null);
            shouldInitialize = true;
        } else {
            shouldInitialize = false;
        }

        if (timeSelectionView == null) {
            timeSelectionView = LayoutInflater.from(this).inflate(R.layout.calendar_time_selection, null);

            startTimeButton = (Button) timeSelectionView.findViewById(R.id.calendarTimeStartButton);
            endTimeButton = (Button) timeSelectionView.findViewById(R.id.calendarTimeEndButton);
            startTimeText = (TextView) timeSelectionView.findViewById(R.id.calendarTimeStartTextView);
            endTimeText = (TextView) timeSelectionView.findViewById(R.id.calendarTimeEndTextView);

            // display the localized start and end time
            startTimeText.setText(PelvilorUtils.getTranslatedString(getBaseContext(), R.string.start) + ":");
            endTimeText.setText(PelvilorUtils.getTranslatedString(getBaseContext(), R.string.end) + ":");
        }

        // The check is on the PTZ icon's visibility, not the panel's, so hidePtzView runs whenever
        // PTZ is available.
        if (ptzIcon.getVisibility() == View.VISIBLE) {
            hidePtzView();
        }

        // Shown not focusable. The y offset of minus the layout height makes the popup start at
        // mainLayout's top and cover it, rather than dropping below it.
        calendarPopup = new PopupWindow(calendarPopupView, mainLayout.getWidth(), mainLayout.getHeight() - 20, false);
        calendarPopup.showAsDropDown(mainLayout, 0, -mainLayout.getHeight());

        // 20 dp in pixels; at a density of 3.0 this is 60 px. The strip is placed over the bottom
        // of mainLayout by the same negative-offset trick.
        int pxHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20.0F, getResources().getDisplayMetrics());
        timePopup = new PopupWindow(timeSelectionView, mainLayout.getWidth(), pxHeight, false);
        timePopup.showAsDropDown(mainLayout, 0, -pxHeight);

        if (shouldInitialize) {
            Date currentDate = new Date(System.currentTimeMillis());

            calendarView = (MaterialCalendarView) calendarPopupView.findViewById(R.id.simpleCalendarView);

            PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_grey);
            CalendarDay.from(currentDate);

            // Days without recordings are greyed and disabled. With no tag list, nothing is greyed
            // but every day is disabled.
            calendarView.addDecorator(new GreyDayDecorator());
            calendarView.addDecorator(new DisabledDayDecorator());

            // listen for user date-change events
            calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                    // The picked day is stored before refreshDateData, which reads cachedDate.
                    cachedDate = date;

                    refreshDateData();
                    if (calendarIcon != null)
                        calendarIcon.setImageResource(R.drawable.calendar_set);
                }
            });

            calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
                @Override
                public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                }
            });
            // Restores the previous selection into the newly inflated calendar.
            if (cachedDate != null) {
                calendarView.setDateSelected(cachedDate, true);
            }

            CameraDevice device = selectedDevice;
            // The range is set only when the device is flagged dirty, and the flag is cleared
            // here. Since this sits in the first-inflate block, later popups keep whatever range
            // was set then.
            if (device.dirty) {
                device.dirty = false;
                // bound the calendar range to the months that have recordings
                calendarView.state().edit()
                        .setMinimumDate(getEarliestDate())
                        .setMaximumDate(getLatestDate())
                        .commit();
            }
        }

        showCalendarControls();
    }

    /**
     * Shows the date navigation, bottom bar and time controls only while a day is chosen. Without
     * one, this does nothing.
     */
    public final void showCalendarControls() {
        // Show navigation controls
        if (cachedDate != null) {
            int visibility = View.VISIBLE;
            nextDateButton.setVisibility(visibility);
            prevDateButton.setVisibility(visibility);
            cancelButton.setVisibility(visibility);
            calendarDateText.setVisibility(visibility);
            bottomLayout.setVisibility(visibility);
            if (startTimeButton != null) {
                startTimeButton.setVisibility(visibility);
                endTimeButton.setVisibility(visibility);
                startTimeText.setVisibility(visibility);
                endTimeText.setVisibility(visibility);
            }
        }
    }

    /**
     * Opens the talkback panel. It closes the calendar and PTZ views and hides the swipe container
     * first, then builds a new session for the mic button.
     */
    public final void startTalkback() {
        dismissCalendarPopups();
        hideCalendarControls();
        showEventList();
        hidePtzView();
        micIcon.setImageResource(R.drawable.two_way_audio_active);
        swipeContainer.setVisibility(View.GONE);
        talkBackLayout.setVisibility(View.VISIBLE);

        // The repeat switch is offered only for non-IP cam models.
        repeatSwitch.setVisibility(!selectedDevice.isIpCamModel() ? View.VISIBLE : View.GONE);

        View micButtonView = micButton;
        TalkbackSession session;
        // IP cam models use a SoundPlayer session; other devices use a WavRecorder.
        if (selectedDevice.isIpCamModel()) {
            session = new SoundPlayer();
        } else {
            session = new WavRecorder();
        }
        // Add touch listener for mic button for user talkback
        session.setListener(new TalkbackRecordingListener(this, session));
        // Each call creates a fresh session and replaces the mic button's touch listener, and the
        // recording listener and touch listener share that one session.
        micButtonView.setOnTouchListener(new TalkbackTouchListener(this, session));
    }

    /**
     * Acts only when there is no player or its state is 2; otherwise nothing happens. The release
     * is posted to the UI thread, while stopLiveSession runs at once on the calling thread.
     */
    public final void stopSession(final String reason) {
        if (streamSession == null || streamSession.getState() == 2) {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // streamSession is read when the runnable runs, so whichever player is current
                    // at that moment is released.
                    PlayerBackend session = streamSession;
                    if (session != null) {
                        session.release();
                    }
                }
            });
            stopLiveSession(reason);
        }
    }

    /**
     * Chooses the message on the overlay that covers the event list of a camera without cloud
     * recording, and shows or hides that overlay.
     */
    public final void updateCloudRecordingText() {
        int camerasWithCloudRecording = 0;
        for (int i = 0; i < AccountManager.instance.cameras.size(); i++) {
            CameraDevice device = AccountManager.instance.cameras.get(i);
            if (device.subscribed && device.enabled) {
                camerasWithCloudRecording++;
            }
        }
        // Checks run in order. read-only first, then a limit of zero or less, then a limit above
        // the count of recording cameras. With a limit of 3 and 2 subscribed, enabled cameras the
        // text is cloud_recording_not_enabled; with a limit of 2 and 2 such cameras it is
        // to_enable_cloud_recording.
        int contractedNumberOfCameras = AccountManager.instance.accountLimits.maxDevices;
        if (selectedDevice.readOnly) {
            hidingEventsText.setText(R.string.cloud_recording_not_enabled_read_only);
        } else if (contractedNumberOfCameras <= 0) {
            hidingEventsText.setText(R.string.contact_installer_cloud_recording);
        } else if (contractedNumberOfCameras > 0 && contractedNumberOfCameras > camerasWithCloudRecording) {
            hidingEventsText.setText(R.string.cloud_recording_not_enabled);
        } else {
            hidingEventsText.setText(R.string.to_enable_cloud_recording);
        }
        // While the overlay is shown, a ConsumeTouchListener is attached; a subscribed camera has
        // the overlay hidden and the listener removed.
        if (selectedDevice.subscribed) {
            hidingEventsLayout.setOnTouchListener(null);
            hidingEventsLayout.setVisibility(View.INVISIBLE);
        } else {
            hidingEventsLayout.setVisibility(View.VISIBLE);
            hidingEventsLayout.setOnTouchListener(new ConsumeTouchListener());
        }
    }

    // checks whether this phone can play the camera's video-only stream and warns the user if not
    public final boolean checkPlaybackWarning() {
        // Only status code 4 is examined; any other status skips straight to hiding the warning
        // icon and returns false.
        CameraDevice device = selectedDevice;
        if (device.statusCode == 4) {
            // Starts as blocked, so on API levels below 21 a status-4 device always shows the
            // warning.
            boolean blockPlayback = true;
            if (Build.VERSION.SDK_INT >= 21) {
                boolean supports1080p60fps = false;
                boolean supports720p30fps = false;
                int numCodecs = MediaCodecList.getCodecCount();
                // Stops scanning as soon as any decoder reports full-HD support, since no better
                // level exists.
                for (int i = 0; i < numCodecs && !supports1080p60fps; i++) {
                    MediaCodecInfo mCodecInfo = MediaCodecList.getCodecInfoAt(i);

                    // Encoders are skipped; only decoders matter for playback.
                    if (mCodecInfo.isEncoder()) {
                        continue;
                    }

                    String[] types = mCodecInfo.getSupportedTypes();
                    for (int j = 0; j < types.length; j++) {
                        MediaCodecInfo.VideoCapabilities videoCaps = mCodecInfo.getCapabilitiesForType(types[j])
                                .getVideoCapabilities();
                        if (videoCaps != null) {
                            boolean fullHd = FullHdSupport.isSupported(videoCaps);
                            boolean supports720p = HdSupport.isSupported(videoCaps);
                            if (fullHd) {
                                supports1080p60fps = true;
                                break;
                            }
                            // HD support found in any decoder is remembered across all codecs and
                            // types.
                            supports720p30fps |= supports720p;
                            String lev = String.valueOf(fullHd);
                            String lev0 = String.valueOf(supports720p30fps);
                        }
                    }
                }

                // 2 = full HD support, 1 = HD support, 0 = neither
                int support = supports1080p60fps ? 2 : (supports720p30fps ? 1 : 0);
                blockPlayback = false;
                // Blocks only when the LiveVideoQuality preference is on and support is below 2.
                // For example, support 1 with video quality 2 blocks, while support 1 with quality
                // 3 plays.
                if (support != 2 && SettingsSync.prefsFor(device).getBoolean("LiveVideoQuality", false)) {
                    int videoQuality = device.getVideoQuality();
                    if (videoQuality == 3 && support == 0 || videoQuality == 2 && support <= 1) {
                        blockPlayback = true;
                    }
                }
            }
            // View changes are posted to the UI thread because the polling thread calls this
            // method too. Returning true makes handleDeviceState stop for this pass.
            if (blockPlayback) {
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        loadingBar.setVisibility(View.GONE);
                    }
                });
                showStatus(PelvilorUtils.getTranslatedString(this, R.string.cannot_play_video));
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        playbackWarning.setVisibility(View.VISIBLE);
                        playbackWarning.setOnClickListener(new ClickDispatcher(0, ActivityCoverFlowStream.this));
                    }
                });
                return true;
            }
        }
        // Reached on every non-blocked path, so an earlier warning icon is cleared once playback
        // is possible.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                playbackWarning.setVisibility(View.GONE);
            }
        });

        return false;
    }

    /**
     * Reads settingsManager.prefs, so it needs settingsManager, which onResume creates just before
     * calling this.
     */
    public final void updatePtzVisibility() {
        SharedPreferences preferences = settingsManager.prefs;
        if (preferences.getBoolean("PTZEnabled", false) && selectedDevice.subscribed) {
            Account backend = (Account) AppConfig.getAccount();
            // A HostedBackend shows the icon without the ownership check; other backends also
            // require the camera to be owned or shared.
            int visibility = !(backend instanceof HostedBackend) ? hideIfUnavailable(View.VISIBLE) : View.VISIBLE;
            ptzIcon.setVisibility(visibility);
        } else {
            Account backend = (Account) AppConfig.getAccount();
            int visibility = !(backend instanceof HostedBackend) ? hideIfUnavailable(View.GONE) : View.GONE;
            // set the image to default
            ptzIcon.setImageResource(R.drawable.ptz);
            ptzIcon.setVisibility(visibility);
            // if this view is currently open, close it
            if (ptzContainer.getVisibility() == View.VISIBLE) {
                showEventList();
                ptzContainer.setVisibility(View.INVISIBLE);
                eventsRecycler.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The message is shown only when labelItems is empty. Otherwise the info text is hidden and
     * the message is dropped.
     */
    public final void setEmptyMessage(String message) {
        if (labelItems.size() < 1) {
            labelCountText.setText(message);
            labelCountText.setVisibility(View.VISIBLE);
        } else
            labelCountText.setVisibility(View.INVISIBLE);
    }

    /**
     * Posts to the UI thread so the polling thread can call it. An exception from setText is
     * swallowed, and that update is lost.
     */
    public final void showStatus(final String a) {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    statusText.setText(a);
                } catch (Exception ex) {
                    ex.toString();
                }
            }
        });
    }

    @Override
    public final void onDataRefresh() {
    }

    /**
     * Decides the mic icon's visibility, closes the talkback panel if it may no longer show, and
     * rebinds the icon's click listener.
     */
    public final void updateTalkbackVisibility() {
        SharedPreferences preferences = settingsManager.prefs;
        int visibility = preferences.getBoolean("TalkbackEnabled", false) && selectedDevice.subscribed ? View.VISIBLE : View.GONE;
        Account backend = (Account) AppConfig.getAccount();
        // Rules apply in order, and the last one wins. The preference plus a subscription gives
        // visible, a LocalBackend forces visible, and a camera the user does not own forces GONE.
        // A local-backend camera owned by someone else therefore ends up GONE.
        if (backend instanceof LocalBackend) {
            visibility = View.VISIBLE;
        }
        if (!selectedDevice.belongsToCurrentUser()) {
            visibility = View.GONE;
        }
        micIcon.setVisibility(visibility);

        // An open talkback panel is closed when the icon is no longer visible.
        if (visibility != View.VISIBLE && talkBackLayout.getVisibility() == View.VISIBLE) {
            hideTalkbackView();
        }

        micIcon.setOnClickListener(new CoverFlowClickListener(this, 1));
    }

    @Override
    public final void onOffline() {
        showStatus(PelvilorUtils.getTranslatedString(this, R.string.contacting_camera___));
        // stopSession acts only when there is no player or it is in state 2.
        stopSession("network_down");
    }

    @Override
    public final void onOnline() {
        // Refreshes the device and replaces the polling thread. The new one starts with needsStart
        // set, so it requests status again and may reload events.
        selectedDevice.refresh();
        // Clearing running ends the old loop, and interrupt cuts short its current sleep.
        if (liveThread != null) {
            liveThread.running = false;
            liveThread.interrupt();
            liveThread = null;
        }
        liveThread = new LiveStreamThread();
        liveThread.start();
    }

    @Override
    public final void onAppActive() {
        runOnUiThread(new StreamRefreshRunnable(this));
    }

    /**
     * Clears the chosen day and time, then reloads labels over the full range. refreshDateData
     * then takes its no-date path.
     */
    public void cancelCalendarSelected(View v) {
        cancelCalendarSelection();
        loadRekognitionLabels();
        refreshDateData();
    }

    /**
     * Stores the picked time into the start or end pair, chosen by timePickerTarget, and updates
     * that button.
     */
    @Override
    public final void onTimeChosen(int hh, int mm) {
        AnalyticsLogger.logButtonClick("calendar_time_select_b");
        if (timePickerTarget == 1) {
            startHour = hh;
            startMinute = mm;
            // Zero-padded to two digits, so 7 and 5 show as "07:05".
            startTimeButton.setText(String.format("%02d", startHour) + ":" + String.format("%02d", startMinute));
        } else {
            endHour = hh;
            endMinute = mm;
            endTimeButton.setText(String.format("%02d", endHour) + ":" + String.format("%02d", endMinute));
        }

        // The range is applied at once only when a day is already chosen; otherwise it takes
        // effect when one is picked.
        if (cachedDate != null) {
            refreshDateData();
        }
    }

    /**
     * Moves to the earliest tagged day strictly after cachedDate, if any, and selects it. It needs
     * cachedDate to be non-null, which holds because the navigation buttons are visible only while
     * a day is chosen.
     */
    public void nextDateSelected(View v) {
        CalendarDay cachedClone = cachedDate;
        CalendarDay result = cachedClone;

        ArrayList<String> tagList = selectedDevice.tags;
        if (tagList != null) {
            for (String tag : tagList) {
                // Parse out date components
                String year = tag.substring(0, 4);
                String month = tag.substring(5, 7);
                String day = tag.substring(8, 10);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, Integer.parseInt(year));
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
                calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);

                CalendarDay cd = CalendarDay.from(calendar);
                // While result still equals cachedDate, the first later tag is taken; after that,
                // only a later tag that is earlier than result replaces it. With cachedDate on day
                // 10 and tags on days 12, 15 and 11, result goes 12, stays at 12, then becomes 11.
                if (result.equals(cachedClone)) {
                    if (cd.isAfter(cachedDate)) {
                        result = cd;
                    }
                } else {
                    if (cd.isAfter(cachedDate) && cd.isBefore(result)) {
                        result = cd;
                    }
                }
            }
        }

        // No later tagged day leaves everything unchanged, and no click is logged.
        if (!result.equals(cachedClone)) {
            calendarView.setDateSelected(cachedDate, false);
            calendarView.setDateSelected(result, true);

            // If the month changed, page the calendar forward
            int curMonth = cachedDate.getMonth();
            // Only the month number is compared, and the calendar is paged forward by one month.
            if (result.getMonth() != curMonth) {
                calendarView.goToNext();
            }
            cachedDate = result;
            refreshDateData();
            AnalyticsLogger.logButtonClick("calendar_next_day_b");
        }
    }

    /**
     * suppressPrepend is a shared static flag, true while a day, a label selection or
     * refreshNeeded narrows the list. onDestroy sets it back to false.
     */
    public final void updateRecordingFlag() {
        PelvilorUtils.suppressPrepend = false;
        if (cachedDate != null || selectedItems.size() > 0 || refreshNeeded) {
            PelvilorUtils.suppressPrepend = true;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Clears the device's cached streams and refreshes it before leaving. The back click is logged
     * after super.onBackPressed().
     */
    @Override
    public final void onBackPressed() {
        CameraDevice device = selectedDevice;
        device.streams = null;
        device.refresh();
        super.onBackPressed();
        AnalyticsLogger.logButtonClick("device_dtls_back_b");
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // stop the session to force reloading of the new image
        if (liveThread != null && streamSession != null && !streamSession.isReady()) {
            stopSession("onConfigurationChanged");
            // Setting lastMode to null makes the polling thread see a mode change on its next
            // pass, so it recreates the session for the new layout.
            liveThread.lastMode = null;
        }

        // get screen dimensions
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape, the media holder is moved from its parent into the window's content
            // frame, and the video container is stretched to fill the screen.
            View liveLayout = findViewById(R.id.media_frame_holder);
            ViewGroup p = (ViewGroup) liveLayout.getParent();
            if (p != null)
                p.removeView(liveLayout);
            FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
            content.addView(liveLayout);

            RelativeLayout live5 = (RelativeLayout) findViewById(R.id.relativeLayout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) live5.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            live5.setLayoutParams(params);
            if (thumbnailView != null) {
                thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            RelativeLayout l = (RelativeLayout) findViewById(R.id.statusBarHolder);
            params = (RelativeLayout.LayoutParams) l.getLayoutParams();
            // The status bar takes 40 % of the screen width, centred; a 1080 px wide screen gives
            // 432 px.
            params.width = (int) (width * 0.4f);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            l.setLayoutParams(params);
            l.setBackgroundResource(R.layout.shape_live_stream_status_bar_two);

            if (!selectedDevice.hideSettings) {
                settingsCog.setVisibility(View.VISIBLE);
            } else {
                settingsCog.setVisibility(View.INVISIBLE);
            }

            plugIcon.setVisibility(View.GONE);
            batteryIcon.setVisibility(View.GONE);
            batteryPercentText.setVisibility(View.GONE);
            statusText.setTextColor(Color.BLACK);

            // The calendar is closed and its icon disabled in landscape, so dates cannot be chosen
            // there.
            dismissCalendarPopups();
            hideCalendarControls();

            ImageView calendarImage = (ImageView) findViewById(R.id.calendar);
            calendarImage.setVisibility(View.INVISIBLE);
            calendarImage.setEnabled(false);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait, the media holder goes back into the video container.
            View liveLayout = findViewById(R.id.media_frame_holder);
            ViewGroup p = (ViewGroup) liveLayout.getParent();
            if (p != null)
                p.removeView(liveLayout);

            RelativeLayout live6 = (RelativeLayout) findViewById(R.id.relativeLayout);
            live6.addView(liveLayout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) live6.getLayoutParams();
            params.width = width;
            // The height is the width divided by 4/3, a 4:3 frame; 1080 px wide gives 810 px.
            params.height = (int) (width / (4f / 3f));
            live6.setLayoutParams(params);
            if (thumbnailView != null) {
                thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            RelativeLayout l = (RelativeLayout) findViewById(R.id.statusBarHolder);
            params = (RelativeLayout.LayoutParams) l.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            l.setLayoutParams(params);
            l.setBackgroundResource(R.layout.shape_live_stream_status_bar);
            // The account's secondary colour string goes through Color.parseColor, which throws on
            // text it cannot parse.
            l.setBackgroundColor(Color.parseColor(((Account) AppConfig.getAccount()).colours.secondary));

            if (!selectedDevice.hideSettings) {
                settingsCog.setVisibility(View.VISIBLE);
            } else {
                settingsCog.setVisibility(View.INVISIBLE);
            }

            plugIcon.setVisibility(View.VISIBLE);
            batteryIcon.setVisibility(View.VISIBLE);
            batteryPercentText.setVisibility(View.VISIBLE);
            batteryPercentText.setTextColor(Color.WHITE);
            statusText.setTextColor(Color.WHITE);

            // The calendar controls reappear only if a day is still chosen.
            showCalendarControls();

            ImageView calendarImage = (ImageView) findViewById(R.id.calendar);
            calendarImage.setVisibility(View.VISIBLE);
            calendarImage.setEnabled(true);
        }
    }

    /**
     * Binds every view, styles them, loads the cached thumbnail, wires listeners and PTZ controls,
     * starts the live session, and applies the current orientation's layout.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coverflow_livestream);
        AnalyticsLogger.logPageView("device_dtls_v");

        AccountManager account = AccountManager.instance;

        RelativeLayout headerLayout = findViewById(R.id.header);
        if (headerLayout != null) {
            headerBar = new HeaderBar(headerLayout, this);
            headerBar.setLeftImageVisibility(View.VISIBLE);
            headerBar.setRightImageVisibility(View.VISIBLE);
            if (headerBar.rightSideImageView2 != null) {
                headerBar.rightSideImageView2.setVisibility(View.VISIBLE);
            }
            headerBar.setRightImageResource(R.drawable.tag_icon_small);
            if (headerBar.rightSideImageView2 != null) {
                headerBar.rightSideImageView2.setImageResource(R.drawable.edit_pen);
            }

            // The first right header button is always shown; the second one only for a camera the
            // current user owns.
            CameraDevice.setViewVisible(View.VISIBLE, headerBar.rightButtonHolder, true);
            CameraDevice device = selectedDevice;
            if (device != null) {
                CameraDevice.setViewVisible(View.VISIBLE, headerBar.rightButtonHolder2, device.belongsToCurrentUser());
            }

            titleText = headerBar.centerText;
        } else {
            titleText = new TextView(this);
        }

        titleText = headerBar.centerText;

        eventsRecycler = findViewById(R.id.eventsRecyclerView);
        labelList = findViewById(R.id.britetorLabelList);
        ListView textList = findViewById(R.id.britetorTextList);
        britetorContainer = findViewById(R.id.britetorContainer);
        ptzContainer = findViewById(R.id.ptzContainer);
        labelContainer = findViewById(R.id.relativeLayout13);
        createAlertText = findViewById(R.id.createAlertText);
        touchObserver = findViewById(R.id.touchObserver);
        labelCancelButton = findViewById(R.id.labelCancelButton);
        britetorSearchView = findViewById(R.id.britetorSearchView);
        labelTextContainer = findViewById(R.id.labelTextContainer);
        swipeContainer = findViewById(R.id.swipe_container);
        eventButton = findViewById(R.id.eventButton);
        emptyClipsText = findViewById(R.id.emptyPublicClipsText);
        calendarIcon = findViewById(R.id.calendar);
        britetorIcon = findViewById(R.id.britetor_icon);
        ptzIcon = findViewById(R.id.ptz_icon);
        micIcon = findViewById(R.id.mic_icon);
        talkBackLayout = findViewById(R.id.talkBackLayout);
        repeatSwitch = findViewById(R.id.repeatSwitch);
        micButton = findViewById(R.id.micButton);
        pressButtonText = findViewById(R.id.pressButtonText);
        talkProgressBar = findViewById(R.id.talkProgressBar);
        micButtonImage = findViewById(R.id.micButtonImage);
        talkHereText = findViewById(R.id.talkHereText);

        thumbnailView = (ImageView) findViewById(R.id.imageView1);
        hintTextView = (TextView) findViewById(R.id.textView1);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar1);
        statusText = (TextView) findViewById(R.id.statusText);
        plugIcon = (ImageView) findViewById(R.id.plug);
        batteryIcon = (ImageView) findViewById(R.id.batterylevel);
        batteryPercentText = (TextView) findViewById(R.id.batteryLevelPercentage);
        settingsCog = (ImageView) findViewById(R.id.settingsCog);

        background = findViewById(R.id.background);
        mainLayout = findViewById(R.id.relativeLayout);
        secondaryLayout = findViewById(R.id.relativeLayout1);
        bottomLayout = findViewById(R.id.relativeLayout12);
        calendarDateText = findViewById(R.id.calendarDate);
        calendarDateText.setText("");
        prevDateButton = findViewById(R.id.prevDateButton);
        nextDateButton = findViewById(R.id.nextDateButton);
        cancelButton = findViewById(R.id.cancelButton);
        eventInfoText = findViewById(R.id.eventInfoText);
        labelCountText = findViewById(R.id.britetorListInfo);
        eventInfoText.setTypeface(PelvilorUtils.getTypefaceByIndex(2));
        labelCountText.setTypeface(PelvilorUtils.getTypefaceByIndex(2));
        zoomTouchListener = new ZoomTouchListener(this);
        playbackWarning = (ImageView) findViewById(R.id.playbackWarning);
        // Use a linear layout manager
        eventsRecycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        eventsRecycler.setLayoutManager(layoutManager);

        if (selectedDevice == null) {
            AnalyticsLogger.logEvent("getdevice_null", new Bundle());
        }
        if (selectedDevice != null) {
            AnalyticsLogger.logEvent("getdevice_not_null", new Bundle());
            if (selectedDevice.belongsToCurrentUser()) {
                // The delete menu is attached to the event list only for the owner's camera.
                new DeleteMenuBuilder(this, this, eventsRecycler);
            }
        }

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(eventsRecycler.getContext(), DividerItemDecoration.VERTICAL);
        Drawable verticalDivider = ContextCompat.getDrawable(eventsRecycler.getContext(), R.drawable.divider);
        dividerItemDecoration.setDrawable(verticalDivider);
        eventsRecycler.addItemDecoration(dividerItemDecoration, -1);

        PelvilorUtils.styleProgressBar(talkProgressBar);

        // Create gradient effect for mic icon
        if (micButtonImage != null) {
            // The mic drawable must be a BitmapDrawable for this cast. Drawing the gradient
            // rectangle with SRC_IN keeps the icon's shape and alpha, and replaces its colours
            // with a horizontal gradient from gradientStart to gradientEnd.
            Bitmap bitmap = ((BitmapDrawable) micButtonImage.getDrawable()).getBitmap();
            int color = ((Account) AppConfig.getAccount()).colours.gradientStart;
            int color2 = ((Account) AppConfig.getAccount()).colours.gradientEnd;
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(result);

            mCanvas.drawBitmap(bitmap, 0, 0, null);
            Paint paint = new Paint();
            LinearGradient shader = new LinearGradient(0, 0, bitmap.getWidth(), 0, color, color2, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            mCanvas.drawRect(0, 0, (float) bitmap.getWidth(), (float) bitmap.getHeight(), paint);
            micButtonImage.setImageDrawable(new BitmapDrawable(micButtonImage.getResources(), result));
        }
        micButtonImage.setAlpha(1f);

        talkHereText.setTypeface(PelvilorUtils.getTypefaceByIndex(1));
        eventButton.setTypeface(PelvilorUtils.getTypefaceByIndex(2));

        SpannableString content = new SpannableString(eventButton.getText());
        // Underlines the event button's whole current text.
        content.setSpan(new UnderlineSpan(), 0, eventButton.getText().length(), 0);
        eventButton.setText(content);
        eventButton.setVisibility(View.GONE);

        // Strings list for rekognition list
        labelItems = new ArrayList<BritetorItem>();
        new ArrayList<BritetorItem>();
        // Listeners are set only after labelItems exists, because both the cancel and search paths
        // read it.
        labelCancelButton.setOnClickListener(labelCancelListener);
        britetorSearchView.setOnQueryTextListener(searchQueryListener);

        // current selected labels
        selectedItems = new HashSet<BritetorItem>();

        labelCancelButton.setVisibility(View.GONE);

        // create alert
        createAlertText.setTypeface(PelvilorUtils.getTypefaceByIndex(0));
        SpannableString s3 = new SpannableString(PelvilorUtils.getTranslatedString(this, R.string.create_alert));
        s3.setSpan(new UnderlineSpan(), 0, s3.length(), 0);
        createAlertText.setText(s3);
        // hideIfUnavailable(GONE) always returns GONE, so the create-alert link starts hidden for
        // every camera.
        createAlertText.setVisibility(hideIfUnavailable(View.GONE));
        createAlertText.setOnClickListener(new CoverFlowClickListener(this, 0));

        // hiding events layout
        hidingEventsLayout = (RelativeLayout) findViewById(R.id.relativeLayoutHidingEvents);
        hidingEventsText = (TextView) findViewById(R.id.textViewHidingEvents);

        loadingBar.setVisibility(View.VISIBLE);
        thumbnailView.setVisibility(View.VISIBLE);
        thumbnailView.setBackgroundColor(Color.BLACK);
        thumbnailView.setImageDrawable(getResources().getDrawable(R.drawable.nocamera)); // default to no camera image
        // The thumbnail URL is host/getthumb/deviceId/lastThumb/authToken. The nocamera image
        // shows while it loads and if it fails.
        String s = selectedDevice.host + "/getthumb/" + selectedDevice.deviceId + "/" + selectedDevice.lastThumb + "/" + account.authToken;
        ImageLoader loader = ImageLoaderHelper.getImageLoader();
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.nocamera);
        builder.showImageOnFail(R.drawable.nocamera);
        // Auth headers are passed to the downloader, and results are cached in memory and on disk.
        builder.extraForDownloader(ImageLoaderHelper.authHeaders());
        builder.delayBeforeLoading(0);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        loader.displayImage(s, thumbnailView, builder.build());

        CameraDevice device = selectedDevice;
        // Battery and power indicators are drawn from the device's last known level, mains flag
        // and stale-power flag, using white text.
        PelvilorUtils.updateBatteryIndicator(this, plugIcon, batteryIcon, true, batteryPercentText, Color.WHITE,
                device.batteryLevel,
                device.mainsPowered, device.stalePower);

        if (pressButtonText != null) {
            pressButtonText.setTypeface(regularTypeface);
        }

        if (talkProgressBar != null) {
            talkProgressBar.setMax(100);
        }
        if (emptyClipsText != null) {
            emptyClipsText.setTypeface(regularTypeface);
        }

        if (eventButton != null) {
            eventButton.setOnClickListener(new ButtonClickHandler(0, this));
        }

        // Must exist before any label load, since loadRekognitionLabels takes the account from
        // this client.
        britetorClient = new BaseRequest(account);

        // An exception anywhere in this block skips the rest of it, including setupListeners and
        // the background colours.
        try {
            swipeContainer.setColorSchemeColors(((Account) AppConfig.getAccount()).colours.gradientEnd);
            // title text
            titleText.setTypeface(regularTypeface);
            titleText.setText(AccountManager.truncateText(24, selectedDevice.deviceKey));
            titleText.setVisibility(View.VISIBLE);
            TextView hint = (TextView) findViewById(R.id.hint);
            hintText = hint;
            if (hint != null) {
                hint.setTypeface(hintTypeface);
            }

            updateCloudRecordingText();

            settingsCog.setOnClickListener(new SettingsClickListener(this));

            HeaderBar header = headerBar;
            header.rightListener = cameraTagsListener; // opens the tags screen
            header.rightSideListener = headerListener;

            setupListeners();

            background.setBackgroundColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_grey));
            mainLayout.setBackgroundColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_grey));
            secondaryLayout.setBackgroundColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_grey));
        } catch (Exception ex) {
            ex.toString();
        }

        startSession("live", null);

        hideCalendarControls();

        ImageView calendarImg = (ImageView) findViewById(R.id.calendar);
        calendarImg.setImageResource(R.drawable.calendar_clear);

        // Applies the portrait or landscape layout for the starting orientation, since the system
        // calls onConfigurationChanged only on later changes.
        onConfigurationChanged(getResources().getConfiguration());

        // Binds the label adapter; onResume's notifyDataSetChanged relies on labelAdapter being
        // set here.
        refreshLabelList();

        if (touchObserver != null) {
            touchObserver.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    hideKeyboard();
                }
            });
        }

        // The PTZ controller gets its own CompositeDisposable and session. The continuous-mode
        // switch is restored from the saved preference before listeners are bound.
        PtzControls controls = new PtzControls(this, findViewById(R.id.ptzController));
        PtzController controller = new PtzController(new CompositeDisposable(), new PtzSession(AccountManager.instance), selectedDevice, getAnalytics());
        ptzController = controller;
        boolean state = controls.preferences.getBoolean("ContinuousModeState", false);
        Switch modeSwitch = controls.modeSwitch;
        if (state) {
            modeSwitch.setChecked(true);
            controls.mode = 1; // continuous control mode
        }
        controls.bindListeners(controller);
        modeSwitch.setOnCheckedChangeListener(new ContinuousModeListener(controls, controller));
        ptzController.controls = controls;

        // Widen the PTZ icon so it doesn't get cut off
        ViewGroup.LayoutParams params = ptzIcon.getLayoutParams();
        // The width is multiplied by 1.5 and truncated to int, so 48 px becomes 72 px.
        params.width *= 1.5f;
        ptzIcon.setLayoutParams(params);

        errorReporter = new ErrorReporter(getAnalytics());
    }

    /**
     * Resets the shared suppressPrepend flag so screens opened later do not inherit this screen's
     * filter state, then releases any player.
     */
    @Override
    public final void onDestroy() {
        PelvilorUtils.suppressPrepend = false;
        super.onDestroy();
        if (streamSession != null) {
            streamSession.release();
        }
    }

    /**
     * Stops the polling thread, any PTZ movement and the live session when the screen leaves the
     * foreground. onResume starts them again.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (liveThread != null) {
            liveThread.running = false;
            liveThread.interrupt();
            liveThread = null;
        }

        if (ptzController != null && ptzController.moving) {
            ptzController.stop();
        }

        if (streamSession != null) {
            stopSession("onPause()");
        }

        // Disables the header's centre text while paused.
        headerBar.setCenterTextEnabled(false);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0 is handled here.
        if (requestCode != 0) {
            return;
        }
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            swipeContainer.setVisibility(View.GONE);

            if (hintText != null) {
                hintText.setVisibility(View.GONE);
            }

            emptyClipsText.setVisibility(View.GONE);

            startTalkback();
        } else if (!shouldShowRequestPermissionRationale(micPermissions[0])) {
            AnalyticsLogger.logPopupView("device_dtls_talk_perm_p");
            showErrorDialog(0, PelvilorUtils.getTranslatedString(this, R.string.microphone_access),
                    PelvilorUtils.getTranslatedString(this, R.string.requires_access_microphone));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Keeps the screen on while this activity is resumed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // reload controls if we turned any off
        SettingsSync dc = settingsManager = new SettingsSync(selectedDevice, this, new StreamRefreshListener(this));
        boolean enabled = false;
        dc.fetchSettings(false);

        if (hintTextView != null)
            hintTextView.setVisibility(View.GONE);

        if (loadingBar != null)
            loadingBar.setVisibility(View.VISIBLE);

        updatePtzVisibility();
        updateTalkbackVisibility();

        // Posts either the playback warning or its removal; the return value is not used here.
        checkPlaybackWarning();

        // The event list is refreshed from the device's cached thumbnails only when no day is
        // chosen and no event was opened.
        if (cachedDate == null && !eventOpened) {
            PelvilorUtils.postRecyclerUpdate(this, events, selectedDevice.getThumbs(), eventAdapter, eventsRecycler);
        }

        // Replaces any running polling thread so that only the new instance keeps looping.
        if (liveThread != null) {
            liveThread.running = false;
            liveThread.interrupt();
            liveThread = null;
        }

        liveThread = new LiveStreamThread();
        liveThread.start();

        startSession("live", null);

        // Label gating repeats loadRekognitionLabels' checks. When analytics are off, the list is
        // emptied, search is hidden, a not-enabled message is shown, and an analytics event is
        // sent.
        if (selectedDevice.isIpCamModel() || selectedDevice.isCanadianRegion()) {
            if (selectedDevice.config != null && selectedDevice.config.has("analytics_enabled")) {
                if (selectedDevice.config.optInt("analytics_enabled") == 1) {
                    enabled = true;
                }
            } else {
                enabled = selectedDevice.snapshotEnabled;
            }
            if (!enabled) {
                labelItems.clear();
                labelAdapter.notifyDataSetChanged();
                britetorSearchView.setVisibility(View.GONE);
                setEmptyMessage(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.britetor_not_enabled));
                sendBritetorAnalytics("message_analytics_not_enabled_for_device", null);
            } else {
                setEmptyMessage("");
                loadRekognitionLabels();
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Moves to the latest tagged day strictly before cachedDate, if any. With cachedDate on day 10
     * and tags on days 4, 8 and 9, result goes 4, 8, 9 and ends at 9.
     */
    public void prevDateSelected(View v) {
        CalendarDay cachedClone = cachedDate;
        CalendarDay result = cachedClone;

        ArrayList<String> tagList = selectedDevice.tags;
        if (tagList != null) {
            for (String tag : tagList) {
                // Parse out date components
                String year = tag.substring(0, 4);
                String month = tag.substring(5, 7);
                String day = tag.substring(8, 10);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, Integer.parseInt(year));
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
                calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);

                CalendarDay cd = CalendarDay.from(calendar);
                // The first earlier tag seeds result; after that, only an earlier tag later than
                // result replaces it.
                if (result.equals(cachedClone)) {
                    if (cd.isBefore(cachedDate)) {
                        result = cd;
                    }
                } else {
                    if (cd.isBefore(cachedDate) && cd.isAfter(result)) {
                        result = cd;
                    }
                }
            }
        }

        if (!result.equals(cachedClone)) {
            calendarView.setDateSelected(cachedDate, false);
            calendarView.setDateSelected(result, true);

            // If the month changed, page the calendar back
            int curMonth = cachedDate.getMonth();
            // Only the month number is compared, and the calendar is paged back by one month.
            if (result.getMonth() != curMonth) {
                calendarView.goToPrevious();
            }
            cachedDate = result;
            refreshDateData();
            AnalyticsLogger.logButtonClick("calendar_prev_day_b");
        }
    }

    /**
     * Wires the event cell clicks, pull-to-refresh, and the calendar, label and PTZ icons. Each
     * icon toggles its panel and closes the others.
     */
    public final void setupListeners() {
        eventsRecycler.addOnItemTouchListener(new RecyclerTouchListener(getBaseContext(), eventsRecycler, new RecyclerTouchListener.ItemClickListener() {
            @Override
            public final void onItemClick(View view, int i) {
                view.setPressed(true);
                AnalyticsLogger.logButtonClick("device_dtls_event_cell_b");
                try {
                    // The clicked position indexes into the device's thumbs list, which the event
                    // list is expected to mirror. Any exception, such as an index out of range, is
                    // swallowed and nothing opens.
                    BaseActivity.selectedCamera = (CameraRecord) selectedDevice.getThumbs().get(i);

                    // Paid events open with a "RestrictedEvent" extra of "true" and a slide
                    // animation; both paths set eventOpened so the list is not reloaded on return.
                    if (PelvilorUtils.isPaidEvent(selectedDevice.getThumbs(), BaseActivity.selectedCamera)) {
                        eventOpened = Boolean.TRUE;
                        Intent intent = new Intent(ActivityCoverFlowStream.this, ActivityEventFlow.class);
                        Bundle b = new Bundle();
                        b.putString("RestrictedEvent", "true");
                        intent.putExtras(b);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else {
                        eventOpened = Boolean.TRUE;
                        startActivity(new Intent(ActivityCoverFlowStream.this, ActivityEventFlow.class));
                    }
                } catch (Exception ex) {
                    ex.toString();
                }
            }

            @Override
            public final void onItemLongPress(View view, int i) {
            }

            @Override
            public final void onItemTouchDown(View view) {
            }

            @Override
            public final void onItemTouchUp(View view) {
            }
        }));

        // allow refresh of streams
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                if (refreshEnabled) {
                    return;
                }

                // A refresh clears cached streams, the chosen day and label selections, then
                // reloads labels and reapplies the empty filter.
                CameraDevice device = selectedDevice;
                device.streams = null;
                device.refresh();
                cancelCalendarSelection();
                clearSelections();
                loadRekognitionLabels();
                refreshDateData();
            }
        });

        if (calendarIcon != null) {
            calendarIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // If the calendar is already showing, close it
                    if (calendarPopup != null) {
                        // A second tap on the calendar icon closes the open popups instead of
                        // reopening them.
                        if (calendarPopup.isShowing()) {
                            dismissCalendarPopups();
                            return;
                        }
                    }
                    showCalendarPopup();
                }
            });
        }

        if (britetorIcon != null) {
            britetorIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Closing the label panel calls refreshDateData, which applies the labels
                    // chosen while it was open.
                    if (britetorContainer.getVisibility() == View.VISIBLE) {
                        showEventList();
                        refreshDateData();
                        AnalyticsLogger.logButtonClick("britetor_view_off_b");
                    } else {
                        // Opening the label panel hides PTZ and talkback, swaps the list for the
                        // label panel, and shows the eventButton.
                        ptzContainer.setVisibility(View.INVISIBLE);

                        if (ptzIcon.getVisibility() == View.VISIBLE) {
                            hidePtzView();
                        }

                        hideTalkbackView();
                        if (selectedItems.size() > 0) {
                            labelContainer.setVisibility(View.VISIBLE);
                            labelCancelButton.setVisibility(View.VISIBLE);
                        }
                        eventsRecycler.setVisibility(View.INVISIBLE);
                        eventButton.setVisibility(View.VISIBLE);
                        britetorContainer.setVisibility(View.VISIBLE);
                        refreshLabelList();
                        showCalendarControls();
                        // Create-alert appears only with at least one label selected and on an
                        // owned or shared camera.
                        createAlertText.setVisibility(hideIfUnavailable(selectedItems.size() <= 0 ? View.GONE : View.VISIBLE));
                        AnalyticsLogger.logButtonClick("britetor_view_on_b");
                    }
                }
            });
        }

        if (ptzIcon != null) {
            ptzIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (ptzContainer.getVisibility() == View.VISIBLE) {
                        hidePtzView();
                    } else {
                        // Opening PTZ closes the calendar, talkback and label bar, and shows the
                        // shaded icon until hidePtzView resets it.
                        ptzIcon.setImageResource(R.drawable.ptz_shaded);
                        dismissCalendarPopups();
                        hideCalendarControls();

                        showEventList();
                        hideTalkbackView();
                        labelContainer.setVisibility(View.GONE);
                        labelCancelButton.setVisibility(View.GONE);
                        ptzContainer.setVisibility(View.VISIBLE);
                        eventsRecycler.setVisibility(View.INVISIBLE);
                        eventButton.setVisibility(View.VISIBLE);

                        AnalyticsLogger.logButtonClick("ptz_view_on_b");
                    }
                }
            });
        }
    }

    /**
     * Marks the end time as the picker's target and opens TimePickerFragment, seeded with the
     * current end time.
     */
    public void showTimeEndPickerDialog(View v) {
        timePickerTarget = 2;

        Bundle args = new Bundle();
        // withHour and withMinute keep the current seconds and nanoseconds, so the argument can
        // read like "23:59:12.345" rather than "23:59".
        args.putString("time", LocalTime.now().withHour(endHour).withMinute(endMinute).toString());

        TimePickerFragment t6 = new TimePickerFragment();
        t6.setArguments(args);

        t6.show(getFragmentManager(), "calendarTimePicker");
    }

    /**
     * Same as the end picker, but the target is 1 and the seed is the start time.
     */
    public void showTimeStartPickerDialog(View v) {
        timePickerTarget = 1;

        Bundle args = new Bundle();
        args.putString("time", LocalTime.now().withHour(startHour).withMinute(startMinute).toString());

        TimePickerFragment t6 = new TimePickerFragment();
        t6.setArguments(args);

        t6.show(getFragmentManager(), "calendarTimePicker");
    }

    /**
     * Clears the chosen day and resets the time window to its defaults, updating the buttons if
     * they exist.
     */
    public final void cancelCalendarSelection() {
        AnalyticsLogger.logButtonClick("calendar_cancel_b");
        dismissCalendarPopups();
        hideCalendarControls();

        // unselect the displayed date
        if (calendarView != null) {
            // calendarView exists only after the first calendar popup, hence the check.
            calendarView.setDateSelected(cachedDate, false);
        }

        cachedDate = null;
        selectedTime = null;
        startHour = 0;
        startMinute = 0;
        endHour = 23;
        endMinute = 59;
        if (startTimeButton != null) {
            startTimeButton.setText(String.format("%02d", startHour) + ":" + String.format("%02d", startMinute));
        }
        if (endTimeButton != null) {
            endTimeButton.setText(String.format("%02d", endHour) + ":" + String.format("%02d", endMinute));
        }

        // Must run after cachedDate is cleared so the flag reflects the cleared state.
        updateRecordingFlag();
    }

    /**
     * Closes the live performance report with a "cancel" mark and the given reason, then discards
     * the timer.
     */
    public final void stopLiveSession(String reason) {
        // Report session duration
        if (perfTimer != null) {
            perfTimer.mark("cancel");
            // The reason entry is added only for a started, unsent timer holding at most 25
            // entries.
            if (perfTimer.started && !perfTimer.sent && perfTimer.entries.size() <= 25) {
                JSONObject q = new JSONObject();
                try {
                    q.put("reason", reason);
                } catch (JSONException eo) {
                }
                perfTimer.entries.add(q);
            }
            perfTimer.stop();
            // Nulling the timer lets the polling thread's start path create a fresh one.
            perfTimer = null;
        }
    }

    /**
     * Resets every selected label's state to 0 and empties selectedItems, then posts a UI update.
     */
    public final void clearSelections() {
        updateRecordingFlag();
        // Clear selections from previous events
        Iterator<BritetorItem> i = selectedItems.iterator();
        while (i.hasNext()) {
            BritetorItem it = i.next();
            it.state = 0;
            i.remove();
        }

        runOnUiThread(new CoverFlowUiUpdater(this, 1));
    }

    // end of the selected time range; ranges whose end is not before the start lie on the start's day
    public final long getEndTimeMillis() {
        // Starts from selectedTime, or 0 with no day chosen. With start 08:00 and end 17:30 the
        // result is selectedTime - 24 h + 17.5 h; with start 22:00 and end 06:00 it is
        // selectedTime + 6 h, one day later than the same-day case.
        long startTime = selectedTime == null ? 0L : selectedTime.getTime();
        // The end is not before the start when its hour is later, or when the hours are equal and
        // its minute is not earlier.
        if (endHour >= startHour && (endHour != startHour || endMinute >= startMinute)) {
            startTime = startTime - 24 * 60 * 60 * 1000L + endHour * 60 * 60 * 1000;
        } else {
            startTime = startTime + endHour * 60 * 60 * 1000;
        }
        return startTime + endMinute * 60 * 1000;
    }

    public final long getStartTimeMillis() {
        Date time = this.selectedTime;
        // The start is selectedTime minus one day plus the start hour and minute, so 08:30 gives
        // selectedTime - 15.5 h. loadRekognitionLabels adds the day back.
        return time == null ? 0L : time.getTime() - 24 * 60 * 60 * 1000L + startHour * 60 * 60 * 1000 + startMinute * 60 * 1000;
    }

    /**
     * Polls the device while running is true. On its first pass it does the one-off start work,
     * then once a second it applies the device status to the screen and the live session.
     */
    public final class LiveStreamThread extends Thread {
        /**
         * Cleared by onPause, onResume and onOnline to end the loop.
         */
        public boolean running = true;
        /**
         * True only until the first pass with a valid token finishes the start work.
         */
        public boolean needsStart = true;
        /**
         * The stillMode that the current session was built for. The starting value "default" and
         * null both differ from any real mode, so the next live pass rebuilds the session.
         */
        public String lastMode = "default";
        /**
         * The last still image URL loaded, so the same still is not fetched twice.
         */
        public String lastImageUrl = "";
        /**
         * Zero so that the first pass fetches settings at once.
         */
        public long lastCheckTime = 0L;

        /**
         * Turns the device's status and stillMode into status text and session actions, for one
         * pass of the thread.
         */
        public final synchronized void handleDeviceState(CameraDevice d) {
            // While playback is blocked, the warning stays up and no status text or session
            // changes happen.
            if (checkPlaybackWarning()) {
                return;
            }
            if (!AccountManager.instance.isTokenValid()) {
                return;
            }
            // Any status other than 4 shows a status message chosen by code. It then clears
            // lastMode, marks the performance timer, and closes the live report.
            if (d.statusCode != 4) {
                runOnUiThread(new NotLiveStateUpdater(ActivityCoverFlowStream.this));
                int status = d.statusCode;
                if (1 == status) {
                    showStatus(PelvilorUtils.getTranslatedString(ActivityCoverFlowStream.this, R.string.offline));
                } else if (6 == status) {
                    showStatus(getResources().getString(R.string.feed_cannot_start_connection));
                    // The dialog is shown once; later passes with status 6 only update the status
                    // text.
                    if (!feedErrorShown) {
                        AnalyticsLogger.logPopupView("device_dtls_live_unavailable_p");
                        showErrorDialog(4, "Live feed unavailable",
                                PelvilorUtils.getTranslatedString(ActivityCoverFlowStream.this, R.string.feed_cannot_start_connection));
                        feedErrorShown = Boolean.TRUE;
                    }
                } else if (5 == status) {
                    showStatus(PelvilorUtils.getTranslatedString(ActivityCoverFlowStream.this, R.string.paused));
                } else if (3 == status) {
                    showStatus(PelvilorUtils.getTranslatedString(ActivityCoverFlowStream.this, R.string.standby));
                } else if (10 == status) {
                    showStatus("Cellular data off");
                } else if (11 == status) {
                    showStatus(PelvilorUtils.getTranslatedString(ActivityCoverFlowStream.this, R.string.no_video));
                } else {
                    showStatus(PelvilorUtils.getTranslatedString(ActivityCoverFlowStream.this, R.string.offline));
                }
                // Clearing lastMode makes the session be rebuilt once the device returns to status
                // 4.
                lastMode = null;
                if (perfTimer != null) {
                    perfTimer.mark(CameraDevice.describeStatus(selectedDevice.statusCode));
                }
                stopLiveSession("notlive");
            } else {
                boolean enabled;
                // IP cam models are always treated as video_only; other devices need a non-empty
                // stillMode.
                if (d.isIpCamModel()) {
                    d.stillMode = "video_only";
                    enabled = true;
                } else {
                    enabled = !d.stillMode.isEmpty();
                }
                // The session changes only when the mode differs from lastMode. For example, with
                // "normal", live true and lastMode "default", a session starts and lastMode
                // becomes "normal", and later passes in the same mode do nothing.
                if (enabled && !d.stillMode.equalsIgnoreCase(lastMode)) {
                    // only if the mode changes, recreate the live session.
                    if (d.live) {
                        showStatus(PelvilorUtils.getTranslatedString(getApplicationContext(), R.string.connecting___));
                        // audio_stills closes the current live report and posts LiveStreamRunnable
                        // with (true, true). normal and video_only post it with (false, true).
                        if ("audio_stills".equalsIgnoreCase(d.stillMode)) {
                            stopLiveSession("audio_stills_mode");
                            runOnUiThread(new LiveStreamRunnable(ActivityCoverFlowStream.this, true, true));
                        } else if ("normal".equalsIgnoreCase(d.stillMode)) {
                            runOnUiThread(new LiveStreamRunnable(ActivityCoverFlowStream.this, false, true));
                        } else if ("video_only".equalsIgnoreCase(d.stillMode)) {
                            runOnUiThread(new LiveStreamRunnable(ActivityCoverFlowStream.this, false, true));
                        }
                        // lastMode is updated only when the device was live, so a non-live device
                        // in a new mode is retried on later passes.
                        lastMode = d.stillMode;
                    }
                    // Stills mode is handled whether or not the device reports live, and it shows
                    // the live-stills status.
                    if ("stills".equalsIgnoreCase(d.stillMode)) {
                        stopLiveSession("stills_mode");
                        runOnUiThread(new LiveStreamRunnable(ActivityCoverFlowStream.this, true, false));
                        lastMode = d.stillMode;
                        showStatus(PelvilorUtils.getTranslatedString(getApplicationContext(), R.string.live_stills));
                    }
                } else if (!d.live && !"stills".equalsIgnoreCase(d.stillMode)) {
                    // Stop session silently -- lost connection.
                    stopSession("lost_connection");
                    lastMode = null;
                }
            }

            // Runs for any status code, reloading the still only when the device's lastStill URL
            // changes.
            if (("audio_stills".equalsIgnoreCase(d.stillMode) || "stills".equalsIgnoreCase(d.stillMode)) && !lastImageUrl.equalsIgnoreCase(d.lastStill)) {
                // Only reload the still when the image changes
                lastImageUrl = d.lastStill;
                runOnUiThread(new StillImageLoader(ActivityCoverFlowStream.this, thumbnailView));
            }
        }

        /**
         * Marks the device not live before the loop, so the first pass does not take the live
         * branch until a status update sets live again.
         */
        @Override
        public final void run() {
            CameraDevice d = selectedDevice;
            d.live = false;

            while (running) {
                try {
                    AccountManager account = AccountManager.instance;
                    if (account.isTokenValid()) {
                        // Reload the device settings every 30 seconds
                        if (System.currentTimeMillis() - lastCheckTime > 30000L && account.isTokenValid()) {
                            if (!selectedDevice.settingsLoading) {
                                SettingsSync connector = new SettingsSync(selectedDevice, ActivityCoverFlowStream.this);
                                connector.new FetchSettingsTask(false).execute(new String[0]);
                            }
                            lastCheckTime = System.currentTimeMillis();
                        }

                        if (needsStart) {
                            // When camera version checking is on, an outdated camera brings up an
                            // update-required dialog at start.
                            if (AppConfig.checkCameraVersion && isAppOutdated(ActivityCoverFlowStream.this)) {
                                AnalyticsLogger.logPopupView("device_dtls_upgrade_camera_p");
                                showErrorDialog(8, PelvilorUtils.getTranslatedString(ActivityCoverFlowStream.this, R.string.update_required),
                                        PelvilorUtils.getTranslatedString(ActivityCoverFlowStream.this, R.string.update_app_best_functionality));
                            }
                            System.currentTimeMillis();
                            // Events load at start only when no day is chosen and no event was
                            // opened.
                            if (cachedDate == null && !eventOpened) {
                                CameraDevice device = selectedDevice;
                                device.streams = null;
                                device.refresh();
                                new LoadEventsTask(false).execute(new String[0]);
                            }

                            // A performance timer for "view_live" is created only if none exists,
                            // tagged with the node id and device id, and marked at "livecommand".
                            if (perfTimer == null) {
                                perfTimer = new PerformanceTimer(ActivityCoverFlowStream.this);
                                perfTimer.action = "view_live";
                                perfTimer.offset = 0.0;
                                JSONObject perfObj = new JSONObject();
                                try {
                                    perfObj.put("device", selectedDevice.getNodeId() + "." + selectedDevice.deviceId);
                                } catch (JSONException e) {
                                }
                                PerformanceTimer timer = perfTimer;
                                timer.context = perfObj;
                                timer.begin(timer.action);
                                // command started timer
                                perfTimer.mark("livecommand");
                            }

                            needsStart = false;
                            showStatus(PelvilorUtils.getTranslatedString(ActivityCoverFlowStream.this, R.string.contacting_camera___));

                            AccountManager sf = AccountManager.instance;
                            ArrayList<CameraDevice> list = new ArrayList<>();
                            list.add(selectedDevice);
                            // Requests a fresh status for this device only.
                            sf.requestStatus(list);

                            // Waits 1.5 seconds after the status request before the first
                            // handleDeviceState.
                            Thread.sleep(1500L);
                        }

                        // After the first pass, each iteration sleeps one second, so the screen
                        // reflects device state about once a second.
                        handleDeviceState(d);
                        Thread.sleep(1000L);
                    }
                } catch (Exception ex) {
                }
            }
            interrupt();
        }
    }

    /**
     * Greys each calendar day that has no recording. With no tag list, no day is greyed.
     */
    public final class GreyDayDecorator implements DayViewDecorator {
        @Override
        public final void decorate(DayViewFacade view) {
            view.addSpan(new ForegroundColorSpan(Color.LTGRAY));
        }

        @Override
        public final boolean shouldDecorate(CalendarDay day) {
            if (BaseActivity.selectedDevice.tags != null) {
                return !hasRecordingsOn(day);
            }
            return false;
        }
    }

    /**
     * Disables each calendar day that has no recording. With no tag list, every day is disabled,
     * so nothing can be picked.
     */
    public final class DisabledDayDecorator implements DayViewDecorator {
        @Override
        public final void decorate(DayViewFacade view) {
            view.setDaysDisabled(true);
        }

        @Override
        public final boolean shouldDecorate(CalendarDay day) {
            if (BaseActivity.selectedDevice.tags != null) {
                return !hasRecordingsOn(day);
            }
            return true;
        }
    }

    /**
     * Loads the device's alerts and alert count in the background, then posts list updates.
     * showProgress chooses between a full rebuild and a load-more update.
     */
    public final class LoadEventsTask extends AsyncTask<String, Void, String> {
        public final ActivityCoverFlowStream stream = ActivityCoverFlowStream.this;
        public boolean showProgress = false;

        public LoadEventsTask(boolean showProgress) {
            this.showProgress = showProgress;
        }

        @Override
        public final String doInBackground(String... params) {
            AccountManager account = AccountManager.instance;
            account.loadAlerts(selectedDevice, 0L, 0L, null, 0);
            account.loadAlertCount(selectedDevice);
            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            // Without progress, the list is rebuilt again through StreamLoadRunnable. With
            // progress, the empty text is hidden and the recycler is updated in place.
            if (!showProgress) {
                runOnUiThread(new StreamLoadRunnable(this));
            } else {
                if (emptyClipsText != null) {
                    emptyClipsText.setVisibility(View.GONE);
                }
                PelvilorUtils.postRecyclerUpdate(ActivityCoverFlowStream.this, events, selectedDevice.getThumbs(), eventAdapter, eventsRecycler);
            }
            // onPostExecute already runs on the UI thread, so runOnUiThread executes these
            // runnables immediately.
            runOnUiThread(new StreamLoadTask(ActivityCoverFlowStream.this));
        }

        /**
         * onPreExecute runs on the thread that called execute, and the polling thread does so.
         * That is why the UI work here goes through runOnUiThread.
         */
        @Override
        public final void onPreExecute() {
            boolean show = showProgress;
            if (!show) {
                runOnUiThread(new StreamLoadRunnable(this));
            }
            runOnUiThread(new StreamRefreshTask(ActivityCoverFlowStream.this, show));
        }
    }
}
