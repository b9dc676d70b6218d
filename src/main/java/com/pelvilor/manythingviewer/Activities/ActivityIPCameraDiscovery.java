/*
 * Runs a local-network camera discovery screen: it checks for Wi-Fi, starts a DnssdDiscovery scan
 * on a private HandlerThread, collects reported CameraDevice objects into a shared list shown
 * through DeviceListAdapter, and lets the user install or open a camera by tapping it. Scanner
 * callbacks arrive through DeviceViewContract; most forward to DiscoveryReporter, while
 * onDeviceAdded updates the list and arms a 25 s stop timer. The devices list is shared between
 * the scanner callbacks, the UI click handler and the header statistics, so code that walks it
 * locks on the list. When notifyEnabled is set, leaving or resuming the screen runs LoginTask,
 * which logs in again and opens ActivitySelectFunction.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.camera3.CameraDevice;
import app.camera3.DeviceListAdapter;
import app.camera3.DeviceViewContract;
import app.camera3.DiscoveryReporter;
import app.camera3.DnssdDiscovery;
import app.camera3.ProbeSession;
import app.core.ConverterUtils;
import app.core.MiscHelpers;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.CryptoHelper;
import app.devicesetup.CameraSetupTask;
import app.header.HeaderBar;
import app.live.AppConfig;
import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.BaseActivity;
import app.ui.handlers.CameraListRefresher2;
import app.ui.handlers.CameraListReporter;
import app.ui.handlers.DiscoveryStatusReveal;
import app.ui.handlers.DiscoveryStatusText;
import app.ui.handlers.NoCamerasFoundTask;
import app.ui.handlers.TextRevealTask;

public class ActivityIPCameraDiscovery extends ActivityPelvilorActivity
		implements DeviceViewContract {
	public final         String                  logTag  = "ActivityIPCameraDiscovery";
	public static boolean                 cameraDiscoveryActive;
	public RelativeLayout                        scanNetworkLayout;
	public LinearLayout                          tutorialContinueButton, skipIKnowHolder, moreInfoButton;
	public HeaderBar                             headerBar;
	public ListView                              deviceList;
	public RelativeLayout                        mainPage;
	public ConstraintLayout                      mainPageSecondary;
	public TextView                              topText, scanNetworkText, discoveryHintText,
			                                  skipIKnowText, tipText;
	public DeviceListAdapter                     deviceAdapter;
	public ArrayList<CameraDevice>               devices, adapterDevices;
	public DnssdDiscovery                        discoveryScanner;
	public Handler                               workerHandler;
	public HandlerThread                         workerThread;
	public DiscoveryReporter                     discoveryAnalytics;
	/**
	 * receiverRegistered keeps the connectivity receiver from being registered twice and tells
	 * onDestroy whether to unregister it; stopScanScheduled lets only the first enabled device arm
	 * the scan stop; scanTimeoutPending marks that the no-cameras timeout is queued and the type 3
	 * dialog is still up.
	 */
	public boolean                               receiverRegistered, wasPaused, stopScanScheduled,
			                                  scanTimeoutPending, initialized;
	/**
	 * Holds every CameraSetupTask started by installDevice, so onDestroy can close each task's
	 * httpClient.
	 */
	public ArrayList<CameraSetupTask>            hc;
	public CryptoHelper                          passwordCipher;
	public final ConnectivityReceiver3           receiver             =
			                                      new ConnectivityReceiver3();
	public final              MoreInfoClickListener moreInfoClickListener =
					new MoreInfoClickListener();
	public final              TutorialClickListener tutorialClickListener =
					new TutorialClickListener();  
	public final              HeaderInfoListener    headerInfoListener   =
					new HeaderInfoListener(this);
	public final              LoginPromptHolder     deviceClickListener  =
					new LoginPromptHolder();
	public final              View.OnClickListener  scanClickListener    =
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (isWifiConnected()) {
								startDiscovery();
							}
						}
					};

	/**
	 * Logs in again using the credentials AccountManager holds in lastWarning and pendingAction.
	 * onPreExecute runs on the UI thread, doInBackground on a worker, and onPostExecute back on
	 * the UI thread, where the result is read from the two flags rather than from the returned
	 * value.
	 */
	public final class LoginTask extends AsyncTask<String, Void, String> {
		/**
		 * Both flags start true, so a step that is skipped leaves its failure flag set; if
		 * register fails, networkError stays true as well.
		 */
		public boolean loginFails   = true;
		public boolean networkError = true;
		public String  email        = "", pwd = "";

		@Override
		public final String doInBackground(String... params) {
			AccountManager a = AccountManager.instance;
			a.email = email;
			a.password = pwd;
			loginFails = !a.register(false);
			if (!loginFails) {
				networkError = !a.login();
			}
			if (!networkError) {
				a.loadInstaller();
			}
			if (!networkError) {
				AppConfig.INSTANCE.tryLogin();
			}
			return null;
		}

		@Override
		public final void onPreExecute() {
			super.onPreExecute();
			// Opens the type 3 dialog that onPostExecute closes with dismissDialog.
			showErrorDialog(3, "", "");
			AccountManager a = AccountManager.instance;
			a.loginType = 1;
			// The credentials are copied before PelvilorUtils.logout runs, so they are still
			// available to doInBackground after the logout.
			email = a.lastWarning;
			pwd = a.pendingAction;
			PelvilorUtils.logout(getApplicationContext());
		}

		@Override
		public final void onPostExecute(String result) {
			dismissDialog();
			// Known server messages are matched without regard to case and swapped for localized
			// strings; any other lastError text is shown unchanged. lastError is cleared
			// afterwards so a later attempt does not show a stale message.
			if (loginFails && AccountManager.instance.lastError != null) {
				AnalyticsLogger.logPopupView("login_register_error_p");
				String error = AccountManager.instance.lastError;
				if ("Sorry, unknown email/password".equalsIgnoreCase(error)) {
					error = getResources()
					                .getString(R.string.unknown_email_password);
				} else if ("Unknown username/password".equalsIgnoreCase(
						error)) {
					error = getResources()
					                .getString(R.string.unknown_username_password);
				} else if ("Unknown user/password".equalsIgnoreCase(error)) {

					error = getResources()
					                .getString(R.string.unknown_user_password);
				} else if ("Facebook id is different".equalsIgnoreCase(
						error)) {

					error = getResources()
					                .getString(R.string.facebook_id_is_different);
				} else if ("Not authenticated".equalsIgnoreCase(error)) {

					error = getResources()
					                .getString(R.string.not_authenticated);
				}
				showErrorDialog(0, "", error);
				AccountManager.instance.lastError = null;
			} else if (loginFails) {

				// Register failed and no server message was given, so the failure is reported as a
				// network problem.
				AnalyticsLogger.logPopupView(
						"login_register_timeout_p");
				showErrorDialog(0, "", PelvilorUtils
						                                           .getTranslatedString(
								                                           ActivityIPCameraDiscovery.this,
								                                           R.string.network_problem_error_code));
			} else if (networkError) {

				// Login or loading failed after a successful register; a dialog appears only when
				// onCreate has finished, and the generic network message is used only if
				// AccountManager has no lastErrorMessage.
				if (AccountManager.instance.lastErrorMessage == null
						&& initialized) {
					AnalyticsLogger.logPopupView(
							"login_register_timeout_p");
					showErrorDialog(0, "", PelvilorUtils
							                                           .getTranslatedString(
									                                           ActivityIPCameraDiscovery.this,
									                                           R.string.network_problem_error_code));
				} else if (initialized) {
					PelvilorUtils
							.handleLoginError(ActivityIPCameraDiscovery.this);

				}
			} else {

				// Success: the logged-in flag, the user and the password are written to
				// preferences, with a commit after each one, before ActivitySelectFunction is
				// started.
				AccountManager a = AccountManager.instance;
				a.prefsEditor.putString("isLoggedIn", "true");        
				a.prefsEditor.commit();
				a.prefsEditor.putString("user", a.email);
				a.prefsEditor.commit();                                 
				// The password is encrypted with passwordCipher only when CryptoHelper reports its
				// key store ready; otherwise the value from AccountManager is written as given.
				if (CryptoHelper.keyStoreReady) {
					a.prefsEditor.putString("password",
							passwordCipher.encrypt(
									a.password)); 
				} else {
					a.prefsEditor.putString("password",
							a.password);        
				}

				a.prefsEditor.commit();                             
				AnalyticsLogger.logEvent("login", null);
				a.applyColours(getBaseContext());
				Intent intent = new Intent(ActivityIPCameraDiscovery.this,
						ActivitySelectFunction.class); 
				startActivity(intent); 
			}
		}
	}

	/**
	 * Updates the status area only once no device has an install in progress, as decided by
	 * allDevicesDone; notifyEnabled chooses between the status text task and
	 * DiscoveryStatusReveal. It is static so listener callbacks can pass the activity in
	 * explicitly.
	 */
	public static void refreshDiscoveryView(
			ActivityIPCameraDiscovery installPageHc) {

		if (installPageHc.allDevicesDone()) {
			if (AccountManager.instance.notifyEnabled) {

				installPageHc.runOnUiThread(
						new DiscoveryStatusText(installPageHc));
			} else {
				installPageHc.runOnUiThread(
						new DiscoveryStatusReveal(installPageHc,
								false));
			}
		}
	}

	/**
	 * Each DiscoveryReporter callback here catches every Exception and drops it, so a reporting
	 * failure cannot stop a scanner callback.
	 */
	@Override
	public void onDiscoveryStopped() {
		try {
			discoveryAnalytics.reportStop(discoveryScanner.getDevices());
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * Adds a device if the list does not already contain an equal one, then refreshes the list on
	 * the UI thread. Only enabled devices close the pending no-cameras dialog and arm the stop
	 * timer. For example, with devices found at 2 s and 5 s, the scan stops at 27 s.
	 */
	@Override
	public void onDeviceAdded(CameraDevice o) {

		synchronized (devices) {
			if (!devices.contains(o)) {
				devices.add(o);
			}
		}
		runOnUiThread(new CameraListRefresher2(this));
		if (!o.enabled) {
			return;
		}
		if (scanTimeoutPending) {
			scanTimeoutPending = false;
			dismissDialog();
		}

		if (!stopScanScheduled) {
			stopScanScheduled = true;
			if (workerHandler != null) {
				// The stop is posted to the worker thread, the same thread that started the
				// scanner; if workerHandler is already null, no stop is scheduled.
				workerHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						String tag = logTag;
						discoveryScanner.stop();
					}
				}, 25000);
			}
		}
	}

	@Override
	public void onWifiReady(WifiManager wifiManager) {
		try {
			discoveryAnalytics.reportWifiDetails(wifiManager);
		} catch (Exception e) {
			e.toString();
		}
	}

	@Override
	public void showNoInternetDialog() {
		// Acts only when no dialog is visible or the scan timeout is still pending, so a dialog
		// that is already open is not replaced unless it is the scan wait dialog.
		if ((dialog == null || !dialog.isVisible()) || scanTimeoutPending) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			boolean val = activeNetwork != null && activeNetwork.isConnected()
					&& activeNetwork.getType()
					   == ConnectivityManager.TYPE_WIFI;
			if (!val) {

				// The pending wait dialog is closed and its flag cleared first, so the Wi-Fi error
				// is shown in its place.
				if (scanTimeoutPending) {
					dismissDialog();
					scanTimeoutPending = false;
				}
				showErrorDialog(10, getString(R.string.wifi_required),
						getString(
								R.string.need_wifi_for_camera_discovery));
			}
		}
	}

	@Override
	public void onDeviceUpdated(CameraDevice serviceReported) {
		try {
			discoveryAnalytics.reportServiceResolvedCa(serviceReported);
		} catch (Exception e) {
			e.toString();
		}
	}

	@Override
	public void onMessage(String host) {
		try {
			discoveryAnalytics.reportConnectionError(host,
					discoveryScanner.getDevices());
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * With notifyEnabled set, back runs LoginTask and returns early, so the activity is not
	 * finished here. With managementType "i", ActivitySelectFunction is started before the normal
	 * back handling finishes this screen.
	 */
	@Override
	public void onBackPressed() {
		if (AccountManager.instance.notifyEnabled) {
			new LoginTask().execute();
			return;
		} else if (AccountManager.instance.managementType.equals("i")) {

			Intent i = new Intent(ActivityIPCameraDiscovery.this,
					ActivitySelectFunction.class);
			startActivity(i);
		}
		super.onBackPressed();
	}

	public void onCloudEnabled(View toggleImage) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// When lockPortraitOrientation returns true, all setup is skipped after super.onCreate, so
		// none of the views, lists, scanner or worker thread exist in that instance.
		boolean instanceStateSaved = lockPortraitOrientation();
		super.onCreate(savedInstanceState);
		if (instanceStateSaved) {
			return;
		}
		setContentView(R.layout.activity_3rd_party_device_discovery);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		headerBar = new HeaderBar(findViewById(
				R.id.header), this);
		headerBar.setCenterTextVisibility(View.VISIBLE);
		headerBar.setRightImageResource(R.drawable.info_icon);
		headerBar.setRightImageVisibility(View.INVISIBLE);
		headerBar.rightListener = headerInfoListener;

		scanNetworkLayout = findViewById(R.id.scanNetworkButton);
		tutorialContinueButton = findViewById(R.id.tutorialEndContinueButton);
		deviceList = findViewById(R.id.thirdPartyDeviceList);

		moreInfoButton = findViewById(R.id.moreInfoButtonSecondary);
		mainPage = findViewById(R.id.mainPage);
		mainPageSecondary = findViewById(R.id.mainPageSecondary);

		topText = findViewById(R.id.topText);
		scanNetworkText = findViewById(R.id.scanNetworkText);
		skipIKnowText = findViewById(R.id.skipIKnowTextView);
		skipIKnowHolder = findViewById(R.id.skipIKnowHolder);
		discoveryHintText = findViewById(R.id.ipCamDiscoveryHint);  
		tipText = findViewById(R.id.tipText);

		topText.setTypeface(PelvilorUtils.getTypefaceByIndex(0));
		scanNetworkText.setTypeface(PelvilorUtils.getTypefaceByIndex(2));
		skipIKnowText.setTypeface(PelvilorUtils.getTypefaceByIndex(1));
		skipIKnowText.setPaintFlags(
				skipIKnowText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		discoveryHintText.setTypeface(PelvilorUtils.getTypefaceByIndex(2));
		tipText.setTypeface(PelvilorUtils.getTypefaceByIndex(2));

		// devices receives every reported device; adapterDevices is a separate list backing the
		// adapter, so changes to devices reach the screen only through CameraListRefresher2.
		devices = new ArrayList<>();
		adapterDevices = new ArrayList<>();
		deviceAdapter = new DeviceListAdapter(this, adapterDevices);
		deviceList.setAdapter(deviceAdapter);
		deviceList.setOnItemClickListener(deviceClickListener);
		scanNetworkLayout.setOnClickListener(scanClickListener);
		tutorialContinueButton.setOnClickListener(tutorialClickListener);
		moreInfoButton.setOnClickListener(moreInfoClickListener);
		// The activity is passed twice: once as the Activity context and once as the
		// DeviceViewContract that receives scanner callbacks.
		discoveryScanner = new DnssdDiscovery((android.app.Activity) this, this);
		skipIKnowHolder.setOnClickListener(scanClickListener);

		// Scanner start and stop, AccountManager refreshes and both 25 s timers all run on this
		// thread, away from the UI thread.
		workerThread = new HandlerThread(logTag);
		workerThread.start();
		workerHandler = new Handler(workerThread.getLooper());
		discoveryAnalytics = new DiscoveryReporter(this);
		mainPage.setVisibility(View.VISIBLE);
		mainPageSecondary.setVisibility(View.GONE);
		deviceList.setVisibility(View.GONE);
		headerBar.centerText.setText(PelvilorUtils.getTranslatedString(
				ActivityIPCameraDiscovery.this,
				R.string.manage_cameras));
		PelvilorUtils
				.applyThemeTint(scanNetworkLayout, 0);
		topText.setText(PelvilorUtils.getTranslatedString(this,
				R.string.installation_flash_device_firmware));
		tipText.setVisibility(View.VISIBLE);
		passwordCipher = new CryptoHelper(this);
		// initialized must be set before an automatic start, and it also gates LoginTask's network
		// error dialogs.
		initialized = true;
		// When the LAUNCH_FLAG extra is true, the scan starts as soon as the screen is built,
		// without a tap on the scan button.
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("LAUNCH_FLAG")) {
			if (getIntent().getExtras().getBoolean("LAUNCH_FLAG", false)) {
				startDiscovery();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each setup task's httpClient is flagged closed and the task is removed while the list is
		// walked through its own iterator.
		if (hc != null) {
			for (Iterator<CameraSetupTask>
			     iterator =
					     hc.iterator();
			     iterator.hasNext(); ) {
				iterator.next().httpClient.closed = true;
				iterator.remove();
			}
		}
		// Teardown is posted to the worker thread rather than run here, so it executes after
		// anything already queued there; stopping the scanner comes before the looper quits.
		if (workerHandler != null) {
			workerHandler.post(new Runnable() {
				@Override
				public void run() {
					discoveryScanner.stop();
					workerThread.interrupt();
					workerThread = null;
					workerHandler.removeCallbacks(null);
					workerHandler.getLooper().quit();
					workerHandler = null;
				}
			});
		}
		if (receiverRegistered) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		wasPaused = true;
	}

	/**
	 * Coming back after a pause, while discovery is not active and notifyEnabled is set, runs
	 * LoginTask again and leaves wasPaused set. Every other case clears both flags.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (wasPaused && !cameraDiscoveryActive
				&& AccountManager.instance.notifyEnabled) {
			new LoginTask().execute();
		} else {
			wasPaused = false;
			cameraDiscoveryActive = false;
		}
	}

	/**
	 * Returns true when every device has attempts of exactly 0 or 100, and also when the list is
	 * empty. For example, attempts of 0, 100 and 100 give true, but a single device at 40 gives
	 * false.
	 */
	public boolean allDevicesDone() {
		synchronized (devices) {
			for (Iterator<CameraDevice>
			     iterator =
					     devices.iterator();
			     iterator.hasNext(); ) {
				CameraDevice c = iterator.next();
				if (!(c.attempts == 100 || c.attempts == 0)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Reports whether the active network is a connected Wi-Fi network; if not, it shows the Wi-Fi
	 * required dialog itself, so callers only need to return.
	 */
	public boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean val = activeNetwork != null && activeNetwork.isConnected()
				&& activeNetwork.getType()
				   == ConnectivityManager.TYPE_WIFI;
		if (!val) {
			showErrorDialog(0,
					PelvilorUtils.getTranslatedString(this,
							R.string.wifi_required),
					PelvilorUtils.getTranslatedString(this,
							R.string.need_wifi_for_camera_discovery));
			return false;
		}
		return true;
	}

	@Override
	public void onRescan() {
		try {
			discoveryAnalytics.reportStart();
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * Wi-Fi is checked first. The screen then switches from the intro pages to the device list and
	 * opens the type 3 wait dialog, while the scan itself is queued on the worker thread.
	 */
	public void startDiscovery() {
		if (!isWifiConnected()) {
			return;
		}
		// Registered once per activity and unregistered in onDestroy based on the same flag.
		if (!receiverRegistered) {
			receiverRegistered = true;
			IntentFilter i =
					new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
			registerReceiver(receiver, i);
		}
		if (AccountManager.instance.notifyEnabled) {
			runOnUiThread(new TextRevealTask(this));

			discoveryHintText.setText(getInstallingStatus());
		} else {
			runOnUiThread(new DiscoveryStatusReveal(this,
					true));
		}
		setRequestedOrientation(
				getResources().getConfiguration().orientation);
		mainPage.setVisibility(View.INVISIBLE);
		mainPageSecondary.setVisibility(View.INVISIBLE);
		deviceList.setVisibility(View.VISIBLE);
		headerBar.setRightImageVisibility(View.VISIBLE);  
		showErrorDialog(3, "", "");
		workerHandler.post(new Runnable() {
			@Override
			public void run() {
				AccountManager a = AccountManager.instance;
				a.refreshVisibleCameras();
				a.refreshCameraInfo();
				a.refreshStatus();
				discoveryScanner.start();
				// Only one no-cameras timeout is queued at a time; onDeviceAdded clears the flag
				// when an enabled device arrives, and NoCamerasFoundTask runs 25 s after the scan
				// starts.
				if (!scanTimeoutPending) {
					if (workerHandler != null) {
						scanTimeoutPending = true;
						workerHandler.postDelayed(new NoCamerasFoundTask(
								ActivityIPCameraDiscovery.this), 25000);
					}
				}
			}
		});
	}

	/**
	 * Builds the hint text from the translated installing_for string, followed by
	 * AccountManager.pendingTarget and then pendingGroup in parentheses.
	 */
	public String getInstallingStatus() {
		StringBuilder sb = MiscHelpers.concatBuilder(PelvilorUtils
				                                             .getTranslatedString(getBaseContext(),
						                                             R.string.installing_for),
				": ");
		AccountManager a = AccountManager.instance;
		sb = sb.append(a.pendingTarget).append(" (");
		return ConverterUtils.appendTwoStrings(sb, a.pendingGroup, ")");
	}

	/**
	 * Counts each service the scanner finds in DiscoveryReporter.total.
	 */
	@Override
	public void onServiceFound() {
		try {
			discoveryAnalytics.total = discoveryAnalytics.total + 1;
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * Only devices with attempts of 0 or 100 (idle or finished) can start a setup, and only when
	 * the manufacturer is HIKVISION, compared without regard to case; any other device is ignored.
	 * The listener refreshes the list and the status area as the setup reports back.
	 */
	public void installDevice(CameraDevice selected) {

		if (selected.attempts == 0 || selected.attempts == 100) {
			ProbeSession.ProbeListener
					deviceReady =
					new ProbeSession.ProbeListener() {
						@Override
						public void onMessage(JSONObject json) {

							try {
								String tag = logTag;
								json.toString(2);
							} catch (JSONException e) {
								String tag = logTag;
								e.toString();
							}
							refreshDiscoveryView(ActivityIPCameraDiscovery.this);

						}

						@Override
						public void onDeviceFound(CameraDevice device) {
							// A device that reaches 100 is marked connected, the list is scrolled
							// to the top, and CameraListReporter is started; any lower value only
							// refreshes the list.
							if (device.attempts == 100) {

								device.connected = true;
								runOnUiThread(
										new CameraListRefresher2(
												ActivityIPCameraDiscovery.this));
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										deviceList.smoothScrollToPosition(
												0);
									}
								});
								new CameraListReporter(
										ActivityIPCameraDiscovery.this).start();
							} else {

								runOnUiThread(
										new CameraListRefresher2(
												ActivityIPCameraDiscovery.this));
							}
							refreshDiscoveryView(ActivityIPCameraDiscovery.this);
						}
					};
			if ("HIKVISION".equalsIgnoreCase(selected.manufacturer)) {

				if (AccountManager.instance.notifyEnabled) {

					discoveryHintText.setText(R.string.stay_on_screen_during_install);
				} else {
					runOnUiThread(new TextRevealTask(this));
				}
				// sequence is reset to the current attempts, and rebootCount and discovered are
				// cleared before the task starts.
				selected.sequence = selected.attempts;
				selected.rebootCount = 0;
				selected.discovered = false;
				CameraSetupTask
						setupTask =
						new CameraSetupTask(ActivityIPCameraDiscovery.this,
								selected,
								deviceReady);
				// The list is created on first use, so onDestroy has to check it for null.
				if (hc == null) {
					hc = new ArrayList<>();
				}
				hc.add(setupTask);
				setupTask.checkAccountStatus();
			}

		}
	}

	@Override
	public void onCancel() {
		try {
			discoveryAnalytics.reportComplete(discoveryScanner.getDevices());
		} catch (Exception e) {
			e.toString();
		}
	}

	@Override
	public void onDeviceRemoved(CameraDevice device) {
		try {
			discoveryAnalytics.reportServiceResolved(device);
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * Registered in startDiscovery for connectivity change broadcasts; onReceive reads the active
	 * network from the system ConnectivityManager.
	 */
	public final class ConnectivityReceiver3 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager conn1 =
					(ConnectivityManager) getSystemService(
							Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo =
					conn1.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				networkInfo.getType();
			}
		}
	}

	public final class MoreInfoClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(ActivityIPCameraDiscovery.this,
					ActivityWebScreens.class).putExtra("type", 11));
		}
	}

	public final class TutorialClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(ActivityIPCameraDiscovery.this,
					ActivityAddIPCameraTutorial.class));
		}
	}

	/**
	 * Handles a tap on the device list under the devices lock; the tapped position is used
	 * directly as an index into devices. Disabled devices are ignored. Connected devices open
	 * their stream, while devices that are not connected go to installDevice.
	 */
	public final class LoginPromptHolder implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			synchronized (devices) {
				CameraDevice device = devices.get(position);
				if (device.enabled) {
					if (device.connected) {
						// While notifyEnabled is set, a connected device only shows the
						// login-required dialog, whose listener does nothing on close.
						if (AccountManager.instance.notifyEnabled) {
							showDialog(PelvilorUtils.getTranslatedString(
									ActivityIPCameraDiscovery.this,
									R.string.log_in_required),
									PelvilorUtils.getTranslatedString(
											ActivityIPCameraDiscovery.this,
											R.string.log_in_as_subscriber),
									0, new LoginPromptCallback());
							return;
						}
						// A stream is not opened while any device still has an install in
						// progress.
						if (!allDevicesDone()) {
							String tag = logTag;
							return;
						}
						// opens the stream of the account camera matching the installed device
						for (int i = 0; i < AccountManager.instance.cameras.size(); i++) {
							app.core2.CameraDevice camera = AccountManager.instance.cameras.get(i);
							// Matching is done on deviceId; selectedCamera is cleared and
							// selectedDevice set before each start, and every match starts
							// ActivityCoverFlowStream.
							if (camera.deviceId.equals(device.deviceId)) {
								BaseActivity.selectedCamera = null;
								BaseActivity.selectedDevice = camera;
								startActivity(new Intent(ActivityIPCameraDiscovery.this,
										ActivityCoverFlowStream.class));
							}
						}
						return;
					}
					// Tapping an enabled device that is not yet connected starts its setup.
					installDevice(device);
				}
			}
		}
	}

}
