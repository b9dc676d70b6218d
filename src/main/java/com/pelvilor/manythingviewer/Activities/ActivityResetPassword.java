/*
 * Changes a password in one of two modes chosen by the launching intent. Mode 0 changes the user's
 * account password: it is checked locally against the stored one and then sent to the
 * authenticator from a background task. Mode 1 changes the password of each logged-in selected
 * camera, through a login thread and then a setup task. One resetEnabled flag blocks repeated taps
 * while a change runs, and every exit path ends in restoreResetLabel to clear it. In camera mode
 * the results arrive asynchronously and are tallied in expectedCount, successCount and
 * failureCount until they add up to a summary dialog.
 */
package com.pelvilor.manythingviewer.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import com.pelvilor.manythingviewer.R;

import account.Account;
import app.backend.LocalBackend;
import app.camera3.CameraDevice;
import app.camera3.LoginThread;
import app.camera3.ProbeSession;
import config.AppConfig;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.CryptoHelper;
import app.core2.HttpUtil;
import app.core2.InfoDialogFragment;
import app.devicesetup.CameraSetupTask;
import app.header.HeaderBar;
import app.core.MiscHelpers;
import app.ui.handlers.ClearPasswordTask;
import app.ui.handlers.ResetPasswordDialogListener;
import app.pelvilor.util.PelvilorUtils;

/**
 * Activity to reset/change password
 *
 */
public class ActivityResetPassword extends ActivityPelvilorActivity
{
	public static final int ZERO = 0;
	public TextView statusText;
	/**
	 * Read from the ResetModeKey extra in onCreate; resetPassword takes the account path for 0 and
	 * the camera path for 1.
	 */
	public int resetMode = 0; // 0 : user password, 1 : camera password
	public EditText currentPasswordInput;
	public EditText newPasswordInput;
	public EditText repeatPasswordInput;
	public ProgressBar progressBar;
	public TextView newPasswordLabel;
	/**
	 * Cleared at the start of resetPassword and set again only by restoreResetLabel, or by
	 * countPasswordResult once all camera results are in, so a second tap while a change runs is
	 * ignored.
	 */
	public boolean resetEnabled = true;
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// When this returns true, setup stops right after the base onCreate: no layout is set and
		// every view field stays null.
		boolean isInitialOpen = lockPortraitOrientation();

		super.onCreate(savedInstanceState);

		if (isInitialOpen)
			return;

		setContentView(R.layout.activity_reset_password);

		Bundle extras = getIntent().getExtras();
		// Without extras resetMode keeps its initial 0, and Bundle.getInt also yields 0 for a
		// missing key, so the screen defaults to the account password path.
		if (extras != null)
		{
			resetMode = extras.getInt("ResetModeKey");
		}

		Typeface tf = PelvilorUtils.getTypefaceByIndex(1);
		RelativeLayout header = findViewById(R.id.header);
		final HeaderBar headerBar = new HeaderBar(header, this);
		headerBar.setCenterTextVisibility(View.VISIBLE);
		progressBar = findViewById(R.id.resetPasswordProgressBar);
		statusText = findViewById(R.id.resetPasswordText);
		newPasswordLabel = findViewById(R.id.newPasswordText);
		currentPasswordInput = findViewById(R.id.currentPassword);
		newPasswordInput = findViewById(R.id.newPassword);
		repeatPasswordInput = findViewById(R.id.repeatNewPassword);
		TextView currentPasswordLabel = findViewById(R.id.currentPasswordText);
		TextView repeatPasswordLabel = findViewById(R.id.repeatNewPasswordText);

		newPasswordLabel.setText(R.string.new_password_);
		currentPasswordLabel.setText(R.string.old_password_);
		repeatPasswordLabel.setText(R.string.repeat_new_password_);
		headerBar.centerText.setText(R.string.change_password);
		statusText.setTypeface(tf);
		newPasswordLabel.setTypeface(tf);
		repeatPasswordLabel.setTypeface(tf);
		currentPasswordLabel.setTypeface(tf);

