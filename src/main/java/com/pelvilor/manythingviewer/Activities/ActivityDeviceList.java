/*
 * Shows the account's cameras in a list, grid or tile layout and keeps that display current. The
 * lifecycle methods start and stop several refresh paths: a login-and-load AsyncTask, a
 * five-minute background thread, a one-second reload loop driven by a flag, a thirty-second status
 * poll over the cameras on screen, and an RxJava interval subscription. Each of them ends in
 * refreshDeviceList, which rebuilds deviceItems from AccountManager.instance.visibleCameras on the
 * UI thread and notifies the one adapter both views share. Hiding, unhiding, searching and tag
 * picking change that shared account state or the adapter's query, then call the same refresh.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import app.clip.DeviceListAdapter;
import callbacks.LookupCallback;
import app.ui.shadow.ShadowCallback;
import app.core.ShareErrorCallback;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.CameraDevice;
import app.dialog2.MessageDialogFragment;
import app.header.HeaderBar;
import app.device.tasks.DownloadSuccessCallback;
import session.SessionListener;
import app.tasks.DialogUpdateTask;
import app.ui.handlers.ActivityRefreshRunnable;
import app.ui.handlers.GridSpanSizeLookup;
import app.ui.handlers.HeaderClickListener;
import app.pelvilor.util.PelvilorUtils;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

/**
 * Registered as a SessionListener, so session events arrive through the callbacks at the bottom.
 * Each callback either hands its work to the UI thread or sets a flag for the reload loop.
 */
public class ActivityDeviceList extends ActivityPelvilorActivity implements SessionListener {

  public final String logTag;

  public static final int DEFAULT_FLAG = 0;
  /**
   * Handle of the 30-second RxJava poll that DeviceListHolder creates. Each successful load
   * replaces it, and onPause disposes it.
   */
  public Disposable pollSubscription;

  public HeaderBar header;
  public RecyclerView deviceList;
  public RecyclerView deviceGrid;
  public TextView deviceText;
  public RelativeLayout noDevicesLayout;
  public RelativeLayout cameraListLayout;
  public TextView noCamerasText;
  public DeviceListAdapter deviceAdapter;
  public SwipeRefreshLayout listSwipeRefresh;
  public SwipeRefreshLayout gridSwipeRefresh;
  public RelativeLayout listContainer;
  /**
   * Cameras whose cells are attached to whichever RecyclerView last reported a scroll.
   * scrollListener rebuilds it and statusPollRunnable reads it. setupRecyclerView and onCreate
   * reset it to empty.
   */
  public ArrayList<CameraDevice> visibleDevices;
  /**
   * Backing list shared with deviceAdapter. After refreshDeviceList it holds visibleCameras in
   * order plus one placeholder at the end, so its size is one more than visibleCameras.
   */
  public ArrayList<CameraDevice> deviceItems;

  /**
   * Read once when the activity object is built. The default 0 selects list mode, 1 the grid and 2
   * tiles, and applyViewMode writes the choice back under the same key.
   */
  public int viewMode = AccountManager.instance.prefs.getInt("listViewOrder", 0);

  public Handler reloadHandler;

  public boolean unusedFlagS;
  public boolean unusedFlagT;

  /**
   * Set by onAppActive and cleared by reloadRunnable, so any number of requests inside one second
   * produce a single refresh.
   */
  public boolean reloadRequested = false;
  public final int reloadIntervalMs = 1 * 1000; // 1 second

  public Handler statusPollHandler;
  public final int statusPollIntervalMs = 30 * 1000; // 30 seconds

  /**
   * While true, refreshDeviceList only records updatePending instead of rebuilding the list.
   */
  public boolean updateLocked;
  public boolean updatePending;

  public RefreshThread refreshThread;

  public Spinner tagsSpinner;
  public Set<String> availableTags;

  public ImageView tagDropdownArrow;

  public boolean resumed;

  public SearchView searchView;

  // edit mode of the camera cells, toggled by a long press (EditModeLongClickListener)
  public boolean editMode;
  public boolean skipClick;
  public View leftPanel;
  public View rightPanel;
  public String deviceUid;

  public ActivityDeviceList() {
    this.logTag = "ActivityDeviceList";
  }

  /**
   * Feeds the typed text into the adapter's searchQuery and refreshes. The tag arrow shows only
   * while the query is empty.
   */
  public final SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

