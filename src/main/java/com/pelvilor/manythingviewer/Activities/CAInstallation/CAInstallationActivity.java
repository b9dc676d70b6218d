/*
 * Runs the cloud adapter installation wizard, showing one fragment at a time through
 * replaceFragment as each screen calls back through its listener interface. It opens on
 * MelroTroFragment. A cloud ID typed there is checked against the salted SHA-256 hashes cached on
 * each found adapter, and a match leads on to the install-type, recorder or camera branches,
 * camera selection, install and progress screens. The callbacks share the adapter list, the
 * selected adapter and cameras, a discovered-device map keyed by host plus channel, and the
 * fragment last reported through setCurrentFragment. Many steps post a "ca_setup" analytics event
 * through sendEvent. onCreate registers a connectivity receiver and onDestroy unregisters it.
 */
package com.pelvilor.manythingviewer.Activities.CAInstallation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.adapter.CompatibilityFetcher;
import app.evvinor.fragments.AddDvrViaIpFragment;
import app.evvinor.fragments.AddOnvifViaIpFragment;
import app.evvinor.fragments.CadiscoveredFragment;
import app.evvinor.fragments.CameraSelectFragment;
import app.evvinor.fragments.CloudIdNotFoundFragment;
import app.evvinor.fragments.CompatibleCamerasFragment;
import app.evvinor.fragments.CompatibleRecordersFragment;
import app.evvinor.fragments.DiscoveryFragment;
import app.evvinor.fragments.DiscoveryProgressFragment;
import app.evvinor.fragments.MelroTroFragment;
import app.evvinor.fragments.InstallTypeFragment;
import app.evvinor.fragments.InstallationErrorFragment;
import app.evvinor.fragments.InstallationProgressFragment;
import app.evvinor.fragments.IntroVideoFragment;
import app.evvinor.fragments.MonitorKeyboardMouseFragment;
import app.evvinor.fragments.RecorderPromptFragment;
import app.camera3.CameraDevice;
import app.core.MiscHelpers;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.CryptoHelper;
import app.header.HeaderBar;
import callbacks.FragmentCallbacks;
import app.pelvilor.util.PelvilorUtils;
import app.onvif.OnvifCamera;

import com.pelvilor.manythingviewer.R;
import com.pelvilor.manythingviewer.Activities.ActivityPelvilorActivity;
import com.pelvilor.manythingviewer.Activities.ActivitySelectFunction;

import camerainstall.CameraInstallFragment;

import listeners.DeviceMapProvider;
import listeners.HeaderProvider;
import listeners.NetworkStateListener;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.handlers.BasePresenterFragment;

/**
 * Cloud adapter installation wizard
 */