		// Keeps the soft keyboard hidden when the screen first opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// The camera-reset entry is hidden in camera mode and for LocalBackend accounts; otherwise
		// it stays visible and only its hint texts get the typeface.
		if (resetMode == 1)
		{
			RelativeLayout resetCameraPasswordContainer = findViewById(R.id.resetCameraPasswordContainer);
			resetCameraPasswordContainer.setVisibility(View.GONE);
		}
		else
		{
			Account account = (Account) AppConfig.getAccount();
			if (account instanceof LocalBackend)
			{
				RelativeLayout resetCameraPasswordContainer = findViewById(R.id.resetCameraPasswordContainer);
				resetCameraPasswordContainer.setVisibility(View.GONE);
			}
			else
			{
				TextView hint = findViewById(R.id.hint);
				TextView resetCameraPasswordText = findViewById(R.id.resetCameraPasswordText);
				hint.setTypeface(tf);
				resetCameraPasswordText.setTypeface(tf);
				TextView hint2 = findViewById(R.id.hint2);
				hint2.setTypeface(tf);
			}
		}
		PelvilorUtils.applyThemeTint((RelativeLayout) findViewById(R.id.resetPasswordButton), 0);
		PelvilorUtils.applyThemeTint((RelativeLayout) findViewById(R.id.resetCameraPasswordButton), 0);
	}

	@Override
	public final void onResume()
	{
		super.onResume();
	}

	@Override
	public final synchronized void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Posted to the UI thread because it is also reached from the background task and from camera
	 * callbacks; it re-enables the button and replaces the wait message with the reset text.
	 */
	public final void restoreResetLabel()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				resetEnabled = true;
				statusText.setText(PelvilorUtils.getTranslatedString(ActivityResetPassword.this, R.string.reset_password));
			}
		});
	}

	/**
	 * Click handler for the reset button. Every early exit and every dialog outcome must reach
	 * restoreResetLabel, otherwise resetEnabled stays false and later taps do nothing.
	 */
	public void resetPassword(View v)
	{
		if (!resetEnabled)
			return;

		resetEnabled = false;

		// A null or empty stored password ends the attempt with the single sign-on error before
		// any field is checked.
		if (AccountManager.instance.password == null || AccountManager.instance.password.isEmpty())
		{
			showErrorDialog(10, getString(R.string.error), getString(R.string.couldnt_change_password_sso));
			restoreResetLabel();
			return;
		}

		statusText.setText(PelvilorUtils.getTranslatedString(this, R.string.please_wait));

		// The keyboard is dismissed for whichever of the three fields holds it.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(currentPasswordInput.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(newPasswordInput.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(repeatPasswordInput.getWindowToken(), 0);

		// Fields are checked in the order current, new, repeat, so only the first empty field is
		// reported.
		if (currentPasswordInput.getText().toString().isEmpty())
		{
			showErrorDialog(10, getString(R.string.error), getString(R.string.old_password));
			restoreResetLabel();
			return;
		}

		if (newPasswordInput.getText().toString().isEmpty())
		{
			showErrorDialog(10, getString(R.string.error), getString(R.string.new_password));
			restoreResetLabel();
			return;
		}

		if (repeatPasswordInput.getText().toString().isEmpty())
		{
			showErrorDialog(10, getString(R.string.error), getString(R.string.repeat_new_password));
			restoreResetLabel();
			return;
		}

		if (resetMode == 0)
		{
			// The account path checks, in order, that the typed current password equals the stored
			// one, that both new entries match, and that the new one has at least 8 characters; a
			// matching 7-character entry gets the length error. The request runs only after the
			// confirmation dialog.
			if (currentPasswordInput.getText().toString().equals(AccountManager.instance.password))
			{
				if (newPasswordInput.getText().toString().equals(repeatPasswordInput.getText().toString()))
				{
					if (newPasswordInput.getText().toString().length() >= 8)
					{
						showDialog(getString(R.string.change_password), getString(R.string.sure_want_to_continue), 22, new InfoDialogFragment.DialogListener()
						{
							@Override
							public void onClosed(int result)
							{
								// A result of 0 from the confirmation dialog starts the change;
								// any other result just re-enables the button.
								if (result == 0)
									new PasswordChangeTask(newPasswordInput.getText().toString()).execute();
								else
									restoreResetLabel();
							}
							@Override
							public void onShown()
							{}
						});
					}
					else
					{
						showErrorDialog(10, getString(R.string.error), getString(R.string.password_8_characters_length));
						restoreResetLabel();
					}
				}
				else
				{
					showErrorDialog(10, getString(R.string.error), getString(R.string.passwords_do_not_match));
					restoreResetLabel();
				}
			}
			else
			{
				showErrorDialog(10, getString(R.string.error), getString(R.string.unknown_user_password));
				restoreResetLabel();
			}
		}
		else
		{
			if (resetMode == 1) // camera reset
			{
				// The tallies are reset before any callback can run; expectedCount grows by one
				// for each logged-in selected camera as the loop goes.
				successCount = 0;
				failureCount = 0;
				expectedCount = 0;

				if (ActivityIPCameraChangePassword.selectedCameras != null)
				{
					for (int i = 0; i < ActivityIPCameraChangePassword.selectedCameras.size(); i++)
					{
						CameraDevice camera = ActivityIPCameraChangePassword.selectedCameras.get(i);

						if (camera.loggedIn)
						{
							expectedCount++;
							// This match check sits inside the loop, so it runs only when at least
							// one selected camera is logged in.
							if (!newPasswordInput.getText().toString().equals(repeatPasswordInput.getText().toString()))
							{
								showErrorDialog(10, getString(R.string.error), getString(R.string.passwords_do_not_match));
								restoreResetLabel();
								return;
							}

							// Receives the login result. Every branch that does not start a setup
							// task counts a failure for this camera.
							CameraDevice.JsonCallback cb = new CameraDevice.JsonCallback()
							{
								@Override
								public void onResult(JSONObject resultJson)
								{
									if (resultJson != null)
									{
										if (resultJson.has("result"))
										{
											for (int j = 0; j < AccountManager.instance.cameras.size(); j++)
											{
												app.core2.CameraDevice accountCamera = AccountManager.instance.cameras.get(j);
												// The account camera whose regionCode equals this
												// camera's serial number supplies the group, and
												// resultJson is narrowed to its result object, which
												// fills uid, host, stream name and the other fields.
												if (accountCamera.regionCode.equals(camera.serialNumber))
												{
													resultJson = resultJson.optJSONObject("result");
													camera.uid = resultJson.optString("uid");
													camera.group = accountCamera.group;
													camera.host = "https://" + resultJson.optString("logger");
													camera.streamName = resultJson.optString("streamname");
													camera.wowza = resultJson.optString("wowza");
													camera.label = resultJson.optString("authenticator").replace("https://", "");
													camera.description = resultJson.optString("apiKey");
													camera.password = currentPasswordInput.getText().toString();

													// The setup task starts only when uid, group,
													// streamName and wowza are all non-null. Its
													// ProbeListener counts a success in onDeviceFound,
													// which also marks the found camera logged out, and
													// a failure in onMessage.
													if (camera.uid != null && camera.group != null && camera.streamName != null && camera.wowza != null)
													{
														ProbeSession.ProbeListener listener = new ProbeSession.ProbeListener()
														{
															@Override
															public void onDeviceFound(CameraDevice foundCamera)
															{
																foundCamera.loggedIn = false;
																countPasswordResult(ActivityResetPassword.this, true);
															}

															@Override
															public void onMessage(JSONObject msg)
															{
																countPasswordResult(ActivityResetPassword.this, false);
															}
														};

														CameraSetupTask task = new CameraSetupTask(ActivityResetPassword.this, camera, listener);
														String password = newPasswordInput.getText().toString();
														task.checkActivationAddress(new app.devicesetup.PasswordChangeTask(task, password));
													}
													else
													{
														countPasswordResult(ActivityResetPassword.this, false);
														return;
													}
												}
											}
										}
										else
											countPasswordResult(ActivityResetPassword.this, false);
									}
									else
										countPasswordResult(ActivityResetPassword.this, false);
								}
							};

							// Only cameras whose manufacturer equals HIKVISION, ignoring case, get
							// a login thread, and the model name is built from the camera first.
							if ("HIKVISION".equalsIgnoreCase(camera.manufacturer))
							{
								camera.modelName = CameraSetupTask.buildDeviceName(camera);
								LoginThread loginThread = new LoginThread(camera, cb);
								loginThread.start();
							}
						}
					}
				}
				else
					restoreResetLabel();
			}
		}
	}

	/**
	 * A static tally shared by all camera callbacks; it acts only when successes plus failures
	 * equal expectedCount. For example, with 3 expected, the results true, false, true give 2 and
	 * 1, which reach 3 on the last call and choose the partial-success message with a count of 2.
	 */
	public static void countPasswordResult(ActivityResetPassword password, boolean success)
	{
		if (success)
			password.successCount++;
		else
			password.failureCount++;

		if (password.failureCount + password.successCount == password.expectedCount)
		{
			password.resetEnabled = true;

			if (password.successCount == password.expectedCount)
			{
				password.showDialog(PelvilorUtils.getTranslatedString(password, R.string.success), PelvilorUtils.getTranslatedString(password, R.string.password_successfully_changed_cameras), 10, new ResetPasswordDialogListener(password));
				password.restoreResetLabel();
			}
			else
			{
				String title;
				String msg;

				if (password.successCount > 0)
				{
					title = PelvilorUtils.getTranslatedString(password, R.string.partial_success);
					String cameras = "";

					for (int i = 0; i < ActivityIPCameraChangePassword.selectedCameras.size(); i++)
					{
						CameraDevice camera = ActivityIPCameraChangePassword.selectedCameras.get(i);
						// Only cameras still flagged loggedIn are named here, so any camera that
						// onDeviceFound marked logged out is left out.
						if (camera.loggedIn)
							cameras = MiscHelpers.concatBuilder(cameras, "\n\n").append(camera.modelName).toString();
					}

					// The translated format string receives the success count and the names,
					// separated by blank lines.
					msg = String.format(PelvilorUtils.getTranslatedString(password, R.string.password_changed_failed_cameras), password.successCount, cameras);
				}
				else
				{
					title = PelvilorUtils.getTranslatedString(password, R.string.error);
					msg = PelvilorUtils.getTranslatedString(password, R.string.password_could_not_be_changed);
				}

				password.showErrorDialog(10, title, msg);
				password.restoreResetLabel();
			}
		}
	}

	/**
	 * Per-attempt camera tallies, reset at the start of each camera-mode resetPassword.
	 */
	public int expectedCount;
	public int successCount;
	public int failureCount;

	/**
	 * Opens the camera selection screen only over a connected Wi-Fi network; any other network, or
	 * none, shows the Wi-Fi-required dialog instead. The logged-in user is selected before the
	 * launch.
	 */
	public void launchCameraReset(View v)
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		boolean isWiFi = activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;

		if (!isWiFi)
		{
			showErrorDialog(0, PelvilorUtils.getTranslatedString(this, R.string.wifi_required), PelvilorUtils.getTranslatedString(this, R.string.need_wifi_for_camera_discovery));
		}
		else
		{
			AccountManager.instance.selectUser(AccountManager.instance.findLoggedInUser());
			Intent intent = new Intent(this, ActivityIPCameraChangePassword.class);
			startActivity(intent);
		}
	}

	/**
	 * Runs the account password change off the UI thread. onPreExecute swaps the status text for
	 * the spinner, and onPostExecute swaps them back and re-enables the button.
	 */
	@SuppressLint("StaticFieldLeak")
	public final class PasswordChangeTask extends AsyncTask<String, Void, Boolean>
	{
		public final ActivityResetPassword activity = ActivityResetPassword.this;
		public final String newPassword;

		public PasswordChangeTask(String newPassword)
		{
			this.newPassword = newPassword;
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			String newPassword = this.newPassword;
			// Both start empty and keep that value if encoding throws before they are assigned.
			String oldPasswordEncrypted = "";
			String newPasswordEncrypted = "";

			try
			{
				oldPasswordEncrypted = URLEncoder.encode(AccountManager.instance.password, "UTF-8");
				newPasswordEncrypted = URLEncoder.encode(newPassword, "UTF-8");
			}
			catch (Exception e)
			{
				// keep whatever was encoded so far
			}

			// Both passwords, URL-encoded as UTF-8, go as query parameters on the authenticator's
			// changepassword path, together with the email and the phone uid.
			String url = AccountManager.instance.authenticatorUrl + "/changepassword?"
			             + "email=" + AccountManager.instance.email
			             + "&password=" + oldPasswordEncrypted
			             + "&newpass=" + newPasswordEncrypted
			             + "&clientUidd=" + PelvilorUtils.getPhoneUid() + "&";

			String responseBody = HttpUtil.requestText(url, "GET", new String());

			try
			{
				JSONObject resultJson = new JSONObject(responseBody);

				// An err key shows the server's message and clears the fields, and a body that
				// fails to parse also clears them. A result key stores the new password before the
				// success dialog. A body with neither key changes nothing.
				if (resultJson.has("err"))
				{
					showErrorDialog(4, getString(R.string.error), resultJson.getString("err"));
					runOnUiThread(new ClearPasswordTask(ActivityResetPassword.this));
				}
				else if (resultJson.has("result"))
				{
					AnalyticsLogger.logPopupView("pass_change_success_p");
					// Updated in memory first, so later checks in resetPassword compare against
					// the new value, then saved encrypted in preferences.
					AccountManager.instance.password = (newPassword);
					CryptoHelper.putEncryptedString(ActivityResetPassword.this, newPassword, "password", AccountManager.instance.prefsEditor);

					showDialog(getString(R.string.success), getString(R.string.password_changed_successfully), 10, new ResetPasswordDialogListener(activity));
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				runOnUiThread(new ClearPasswordTask(ActivityResetPassword.this));
			}
			// Always null; onPostExecute does the same work whatever it receives.
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			statusText.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean badInput)
		{
			super.onPostExecute(badInput);
			statusText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			restoreResetLabel();
		}
	}

	@Override
	public final void onBackPressed()
	{
		super.onBackPressed();
	}
}