    @Override
    public boolean onQueryTextChange(String newText) {
      boolean emptyText = newText.isEmpty();

      if (emptyText) {
        tagDropdownArrow.setVisibility(View.VISIBLE);
      }
      else {
        tagDropdownArrow.setVisibility(View.GONE);
      }

      String searchText = newText;

      deviceAdapter.searchQuery = searchText;
      refreshDeviceList();
      // Returning false from both callbacks leaves the SearchView's default handling in place.
      return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
      return false;
    }
  };

  /**
   * Reschedules itself every second from the finally block, so a refresh that throws does not end
   * the loop. onResume removes pending posts before calling run directly, so only one chain is
   * queued. Only onDestroy removes it for good.
   */
  public final Runnable reloadRunnable = new Runnable() {

    @Override
    public void run() {
      try {
        if (reloadRequested) {
          reloadRequested = false;
          refreshDeviceList();
        }
      }
      finally {
        reloadHandler.postDelayed(reloadRunnable, reloadIntervalMs);
      }
    }
  };

  public final Runnable statusPollRunnable = new Runnable() {
    @Override
    public void run() {
      try {
        // Only cameras currently on screen are polled, and only those whose statusCode is 3 or 4.
        // Each gets its own MotionThumbsTask.
        for (int i = 0; i < visibleDevices.size(); i++) {
          if ((visibleDevices.get(i).statusCode == 4) || (visibleDevices.get(i).statusCode == 3)) {

            // update status
            CameraDevice c = visibleDevices.get(i);
            c.new MotionThumbsTask().execute(new String[0]);
          }
        }
      }
      finally {
        // As in reloadRunnable, posting from finally keeps the 30-second cycle alive even if
        // starting a task throws. onPause and onDestroy remove it.
        statusPollHandler.postDelayed(statusPollRunnable, statusPollIntervalMs);
      }
    }
  };

  /**
   * Background loop that asks AccountManager to refresh statuses every five minutes and then
   * rebuilds the list. onPause stops it by clearing running and interrupting. The interrupt wakes
   * the sleep with an InterruptedException, the catch swallows it, and the while check then exits.
   */
  public final class RefreshThread extends Thread {
    public boolean running;

    @Override
    public void run() {
      running = true;
      while (running) {
        try {
          sleep(5 * 60 * 1000); // 5*60 seconds

          // Checked again after waking, so a stop request that arrives during the sleep skips the
          // refresh.
          if (running) {
            AccountManager.instance.refreshStatus();
            refreshDeviceList();
          }
        }
        catch (Exception e) {
          // keep polling while running
        }
      }
    }
  }

  /*
  ===============================================================================
  onResume()
  ===============================================================================
   */
  @Override
  public final void onResume() {
    super.onResume();

    resumed = true;

    cloudLogin = false;

    // user is not logged in, show login activity
    if (!"true".equals(AccountManager.instance.prefs.getString("isLoggedIn", "0"))) {
      startActivity(new Intent(ActivityDeviceList.this, ActivityWelcomeScreen.class));
    }

    // Each resume starts a fresh login and load; see DeviceListHolder.
    new DeviceListHolder().execute(new String[0]);

    // onPause sets the field to null, so a new thread object is made for each resume; a Thread can
    // be started only once.
    if (refreshThread == null) {
      refreshThread = new RefreshThread();
    }
    refreshThread.start();

    if (analytics != null) {
      // The analytics queue worker is rebuilt when it is missing or has stopped, which is the
      // state onPause leaves it in by clearing running.
      if ((analytics.worker == null) || (analytics.worker != null && analytics.worker.running == false)) {
        analytics.worker = analytics.new QueueWorker();
        analytics.initQueues();
        analytics.worker.start();
      }
    }

    startSession("live", null);

    // Removing pending posts before calling run directly starts the poll at once and leaves
    // exactly one delayed post queued, even after repeated resumes.
    statusPollHandler.removeCallbacks(statusPollRunnable);
    statusPollRunnable.run();

    reloadHandler.removeCallbacks(reloadRunnable);
    reloadRunnable.run();

    // The plain Handler is bound to the main thread here, so DialogUpdateTask runs there two
    // seconds after resume.
    new Handler().postDelayed(new DialogUpdateTask(2, this), 2000);
  }

  /*
  ===============================================================================
  onPause()
  ===============================================================================
   */
  @Override
  public final synchronized void onPause() {
    super.onPause();
    resumed = false;
    
    // Hidden-camera changes from showDevices and hideDeviceListener are saved here when the screen
    // is left.
    AccountManager.instance.saveHiddenCameras();

    // The interrupt is needed because the thread would otherwise sleep for up to five minutes
    // before it sees running set to false.
    if (refreshThread != null) {
      refreshThread.running = false;
      refreshThread.interrupt();
    }
    refreshThread = null;

    if (analytics != null) {
      if (analytics.worker != null) {
        analytics.worker.running = false;
      }
    }

    // Only the status poll is removed here; reloadRunnable keeps rescheduling until onDestroy.
    statusPollHandler.removeCallbacks(statusPollRunnable);
    if (pollSubscription != null && !pollSubscription.isDisposed()) {
      pollSubscription.dispose();
    }
  }

  /*
  ===============================================================================
  onDestroy()
  ===============================================================================
   */
  @Override
  public final synchronized void onDestroy() {
    super.onDestroy();
    statusPollHandler.removeCallbacks(statusPollRunnable);
    reloadHandler.removeCallbacks(reloadRunnable);
  }

  /*
  ===============================================================================
  setupRecyclerView()
  ===============================================================================
   */
  public final void setupRecyclerView(final RecyclerView recyclerView, int columns) {
    // Both the list and the grid use a GridLayoutManager; the list is simply one column. This lets
    // scrollListener cast either layout manager to GridLayoutManager.
    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, columns);
    gridLayoutManager.setSpanSizeLookup(new GridSpanSizeLookup(this, gridLayoutManager));

    recyclerView.setLayoutManager(gridLayoutManager);

    final RecyclerViewTouchActionGuardManager tm = new RecyclerViewTouchActionGuardManager();
    // While item animations run, the touch guard takes vertical scroll gestures so they do not
    // reach the list.
    tm.setInterceptVerticalScrollingWhileAnimationRunning(true);
    tm.setEnabled(true);

    final RecyclerViewDragDropManager idm = new RecyclerViewDragDropManager();

    idm.setOnItemDragEventListener(emptyDragListener);
    // With both long-press and touch initiation turned off, no gesture in this code starts a drag,
    // and emptyDragListener ignores drag events.
    idm.setInitiateOnLongPress(false);
    idm.setInitiateOnTouch(false);
    idm.setDragStartItemAnimationDuration(250);

    // wrap the adapter for drag and drop (the adapter must have stable ids)
    RecyclerView.Adapter wrappedAdapter = idm.createWrappedAdapter(deviceAdapter);

    final SimpleItemAnimator animator = new DraggableItemAnimator();
    // Change animations are off, so updated cells are redrawn in place rather than cross-faded.
    animator.setSupportsChangeAnimations(false);

    recyclerView.setAdapter(wrappedAdapter);
    recyclerView.setItemAnimator(animator);

    // attach the touch guard
    tm.attachRecyclerView(recyclerView);

    // attach the drag manager; it also starts the edge-effect decorator for the layout's
    // orientation
    idm.attachRecyclerView(recyclerView);

    // The drag manager is kept as the view's tag so it can be read back from the RecyclerView
    // later.
    recyclerView.setTag(idm);

    recyclerView.addOnScrollListener(scrollListener);

    // Both RecyclerViews share one adapter, so the second call repeats this assignment with the
    // same listener.
    deviceAdapter.callback = hideDeviceListener;

    // Clears the on-screen set. It stays empty until scrollListener fires, and until then
    // statusPollRunnable polls nothing.
    visibleDevices = new ArrayList<>();
  }

  /*
  ===============================================================================
  onCreate()
  ===============================================================================
   */
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_device_list);

    AnalyticsLogger.logPageView("device_list_v");

    // remember this screen as the last one shown
    AccountManager.instance.prefsEditor.putInt("lastScreen", 1);
    // commit writes synchronously, so the value is stored before the layout setup continues.
    AccountManager.instance.prefsEditor.commit();

    header = new HeaderBar((RelativeLayout) findViewById(R.id.header), this);
    header.setCenterTextVisibility(View.VISIBLE);
    header.setRightImageVisibility(View.VISIBLE);

    // set right header image size
    if (header.rightSideImageView != null) {
      // 40 dp is converted to pixels for the current density, for example 80 px at density 2.0.
      // requestLayout applies the new size.
      header.rightSideImageView.getLayoutParams().width = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        40,
        PelvilorApplication.appContext.getResources().getDisplayMetrics());
      header.rightSideImageView.getLayoutParams().height = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        40,
        PelvilorApplication.appContext.getResources().getDisplayMetrics());
      header.rightSideImageView.requestLayout();
    }

    // Single-account case: fewer than two users, or findSingleActiveUser returns one, and no
    // groups. The left button then shows a home icon without text. onBackPressed uses the opposite
    // test to choose the user picker.
    if ((AccountManager.instance.usersByUid.size() < 2 || findSingleActiveUser() != null)
        && AccountManager.instance.groups.length() == 0) {

      if (header.leftSideImageView != null) {
        header.leftSideImageView.setImageResource(R.drawable.home_icon);
      }

      if (header.leftSideViewText != null) {
        header.leftSideViewText.setVisibility(View.GONE);
      }
      header.setLeftIconSize();
      header.setLeftIconMargins();
    }

    // Title order: the group name if set, otherwise the selected user's name, otherwise "select
    // cameras". The logged-in user's own name also falls back to "select cameras".
    TextView headerText = header.centerText;
    headerText.setText(R.string.select_cameras);

    // user is in a camera group, set header text to group name
    if (AccountManager.instance.selectedGroupName != null && !AccountManager.instance.selectedGroupName.contentEquals("")) {
      headerText.setText(AccountManager.instance.selectedGroupName);
    }
    else if (AccountManager.instance.selectedUserName != null && !AccountManager.instance.selectedUserName.contentEquals("")) {
      headerText.setText(AccountManager.instance.selectedUserName);

      // the logged-in user's own cameras keep the "select cameras" title
      if (AccountManager.instance.findLoggedInUser().userName != null && AccountManager.instance.selectedUserName != null && AccountManager.instance.findLoggedInUser().userName.contentEquals(
        (AccountManager.instance.selectedUserName))) {
        headerText.setText(R.string.select_cameras);
      }
    }
    headerText.setTypeface(PelvilorUtils.getTypefaceByIndex(1));

    listContainer = (RelativeLayout) findViewById(R.id.listContainer);

    deviceList = (RecyclerView) findViewById(R.id.deviceList);
    deviceGrid = (RecyclerView) findViewById(R.id.deviceGrid);
    // leftPanel and rightPanel are only aliases of the list and grid views.
    leftPanel = deviceList;
    rightPanel = deviceGrid;

    deviceText = (TextView) findViewById(R.id.deviceText);
    noDevicesLayout = (RelativeLayout) findViewById(R.id.noDevices);
    cameraListLayout = (RelativeLayout) findViewById(R.id.cameraList);
    RelativeLayout background = (RelativeLayout) findViewById(R.id.background);
    noCamerasText = (TextView) findViewById(R.id.noCamerasText);

    listSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_list);
    gridSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_grid);

    // Only the visible view's pull-to-refresh is enabled, and applyViewMode switches the two with
    // the view mode.
    listSwipeRefresh.setEnabled(true);
    gridSwipeRefresh.setEnabled(false);

    searchView = (SearchView) findViewById(R.id.cameraSearchView);
    searchView.setOnQueryTextListener(searchListener);
    searchView.setIconifiedByDefault(false);

    tagsSpinner = (Spinner) this.findViewById(R.id.tagsSpinner);
    tagDropdownArrow = (ImageView) this.findViewById(R.id.tagDropdownImageView);

    // pull to refresh
    listSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

      @Override
      public void onRefresh() {
        AnalyticsLogger.logButtonClick("device_list_refresh_b");

        new DeviceListHolder().execute(new String[0]);
      }
    });

    // pull to refresh
    gridSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

      @Override
      public void onRefresh() {
        AnalyticsLogger.logButtonClick("device_list_refresh_b");

        new DeviceListHolder().execute(new String[0]);
      }
    });

    noCamerasText.setText(PelvilorUtils.getTranslatedString(this, R.string.havent_set_up_devices));
    deviceText.setTypeface(PelvilorUtils.getTypefaceByIndex(2));
    deviceText.setText(PelvilorUtils.getTranslatedString(this, R.string.problem_connecting_tap_reload));
    deviceText.setVisibility(View.GONE);

    // Seeded with the cached visible cameras so the first layout has content before
    // DeviceListHolder finishes. The placeholder is added later by refreshDeviceList.
    deviceItems = new ArrayList<>();
    deviceItems.addAll(AccountManager.instance.visibleCameras);

    deviceAdapter = new DeviceListAdapter(this, deviceItems);

    visibleDevices = new ArrayList<>();

    DisplayMetrics displaymetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

    // In landscape the list takes 70 percent of the screen width, for example 1344 of 1920 pixels
    // after the int cast.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      int width = (int) (displaymetrics.widthPixels * 0.7f);
      deviceList.getLayoutParams().width = width;
    }

    setupRecyclerView(deviceList, 1);
    // The grid has 2 columns in portrait and 3 in any other orientation.
    setupRecyclerView(deviceGrid, getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT ? 3 : 2);

    // Applying the saved mode also writes it back to preferences and refreshes the list.
    applyViewMode(viewMode);

    header.rightListener = new HeaderClickListener(this);

    // send analytics event
    PelvilorUtils.sendUiAction("viewer_opened", getAnalytics(), true);

    // Both handlers are created on the main thread. onResume uses them and relies on onCreate
    // having run first.
    reloadHandler = new Handler();
    statusPollHandler = new Handler();
  }

  /*
  ===============================================================================
  onBackPressed()
  ===============================================================================
   */
  @Override
  public final void onBackPressed() {
    // Clears the selected user, then picks the next screen. That is the user picker when there are
    // several users with none singled out, or any groups. A demo session logs out instead, and any
    // other case goes to the function screen. The activity finishes in every case.
    AnalyticsLogger.logButtonClick("device_list_back_b");

    PelvilorUtils.setSelectedUserId(null);

    if ((AccountManager.instance.usersByUid.size() >= 2 && null == findSingleActiveUser()) || AccountManager.instance.groups.length() != 0) {
      startActivity(new Intent(ActivityDeviceList.this, ActivitySelectUser.class));
    }
    else if (PelvilorUtils.isDemoSession()) {
      // logOut starts the welcome screen itself, so this branch starts no other activity.
      logOut(null);
    }
    else {
      startActivity(new Intent(ActivityDeviceList.this, ActivitySelectFunction.class));
    }

    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    finish();
  }

  /*
  ===============================================================================
  logOut(View view)
  ===============================================================================
   */
  public void logOut(View view) {
    AnalyticsLogger.logButtonClick("menu_log_out_b");

    PelvilorUtils.logout(getApplicationContext());

    startActivity(new Intent(ActivityDeviceList.this, ActivityWelcomeScreen.class));
  }

  public void showDevices(View view) {
    AccountManager accountManager = AccountManager.instance;
    // Works as a toggle. If anything is hidden, everything is unhidden; otherwise cameras whose
    // statusCode is 2, 9 or 1 are hidden.
    if (accountManager.hiddenCameraIds.size() > 0) {
      AnalyticsLogger.logButtonClick("device_list_unhide_devices_b");

      accountManager.hiddenCameraIds.clear();
      accountManager.refreshVisibleCameras();
      accountManager.saveHiddenCameras();

      refreshDeviceList();
    }
    else {
      AnalyticsLogger.logButtonClick("device_list_hide_offline_devices_b");
      // Loops over a copy because cameras are removed from visibleCameras inside the loop.
      // Removing while indexing the same list would skip the element after each removal.
      ArrayList<CameraDevice> devicesCopy = new ArrayList<>(accountManager.visibleCameras);
      for (int i = 0; i < devicesCopy.size(); i++) {
        CameraDevice c = devicesCopy.get(i);

        if ((c.statusCode == 2)
            || (c.statusCode == 9)
            || (c.statusCode == 1)) {
          // The saved position is the last index of visibleCameras at that moment, and
          // hiddenCameraIds records the camera's group value.
          c.savePosition(accountManager.visibleCameras.size() - 1);
          accountManager.hiddenCameraIds.add(c.group);
          accountManager.visibleCameras.remove(c);
        }
      }

      accountManager.refreshVisibleCameras();
      accountManager.saveHiddenCameras();
      refreshDeviceList();
    }
  }

  /*
  ===============================================================================
  applyViewMode()
  ===============================================================================
   */
  public final void applyViewMode(int mode) {
    // Mode 1 is the grid with 5 dp padding and mode 2 is tiles with no padding; any other value
    // means the list. Modes 1 and 2 both show deviceGrid and differ only through the adapter's
    // filterMode and the padding.
    if (mode == 1) {
      AnalyticsLogger.logButtonClick("device_view_grid_b");

      header.setRightImageResource(R.drawable.grid_pure_icon);

      deviceAdapter.filterMode = 1;

      deviceList.setVisibility(View.GONE);
      deviceGrid.setVisibility(View.VISIBLE);

      listSwipeRefresh.setEnabled(false);
      gridSwipeRefresh.setEnabled(true);

      int padding = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        5,
        getResources().getDisplayMetrics()
      );
      deviceGrid.setPadding(padding, padding, padding, padding);
    }
    else if (mode == 2) {
      AnalyticsLogger.logButtonClick("device_view_tile_b");

      header.setRightImageResource(R.drawable.list_icon);

      deviceAdapter.filterMode = 2;

      deviceList.setVisibility(View.GONE);
      deviceGrid.setVisibility(View.VISIBLE);

      listSwipeRefresh.setEnabled(false);
      gridSwipeRefresh.setEnabled(true);

      // no margins
      deviceGrid.setPadding(0, 0, 0, 0);
    }
    else {
      AnalyticsLogger.logButtonClick("device_view_list_b");

      header.setRightImageResource(R.drawable.grid_icon);

      deviceAdapter.filterMode = 0;

      deviceGrid.setVisibility(View.GONE);
      deviceList.setVisibility(View.VISIBLE);

      gridSwipeRefresh.setEnabled(false);
      listSwipeRefresh.setEnabled(true);
    }

    // The mode is stored under the key the viewMode field reads at construction, so the next visit
    // opens in the same layout.
    AccountManager.instance.prefsEditor.putInt("listViewOrder", mode).commit();

    this.viewMode = mode;
    refreshDeviceList();
  }

  /*
  ===============================================================================
  refreshDeviceList()
  ===============================================================================
   */
  public final void refreshDeviceList() {
    // Called from RefreshThread, the status and reload loops, session callbacks and AsyncTask
    // callbacks. The rebuild is therefore posted to the UI thread, where RecyclerView expects
    // adapter data to change.
    if(!updateLocked) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // placeholder item appended after the real devices
          CameraDevice dummyDevice = new CameraDevice();
          // The placeholder is marked by group "-1" and selectedIndex 1 and is always the last
          // item. For example, three visible cameras give four items.
          dummyDevice.selectedIndex = 1;
          dummyDevice.group = "-1";

          deviceItems.clear();
          deviceItems.addAll(AccountManager.instance.visibleCameras);

          deviceItems.add(dummyDevice);

          deviceAdapter.notifyDataSetChanged();

          // Both spinners are stopped because a pull on either view leads here.
          listSwipeRefresh.setRefreshing(false);
          gridSwipeRefresh.setRefreshing(false);
        }
      });
    }
    else {
      // The skipped refresh is recorded in updatePending rather than run.
      updatePending=true;
    }
  }

  /**
   * Rebuilds visibleDevices from the attached child views when the scroll state changes. It also
   * rebuilds on zero-dy scroll callbacks, such as the one RecyclerView sends after a layout pass.
   * Each child's tag must be an Integer index into deviceItems, and children without a tag are
   * skipped.
   */
  public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

      // get visible items and copy to a new list
      GridLayoutManager m = (GridLayoutManager) GridLayoutManager.class.cast(recyclerView.getLayoutManager());
      int count = m.getChildCount();

      visibleDevices = new ArrayList<>();
      for (int i = 0; i < count; i++) {
        View child = recyclerView.getChildAt(i);
        if (child != null) {
          Object tag = child.getTag();
          if (tag != null) {
            int itemIndex = (int) tag;
            visibleDevices.add(deviceItems.get(itemIndex));
          }
        }
      }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      // Moving scrolls are ignored here; the set is rebuilt once scrolling settles, through
      // onScrollStateChanged.
      if (dy == 0) {
        GridLayoutManager m = (GridLayoutManager) GridLayoutManager.class.cast(recyclerView.getLayoutManager());
        int count = m.getChildCount();

        // get visible items and copy to a new list
        visibleDevices = new ArrayList<>();
        for (int i = 0; i < count; i++) {
          View child = recyclerView.getChildAt(i);
          if (child != null) {
            Object tag = child.getTag();
            if (tag != null) {
              int itemIndex = (int) tag;
              visibleDevices.add(deviceItems.get(itemIndex));
            }
          }
        }
      }
    }
  };

  /**
   * All four callbacks are empty. setupRecyclerView turns off both ways a gesture could start a
   * drag.
   */
  public final RecyclerViewDragDropManager.OnItemDragEventListener emptyDragListener = new RecyclerViewDragDropManager.OnItemDragEventListener() {
    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragPositionChanged(int fromPosition, int toPosition) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    @Override
    public void onItemDragMoveDistanceUpdated(int offsetX, int offsetY) {
    }
  };

  /**
   * Hides one camera when the adapter reports it. Its index in deviceItems equals its index in
   * visibleCameras, because deviceItems copies that list with only the placeholder after it.
   */
  public final DeleteDeviceHolder hideDeviceListener = new DeleteDeviceHolder(this) {

    @Override
    public void onHideDevice(CameraDevice mCameraObject) {

      AnalyticsLogger.logPopupView("device_list_hide_device_b");

      int index = deviceItems.indexOf(mCameraObject);
      CameraDevice realDeviceItem = AccountManager.instance.visibleCameras.get(index);
      // As in showDevices, the saved position is the last index before removal and the camera's
      // group goes into hiddenCameraIds. Persisting the change is left to onPause.
      realDeviceItem.savePosition(AccountManager.instance.visibleCameras.size() - 1);
      AccountManager.instance.hiddenCameraIds.add(realDeviceItem.group);
      AccountManager.instance.visibleCameras.remove(realDeviceItem);

      refreshDeviceList();
    }
  };

  /**
   * Logs in and reloads cameras on a background thread, then rebuilds the UI. onPreExecute may
   * show a dialog. doInBackground logs in, refreshes account data and restarts polling.
   * onPostExecute dismisses the dialog, refreshes the list and collects availableTags.
   */
  public final class DeviceListHolder extends AsyncTask<String, Void, String> {
    public final ActivityDeviceList activity = ActivityDeviceList.this;

    public boolean loginFailed;
    public boolean forceLogin = false;

    public DeviceListHolder() {
      // Every instance made through this constructor forces a login, so the cached-session check
      // in doInBackground is skipped.
      forceLogin = true;
    }

    @Override
    protected String doInBackground(String... arg0) {

      boolean sessionUsable = false;

      if (!forceLogin) {
        ArrayList<CameraDevice> cameras = AccountManager.instance.visibleCameras;
        sessionUsable = cameras != null && cameras.size() > 0 && AccountManager.instance.isTokenValid();
      }

      if (sessionUsable) {
        loginFailed = false;
      }
      else {
        loginFailed = !AccountManager.instance.login();
      }

      // Camera info and status are refreshed after a successful login, and also when there is no
      // stored password.
      if (!loginFailed || AccountManager.instance.password == null || AccountManager.instance.password.isEmpty()) {
        AccountManager.instance.refreshCameraInfo();
        AccountManager.instance.refreshStatus();
      }

      if (!loginFailed) {
        restartSessions();

        ThumbnailCaptureThread thumbnailCapture = new ThumbnailCaptureThread(this);
        thumbnailCapture.start();

        // The previous poll is removed from disposables before the new one is added, so repeated
        // loads keep one entry there.
        if(null != pollSubscription) {
          disposables.remove(pollSubscription);
        }

        // poll every 30 seconds
        TimeUnit unit = TimeUnit.SECONDS;
        Scheduler intervalScheduler = Schedulers.computation();
        Objects.requireNonNull(unit, "unit is null");
        Objects.requireNonNull(intervalScheduler, "scheduler is null");
        // Emits at once, since the initial delay is 0, and then every 30 seconds. subscribeOn and
        // observeOn move each tick's DownloadSuccessCallback onto an io thread.
        Observable<Long> interval = Observable.interval(Math.max(0L, 0L), Math.max(0L, 30L), unit, intervalScheduler);
        Scheduler workScheduler = Schedulers.io();
        Observable<Long> pollObservable = interval.subscribeOn(workScheduler).observeOn(workScheduler);
        Disposable pollSubscriptionNew = pollObservable.subscribe(new DownloadSuccessCallback(11, ActivityDeviceList.this), Functions.ON_ERROR_MISSING);

        pollSubscription = pollSubscriptionNew;

        disposables.add(pollSubscription);
      }

      return null;
    }

    @Override
    protected void onPreExecute() {

      ArrayList<CameraDevice> cameras = AccountManager.instance.visibleCameras;
      boolean b = cameras == null || cameras.size() <= 0;

      // check for valid token
      if (b || !AccountManager.instance.isTokenValid()) {
        // Dialog type 3 appears only when there are no cached cameras or the token is invalid;
        // onPostExecute dismisses it.
        showErrorDialog(3, "", "");
      }
    }

    @Override
    protected void onPostExecute(String result) {
      dismissDialog();

      // no group selected: select the current user
      if (AccountManager.instance.selectedGroupId.contentEquals("") && AccountManager.instance.selectedGroupId.contentEquals("")) {

        AccountManager.instance.selectUser(AccountManager.instance.selectedUser);
      }

      runOnUiThread(new ActivityRefreshRunnable(ActivityDeviceList.this));

      refreshDeviceList();

      if (!loginFailed) {
        // The push-notification redirect runs only after a successful login.
        redirectFromPushNotification();
      }

      // A new set is built on every load. The HashSet drops tags that several cameras share and
      // does not keep their order.
      availableTags = new HashSet<>();
      try {
        Iterator<CameraDevice> it = AccountManager.instance.cameras.iterator();
        while (it.hasNext()) {
          CameraDevice c = it.next();
          JSONArray motionZones = c.motionZones;
          // Each motionZones entry becomes a tag. If a camera's array is null, the exception stops
          // collection there and keeps the tags gathered so far.
          for (int i = 0; i < motionZones.length(); i++) {
            String tag = motionZones.getString(i);
            availableTags.add(tag);
          }
        }
      }
      catch (Exception e) {
        // keep the tags collected so far
      }

      // With neither visible nor hidden cameras the account has none at all, and
      // ShowContentRunnable runs; otherwise ShowProgressRunnable runs.
      if (AccountManager.instance.visibleCameras.size() <= 0 && AccountManager.instance.hiddenCameraIds.size() <= 0) {
        runOnUiThread(new ShowContentRunnable(this));
      }
      else {
        runOnUiThread(new ShowProgressRunnable(this));
      }
    }
  }

  /*
  ===============================================================================
  showTagsDropdown(View v)
  ===============================================================================
   */
  public void showTagsDropdown(View v) {

    // Nothing opens until a load has collected at least one tag.
    if (availableTags == null || availableTags.isEmpty()) {
      return;
    }

    ArrayList<String> tagsList = new ArrayList<>();
    Object[] tags = availableTags.toArray();
    // The blank first entry lets the spinner rest at position 0 without applying a tag. Spinner
    // position p therefore maps to tags[p - 1], so position 1 gives the first tag.
    tagsList.add("");
    for (int i = 0; i < tags.length; i++) {
      tagsList.add((String) tags[i]);
    }

    ArrayAdapter spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tagsList);

    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    tagsSpinner.setAdapter(spinnerArrayAdapter);
    tagsSpinner.setSelection(0, false);

    tagsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        ((TextView) view).setText(null);
        // The chosen view's text was cleared just above, so the spinner itself stays blank and
        // serves only as the list behind the arrow image.
        if (position >= 1) {
          AnalyticsLogger.logButtonClick("tags_dropdown_select_b");
          Object[] tags = availableTags.toArray();
          // The tag fills the search box without submitting, and the adapter filter is also set
          // directly.
          searchView.setQuery((String) tags[position - 1], false);
          deviceAdapter.searchQuery = (String) tags[position - 1];
          refreshDeviceList();
        }
        // Going back to position 0 without animation lets the same tag be chosen again next time.
        tagsSpinner.setSelection(0, false);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        tagDropdownArrow.setVisibility(View.VISIBLE);
      }
    });

    // Opens the dropdown right away, from the same tap that built it.
    tagsSpinner.performClick();
  }

  /*
  ===============================================================================
  openClipChart(View v)
  ===============================================================================
   */
  public void openClipChart(View v) {
    AnalyticsLogger.logButtonClick("device_list_clip_chart_b");

    startActivity(new Intent(this, ActivityClipChart.class));
  }

  /*
   ====================================================
   onEventAdded()
   ====================================================
   */

  @Override
  public void onEventAdded(CameraDevice cameraDevice) {
    // Session callbacks can arrive off the main thread, so their work is posted to the UI thread.
    runOnUiThread(new LookupCallback(8, this, cameraDevice));
  }

  /*
   ====================================================
   onEventRemoved()
   ====================================================
   */
  @Override
  public void onEventRemoved(CameraDevice cameraDevice) {
    runOnUiThread(new ShadowCallback(4, this, cameraDevice));
  }

  @Override
  public void onOnline() {
    runOnUiThread(new ActivityRefreshRunnable(this));
  }

  @Override
  public void onOffline() {
    runOnUiThread(new ActivityRefreshRunnable(this));

  }

  @Override
  public void onAppActive() {
    // Only sets the flag. reloadRunnable does the refresh on its next one-second tick.
    reloadRequested = true;
  }

  /*
  ===============================================================================
  onClosed()
  ===============================================================================
   */
  @Override
  public void onClosed() {

      // Shows a warning as dialog type 3 under the fragment tag "onHdmiError", then redraws the
      // cells.
      MessageDialogFragment newFragment = MessageDialogFragment.newInstanceWithFactory(
        PelvilorUtils.getTranslatedString(ActivityDeviceList.this, R.string.warning___),
        PelvilorUtils.getTranslatedString(ActivityDeviceList.this, R.string.error_occured_try_again),
        3, new ShareErrorCallback(24));
      newFragment.show(ActivityDeviceList.this.getSupportFragmentManager(), "onHdmiError");

    deviceAdapter.notifyDataSetChanged();
  }

  /*
  ===============================================================================
  setConnected()
  ===============================================================================
   */
  @Override
  public void setConnected(boolean connected) {

    // Reports the new connection state in a type 10 dialog, then redraws the cells.
    if (connected) {
      AnalyticsLogger.logPopupView("device_list_hdmi_enabled_p");

      showErrorDialog(10, null, PelvilorUtils.getTranslatedString(getBaseContext(), R.string.hdmi_output_enabled));
    }
    else {
      AnalyticsLogger.logPopupView("device_list_hdmi_disabled_p");

      showErrorDialog(10, null, PelvilorUtils.getTranslatedString(getBaseContext(), R.string.hdmi_output_disabled));
    }

    deviceAdapter.notifyDataSetChanged();
  }

  // redraws the camera cells after editMode changed
  public final void refreshEditMode() {
    // Only redraws the cells; deviceItems is not rebuilt.
    deviceAdapter.notifyDataSetChanged();
  }
}