public class CAInstallationActivity extends ActivityPelvilorActivity implements
		RecorderPromptFragment.OnHaveRecorderListener,
		MelroTroFragment.MelroTroListener,
		MelroTroFragment.CloudIdDoneListener,
		DiscoveryFragment.CameraSelectionListener,
		CloudIdNotFoundFragment.OnRetryClickListener,
		CadiscoveredFragment.CadiscoveredListener,
		NetworkStateListener,
		CameraSelectFragment.OnCamerasSelectedListener,
		CameraInstallFragment.CameraInstallListener,
		AddDvrViaIpFragment.OnDevicesAddedListener,
		DeviceMapProvider,
		InstallTypeFragment.OnFragmentInteractionListener,
		DiscoveryProgressFragment.DiscoveryListener,
		CompatibleRecordersFragment.CompatibleRecordersListener,
		MonitorKeyboardMouseFragment.OnHasMonitorKeyboardMouseListener,
		IntroVideoFragment.OnContinueListener,
		CompatibleCamerasFragment.CompatibleCamerasListener,
		AddOnvifViaIpFragment.OnOnvifDeviceAddedListener,
		HeaderProvider,
		FragmentCallbacks
{

    public static final int ZERO = 0;

    // configuration quantities
    public final String TAG = "CAInstallationActivity";

    // Member data
	public List<CameraDevice> adapters;
    /**
     * Set by the active screen through setCurrentFragment. onBackPressed and onInstallStarted
     * branch on its runtime type, and it is null until a screen reports in.
     */
    public Fragment currentFragment2;
	public int retryCount;
	public int cloudAdapterCount;	// number of cloud adapters the discovery screen has found so far
	/**
	 * onRetryRequested hands this value back to a fresh entry screen, so the user sees what was
	 * typed before.
	 */
	public String pendingIpAddress;	// used to temporarily store the entered CloudID if the adapter has not yet been obtained
	/**
	 * onCreate replaces this with the "compatible_devices" preference, or with a built-in JSON of
	 * recorder and camera entries when that key is absent.
	 */
	public JSONObject compatibleDevices = new JSONObject();
	public final ConnectionReceiver networkReceiver = new ConnectionReceiver();
	/**
	 * The key is the host address with the channel number appended as text, e.g. host "cam" on
	 * channel 2 gives "cam2". The first device stored under a key is kept, and later ones with the
	 * same key are dropped.
	 */
	public final HashMap discoveredCameras = new HashMap();
	/**
	 * Set only when a typed cloud ID matches an adapter's stored hash. After that, sendEvent adds
	 * the adapter's details to every event, and the install screens receive it.
	 */
	public CameraDevice selectedAdapter;
	/**
	 * Replaced wholesale by onCamerasUpdated, and emptied when backing out of the install-type
	 * screen.
	 */
	public List<CameraDevice> selectedCameras;
	/**
	 * Lets ConnectionReceiver ignore the broadcast delivered right after registration.
	 */
	public boolean skipFirstNetworkEvent = true;

	public CryptoHelper passwordEncryptor;
	/**
	 * Set true in onCreate. While it is false, a timed-out LoginTask shows nothing.
	 */
	public boolean sessionActive;
	public HeaderBar header;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cainstallation);
		// Set up our heading
		header = new HeaderBar((RelativeLayout)findViewById(R.id.header),this);
		header.setCenterTextVisibility(RelativeLayout.VISIBLE);
		header.centerText.setText(getString(R.string.install_cloud_adapter));

        // The wizard always starts on this screen, the same screen onRetryRequested rebuilds with
        // a stored cloud ID.
        replaceFragment(new MelroTroFragment());
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, intentFilter);
		// Sent before any adapter is selected, so this event carries only its action.
		sendEvent("start_wizard", null, null);

        passwordEncryptor = new CryptoHelper(this);
        sessionActive = true;

		// When the stored value is malformed, the parse fails and the empty object from the field
		// initializer stays in place.
		try {
			compatibleDevices = new JSONObject(AccountManager.instance.prefs.getString("compatible_devices",
					"{\"recorders\": [\"hikvision\",\"OEM\"],\"cameras\": [\"hikvision\",\"axis\"]}"));
		} catch (JSONException e) {
			e.toString();
		}

		CompatibilityFetcher lookup = new CompatibilityFetcher(this);
		lookup.start();
    }

	/**
	 * Builds one JSON event. "action" is always present, "adapter" only once selectedAdapter is
	 * set, "camera_or_xvr" only when a device is passed, and "other_info" only when it is
	 * non-empty. Each failed put is swallowed, so a partial event is still sent. Example:
	 * sendEvent("selected_cameras", null, info) before any adapter match yields just action and
	 * other_info.
	 */
	public final void sendEvent(String eventType, CameraDevice cameraBlob, JSONObject otherInfo) {
		JSONObject event = new JSONObject();

		JSONObject adapter = new JSONObject();
		JSONObject camera = new JSONObject();
		try {
			event.put("action", eventType);
		} catch (JSONException ee) {
			ee.toString();
		}

		if (selectedAdapter != null) {
			try {
				adapter.put("hostname", selectedAdapter.hostAddress);
				adapter.put("status", selectedAdapter.cache.get("status"));
				adapter.put("timestamp", selectedAdapter.cache.get("timestamp"));
				adapter.put("ipv4", selectedAdapter.ipv4Address);
				adapter.put("ipv6", selectedAdapter.ipv6Address);
			} catch (JSONException ee) {
				ee.toString();
			}
		}

		if (cameraBlob != null) {
			try {
				camera.put("model", cameraBlob.model);
				camera.put("serial", cameraBlob.serialNumber);
				camera.put("hostname", cameraBlob.hostAddress);
				camera.put("ipv4", cameraBlob.ipv4Address);
				camera.put("ipv6", cameraBlob.ipv6Address);
			} catch (JSONException ee) {
				ee.toString();
			}
		}
		// An empty object is left out instead of being sent as {}.
		if (adapter.length() > 0) {
			try {
				event.put("adapter", adapter);
			} catch (JSONException ee) {
				ee.toString();
			}
		}
		if (camera.length() > 0) {
			try {
				event.put("camera_or_xvr", camera);
			} catch (JSONException ee) {
				ee.toString();
			}
		}
		if (otherInfo != null && otherInfo.length() > 0) {
			try {
				event.put("other_info", otherInfo);
			} catch (JSONException ee) {
				ee.toString();
			}
		}

		event.toString();
		getAnalytics().addEvent(getAnalytics().eventBuilder.makeValueEvent("ca_setup", event), true);
	}

	@Override
	public final void checkWifi() {

        // Returns early while a dialog is showing, so repeated checks do not stack dialogs.
        if (dialog != null && dialog.isVisible()) { return; }
		ConnectivityManager connManager =
				(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null, which counts as not on Wi-Fi
		// and brings up error dialog 10.
		boolean onWifi = networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;

		if (!onWifi) {
			showErrorDialog(10,getString(R.string.wifi_required),getString(R.string.need_wifi_for_ca_discovery));
		}
	}

	@Override
	public final void onRetryRequested() {
		MelroTroFragment melroTroFragment = new MelroTroFragment();
		melroTroFragment.cloudId = pendingIpAddress;
		replaceFragment(melroTroFragment);
	}

	@Override
	public final void onDetailsRequested() {
		DiscoveryFragment discoveryFragment = new DiscoveryFragment();
		replaceFragment(discoveryFragment);
	}

	@Override
	public final void onCameraSelected(CameraDevice camera) {
		DiscoveryFragment discoveryFragment = new DiscoveryFragment();
		discoveryFragment.selectedCamera = camera;
		replaceFragment(discoveryFragment);
	}

	@Override
	public final void onCamerasSelected(ArrayList<CameraDevice> selectedCameras) {
		// Stores the list first because the loop below reads this.selectedCameras, not the
		// parameter. Each camera's ipAddress goes into the event's "cameras" array.
		onCamerasUpdated(selectedCameras);

		JSONArray cameras = new JSONArray();
		for (CameraDevice camera : this.selectedCameras) {
			cameras.put(camera.ipAddress);
		}
		JSONObject info = new JSONObject();
		try {
			info.put("cameras", cameras);
		} catch (JSONException e) {
			dialog.toString();
		}

		sendEvent("selected_cameras", null, info);

		CameraDevice adapter = selectedAdapter;

		CameraInstallFragment cameraInstallFragment = new CameraInstallFragment();
		cameraInstallFragment.adapter = adapter;
		replaceFragment(cameraInstallFragment);
	}

	@Override
	public final void onCamerasUpdated(ArrayList<CameraDevice> selectedCameras) {
		this.selectedCameras = selectedCameras;
	}

	@Override
	public final void onInstallStarted() {
		// Keeps repeated start callbacks from replacing a progress screen that is already shown.
		// The progress screen's adapters field receives the selected cameras, not the adapter
		// list.
		if (!(currentFragment2 instanceof  InstallationProgressFragment)) {
			CameraDevice adapter = selectedAdapter;
			List<CameraDevice> cameras = selectedCameras;
			InstallationProgressFragment progressFragment = new InstallationProgressFragment();
			progressFragment.adapter = adapter;
			progressFragment.adapters = cameras;
			replaceFragment(progressFragment);
		}
	}

	@Override
	public final void onInstallError() {
		replaceFragment(new InstallationErrorFragment());
	}

	/**
	 * Logs in again from inside the wizard. onPreExecute shows dialog 3, takes the username and
	 * password from AccountManager's lastWarning and pendingAction fields, and logs out.
	 * doInBackground registers, then logs in, then loads installer data and config. onPostExecute
	 * turns the outcome into an error dialog, or saves the session and opens function selection.
	 */
	public final class LoginTask extends AsyncTask<String, Void, String> {

		/**
		 * Both flags start true so a step that never runs counts as failed. If register fails,
		 * login is skipped and timedOut stays true.
		 */
		public boolean loginFailed = true;
		public boolean timedOut = true;
		public String username = "";
		public String password = "";

		@Override
		public final void onPreExecute() {
			super.onPreExecute();
			CAInstallationActivity.this.showErrorDialog(3, "", "");
			AccountManager loginEngine = AccountManager.instance;
			loginEngine.loginType = 1;
			username = loginEngine.lastWarning;
			password = loginEngine.pendingAction;
			// The credentials are read before the logout call, so they are already in hand
			// whatever logout changes.
			PelvilorUtils.logout(CAInstallationActivity.this.getApplicationContext());
		}

		@Override
		public final String doInBackground(String... params) {
			AccountManager loginEngine = AccountManager.instance;
			loginEngine.email = username;
			loginEngine.password = password;
			loginFailed = !loginEngine.register(false);
			if (!loginFailed) {
				timedOut = !loginEngine.login();
			}
			// Installer data and config are loaded only after a successful login.
			if (!timedOut) {
				loginEngine.loadInstaller();
			}
			if (!timedOut) {
				app.live.AppConfig.INSTANCE.tryLogin();
			}

			return null;
		}

		@Override
		public final void onPostExecute(String result) {
			dismissDialog();
			// Known server messages, compared without regard to case, are swapped for translated
			// strings. Any other message is shown as received. lastError is then cleared so it is
			// not shown a second time.
			if (loginFailed && AccountManager.instance.lastError != null) {
				AnalyticsLogger.logPopupView("login_register_error_p");
				String errorCode = AccountManager.instance.lastError;
				if ("Sorry, unknown email/password".equalsIgnoreCase(errorCode)) {
					errorCode = getResources().getString(R.string.unknown_email_password);
				} else if ("Unknown username/password".equalsIgnoreCase(errorCode)) {
					errorCode = getResources().getString(R.string.unknown_username_password);
				} else if ("Unknown user/password".equalsIgnoreCase(errorCode)) {
					errorCode = getResources().getString(R.string.unknown_user_password);
				} else if ("Facebook id is different".equalsIgnoreCase(errorCode)) {
					errorCode = getResources().getString(R.string.facebook_id_is_different);
				} else if ("Not authenticated".equalsIgnoreCase(errorCode)) {
					errorCode = getResources().getString(R.string.not_authenticated);
				}
				CAInstallationActivity.this.showErrorDialog(0, "", errorCode);
				AccountManager.instance.lastError = null;
			} else if (loginFailed) {
				AnalyticsLogger.logPopupView("login_register_timeout_p");
				CAInstallationActivity.this.showErrorDialog(0, "", PelvilorUtils.getTranslatedString(CAInstallationActivity.this, R.string.network_problem_error_code));
			} else if (timedOut) {
				if (AccountManager.instance.lastErrorMessage != null || !sessionActive) {
					if (sessionActive) {
						PelvilorUtils.handleLoginError(CAInstallationActivity.this);
					}
				} else {
					AnalyticsLogger.logPopupView("login_register_timeout_p");
					CAInstallationActivity.this.showErrorDialog(0, "", PelvilorUtils.getTranslatedString(CAInstallationActivity.this, R.string.network_problem_error_code));
				}
			} else {
				AccountManager accountManager = AccountManager.instance;
				// Writes isLoggedIn, user and password, committing after each. The password is
				// encrypted only when CryptoHelper reports the key store ready, and is otherwise
				// stored as given.
				accountManager.prefsEditor.putString("isLoggedIn", "true");
				SharedPreferences.Editor editor = accountManager.prefsEditor;
				editor.commit();
				editor.putString("user", accountManager.email);
				editor.commit();
				if (CryptoHelper.keyStoreReady) {
					editor.putString("password", passwordEncryptor.encrypt(accountManager.password));
				} else {
					editor.putString("password", accountManager.password);
				}
				editor.commit();
				//send reg/login event to analytics
				AnalyticsLogger.logEvent("login", null);
				accountManager.applyColours(getBaseContext());
				startActivity(new Intent(CAInstallationActivity.this, ActivitySelectFunction.class));
			}
		}
	}

	@Override
	public final void onOnvifSelected() {
		// Open the add / install via IP screen
		AddOnvifViaIpFragment addOnvifViaIpFragment = new AddOnvifViaIpFragment();
		replaceFragment(addOnvifViaIpFragment);
	}

	@Override
	public final void onOnvifViaIpSelected() {
		sendEvent("discover_cameras", null, null);
		replaceFragment(new CameraSelectFragment());
	}

	@Override
	public final void onDeviceAdded(OnvifCamera camera) {
        // Adds the ONVIF camera under its host-plus-channel key only if that key is not already
        // taken.
        if (!discoveredCameras.containsKey(camera.hostAddress+String.valueOf(camera.channelNumber))) {
            discoveredCameras.put(camera.hostAddress+String.valueOf(camera.channelNumber), camera);
        }
		runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}

	@Override
	public final void onDevicesAdded(List<CameraDevice> devices) {
		// Applies the same first-wins deduplication to each device in the batch.
		for (CameraDevice device : devices) {
            if (!discoveredCameras.containsKey(device.hostAddress+String.valueOf(device.channelNumber))) {
                discoveredCameras.put(device.hostAddress+String.valueOf(device.channelNumber), device);
            }
		}
		runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}


	/**
	 * Takes a View so it can serve as a click handler. It logs the step-three retry and reopens
	 * the camera install screen for the same adapter.
	 */
	public void rebootRetryButtonPressed(View view) {
		sendEvent("retry_button_3", null, null);
		AnalyticsLogger.logButtonClick("add_ca_step3_retry_b");
		CameraDevice adapter = selectedAdapter;
		CameraInstallFragment cameraInstallFragment = new CameraInstallFragment();
		cameraInstallFragment.adapter = adapter;
		replaceFragment(cameraInstallFragment);
	}

	@Override
	public final void onCamerasFound(ArrayList devices) {
		// onCloudIdEntered walks this list, so it must be set before a cloud ID arrives.
		adapters = devices;
	}

	@Override
	public final void onCompatibleRecordersContinue() {
		replaceFragment(new MonitorKeyboardMouseFragment());
	}

	@Override
	public final void onCompatibleCamerasContinue() {
		replaceFragment(new CameraSelectFragment());
	}

	/**
	 * Checks adapters in list order, and the first match wins: it becomes selectedAdapter, takes
	 * the typed ID as its name, and leads to the install-type screen. With no match, the ID is
	 * kept in pendingIpAddress and the not-found screen opens.
	 */
	@Override
	public final void onCloudIdEntered(String cloudId) {

        for (CameraDevice adapter : adapters) {
            String hash = (String) adapter.cache.get("cloud_id_sha256");
            String salt = (String) adapter.cache.get("cloud_id_salt");
            // The salt comes first, then the ID, and that string is what gets hashed.
            String aptCombined = MiscHelpers.concat(salt, cloudId);
            // Hex encoded SHA-256 of salt and cloud ID
            String hash2;
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(aptCombined.getBytes("UTF-8"));
                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < digest.length; i++) {
                    // Masking turns a signed byte such as -1 into 255, which gives "ff" instead of
                    // "ffffffff".
                    String hex = Integer.toHexString(digest[i] & 0xff);
                    // toHexString gives one digit for bytes below 0x10, e.g. 0x0a becomes "a". The
                    // padding keeps every byte at two characters, so the digest is always 64 hex
                    // characters.
                    if (hex.length() == 1) {
                        hexString.append('0');
                    }
                    hexString.append(hex);
                }
                hash2 = hexString.toString();
            } catch (NoSuchAlgorithmException e) {
                e.toString();
                hash2 = null;
            } catch (UnsupportedEncodingException e) {
                e.toString();
                hash2 = null;
            }

            // A failed digest leaves hash2 null, and equals returns false for null, so the loop
            // moves on to the next adapter.
            if (hash.equals(hash2)) {
                // valid cloud id!
                selectedAdapter = adapter;
				adapter.name = cloudId;

                sendEvent("adapter_found", null, null);
                replaceFragment(new InstallTypeFragment());
                return;
            }
        }

		// No known adapter matches, so we go to the not found screen
		pendingIpAddress = cloudId;
        replaceFragment(new CloudIdNotFoundFragment());
	}

    @Override
    public final void onCadiscoveredAction() {
		// Logs the same "discover_cameras" action as the ONVIF and recorder paths, then moves to
		// the install-type choice.
		sendEvent("discover_cameras", null, null);
        replaceFragment(new InstallTypeFragment());
    }

	/**
     * Interface through which the currently active fragment informs us of its existence
	 * so that we may interrogate it via callbacks.
     */
	@Override
	public final void setCurrentFragment(Fragment currentFragment) {
		this.currentFragment2 = currentFragment;
	}

	@Override
	public final Fragment getVisibleFragment() {
		return currentFragment2;
	}

	@Override
	public final void onNothingFound() {
		// No cloud adapter answered the scan: the error screen reports "no_adapters_found".
		replaceFragment(new InstallationErrorFragment());
	}

	@Override
	public final void onCloudIdEntryRequested() {
		// Opens a DiscoveryFragment with no camera preselected, unlike onCameraSelected.
		replaceFragment(new DiscoveryFragment());
	}

	@Override
	public final void onNoRecorderSelected() {
		CameraSelectFragment cameraSelectFragment = new CameraSelectFragment();
		// Only this path turns on the alternate scanner. onOnvifViaIpSelected and
		// onCompatibleCamerasContinue open camera selection without it.
		cameraSelectFragment.useAlternateScanner = true;
		replaceFragment(cameraSelectFragment);
	}

	@Override
	public final void onRecorderYes() {
		// Recorder branch: compatible recorders, then the monitor question, then an intro video,
		// then add-by-IP.
		replaceFragment(new CompatibleRecordersFragment());
	}

	@Override
	public final void onRecorderNo() {
		// No-recorder branch: compatible cameras, then camera selection.
		replaceFragment(new CompatibleCamerasFragment());
	}

	@Override
	public final void onMonitorNo() {
		IntroVideoFragment introVideoFragment = new IntroVideoFragment();
		// The two monitor answers build the same intro screen and differ only in which video is
		// set.
		introVideoFragment.imageUrl = null;
		introVideoFragment.videoUrl = "https://media.example/!assets/videos/nvripaddressnomouse/prog_index.m3u8";
		replaceFragment(introVideoFragment);
	}

	@Override
	public final void onMonitorYes() {
		IntroVideoFragment introVideoFragment = new IntroVideoFragment();
		introVideoFragment.imageUrl = null;
		introVideoFragment.videoUrl = "https://media.example/!assets/videos/nvripaddresswithmouse/prog_index.m3u8";
		replaceFragment(introVideoFragment);
	}

	@Override
	public final void onContinue() {
		// Called when the intro video screen continues, after either monitor answer.
		replaceFragment(new AddDvrViaIpFragment());
	}

	/* Part of the network connectivity watcher */
	private final class ConnectionReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {

			// The first event is delivered on registration and is ignored
			if (skipFirstNetworkEvent) {
				skipFirstNetworkEvent = false;
				return;
			}

			final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo network = connMgr.getActiveNetworkInfo();
			// Only a connected active network is looked at, and its type is read.
			if (network !=null && network.isConnected()) {
				network.getType();
			}
		}
	}

	@Override
	public final HashMap getDeviceMap() {
        // Returns the live map, so entries a caller adds or removes change the deduplication seen
        // by onDeviceAdded and onDevicesAdded.
        return discoveredCameras;
    }

	@Override
	public final HeaderBar getHeader() {
		return header;
	}

	@Override
	public final synchronized void onDestroy() {
		super.onDestroy();
		// Releases the connectivity receiver that onCreate registered.
		unregisterReceiver(networkReceiver);
	}

    @Override
    public final void onBackPressed() {
		// First logs a button click named for the current step, plus a "menu_button_step_N" event
		// for steps one to four.
		hideKeyboard();
		if (currentFragment2 instanceof MelroTroFragment) {
			AnalyticsLogger.logButtonClick("add_ca_step1_menu_b");
			sendEvent("menu_button_step_1", null, null);
		}
		else if (currentFragment2 instanceof CadiscoveredFragment) {
			AnalyticsLogger.logButtonClick("add_ca_step1_menu_b");
			sendEvent("menu_button_step_1", null, null);
		}
		else if (currentFragment2 instanceof CloudIdNotFoundFragment) {
			AnalyticsLogger.logButtonClick("add_ca_step1_menu_b");
			sendEvent("menu_button_step_1", null, null);
		}
		else if (currentFragment2 instanceof InstallationErrorFragment) {
			AnalyticsLogger.logButtonClick("add_ca_step1_menu_b");
			sendEvent("menu_button_step_1", null, null);
		}
		else if (currentFragment2 instanceof CameraSelectFragment) {
			AnalyticsLogger.logButtonClick("add_ca_step2_menu_b");
			sendEvent("menu_button_step_2", null, null);
		}
		else if (currentFragment2 instanceof CameraInstallFragment) {
			AnalyticsLogger.logButtonClick("add_ca_step3_menu_b");
			sendEvent("menu_button_step_3", null, null);
		}
		else if (currentFragment2 instanceof InstallationProgressFragment) {
			AnalyticsLogger.logButtonClick("add_ca_step4_menu_b");
			sendEvent("menu_button_step_4", null, null);
		}
		else if (currentFragment2 instanceof AddDvrViaIpFragment) {
			AnalyticsLogger.logButtonClick("add_ca_add_ip_back_b");
		}
		else if (currentFragment2 instanceof DiscoveryFragment) {
			AnalyticsLogger.logButtonClick("add_ca_dns_back_b");
		}
		else if (currentFragment2 instanceof InstallTypeFragment) {
			// Backing out of the install-type choice empties the discovered and selected cameras,
			// so a new pass starts from nothing.
			AnalyticsLogger.logButtonClick("add_ca_install_type_back_b");
			if (discoveredCameras != null) {
				discoveredCameras.clear();
			}
			if (selectedCameras != null) {
				selectedCameras.clear();
			}
		}


		getFragmentManager().getBackStackEntryCount();

		// On the entry or progress screen with notifyEnabled set, a LoginTask runs in place of any
		// navigation.
		if ((currentFragment2 instanceof MelroTroFragment || currentFragment2 instanceof InstallationProgressFragment ) && AccountManager.instance.notifyEnabled) {
			new LoginTask().execute();
		} else if ((((BasePresenterFragment) currentFragment2).getColumnCount() == 1)){
			super.onBackPressed();
		} else {
			finish();
		}
    }

	@Override
	public final void onRecorderSelected() {
		// Logs "discover_cameras" and then opens the add-by-IP screen, the same screen onContinue
		// reaches after the intro video.
		sendEvent("discover_cameras", null, null);
		replaceFragment(new AddDvrViaIpFragment());
	}


}
