/*
 * Collects the password for the subscriber picked on the previous screen and logs in as that
 * subscriber. The continue handler checks AccountManager state, the network and the password
 * length, then runs LoginTask. LoginTask registers, logs in and refreshes account data on a
 * background thread. Back on the main thread, it either shows an error dialog or opens the setup
 * screen chosen by the rewind and voice permissions. Closing an error dialog runs
 * PasswordLoginCallback, which reruns LoginTask with credentials saved in AccountManager and marks
 * it as a retry so it does not navigate.
 */
package com.pelvilor.manythingviewer.Activities.InstallerManager;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.ActivityAddDVR;
import com.pelvilor.manythingviewer.Activities.ActivityIPCameraDiscovery;
import com.pelvilor.manythingviewer.Activities.ActivityPelvilorActivity;
import com.pelvilor.manythingviewer.Activities.NetworkAgnostic.NetworkAgnosticActivity;
import com.pelvilor.manythingviewer.R;

import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.CryptoHelper;
import app.header.HeaderBar;
import app.live.AppConfig;
import app.pelvilor.util.PelvilorUtils;

public class ActivitySelectSubscriberEnterPassword extends ActivityPelvilorActivity {

	public static final int defaultFlags = 0;

	public EditText passwordInput;
	/**
	 * Copied into AccountManager.password by LoginTask. It is set from the input field, or on
	 * retry from pendingAction.
	 */
	public String password;

	public String email;
	/**
	 * Set at the end of onCreate; LoginTask shows a needs-registration outcome only when it is
	 * true.
	 */
	public boolean activityReady;
	/**
	 * True while a retry started from the error dialog runs. During that time the continue button
	 * ignores taps, and a successful login skips navigation and leaves notifyEnabled alone. The
	 * flag is cleared after that success.
	 */
	public boolean isRetry = false;

	/**
	 * Runs the login off the main thread. Both flags start true and only success clears them, so
	 * any step not reached counts as failed.
	 */
	public final class LoginTask extends AsyncTask<String, Void, String> {
		public boolean authFailed = true;
		public boolean needsRegistration = true;
		// Outer activity, also used by the retry callback
		final ActivitySelectSubscriberEnterPassword passwordActivity = ActivitySelectSubscriberEnterPassword.this;


		@Override
		public final void onPreExecute() {
			super.onPreExecute();

			// Shows dialog type 3 through the activity for the whole run; onPostExecute dismisses
			// it first.
			passwordActivity.showErrorDialog(3, "", "");
			AccountManager.instance.loginType = 1;
		}

		@Override
		public final String doInBackground(String...args) {
			AccountManager am = AccountManager.instance;
			am.email = passwordActivity.email;
			am.password = passwordActivity.password;
			// A true result from register(false) clears authFailed. login runs only then, so if
			// register fails needsRegistration stays true.
			authFailed = !am.register(false);
			if (!authFailed) {
				needsRegistration = !am.login();
			}
			// Runs whatever the outcome above, so a user is selected even after a failure.
			am.selectUser(am.findLoggedInUser());
			// Each refresh step needs a successful login. They run in this order: camera info,
			// status, installer, then the AppConfig login.
			if (!needsRegistration) {
				am.refreshCameraInfo();
			}
			if (!needsRegistration) {
				am.refreshStatus();
			}
			if (!needsRegistration) {
				am.loadInstaller();
			}
			if (!needsRegistration) {
				AppConfig.INSTANCE.tryLogin();
			}
			return null;
		}

		@Override
		public final void onPostExecute(String result) {
			passwordActivity.dismissDialog();
			// didSomething makes the outcomes exclusive, checked in this order: server error,
			// network error, registration error, success.
			boolean didSomething = false;
			if (authFailed) {  
				AccountManager am = AccountManager.instance;
				// Known server messages are swapped for localized strings, matched ignoring case;
				// any other message is shown as received. lastError is cleared so the same message
				// is not shown again.
				if (am.lastError != null) {
					AnalyticsLogger.logPopupView("login_register_error_p");
					String error = am.lastError;
					if ("Sorry, unknown email/password".equalsIgnoreCase(error)) {
						error = getResources().getString(R.string.unknown_email_password);
					} else if ("Unknown username/password".equalsIgnoreCase(error)) {
						error = getResources().getString(R.string.unknown_username_password);
					} else if ("Unknown user/password".equalsIgnoreCase(error)) {
						error = getResources().getString(R.string.unknown_user_password);
					} else if ("Facebook id is different".equalsIgnoreCase(error)) {
						error = getResources().getString(R.string.facebook_id_is_different);
					} else if ("Not authenticated".equalsIgnoreCase(error)) {
						error = getResources().getString(R.string.not_authenticated);
					}
					am.lastError = null;
					this.showError(error);
					didSomething = true;
				}
			}
			// A failure with no server message is treated as a network problem.
			if (authFailed && !didSomething) {
				AnalyticsLogger.logPopupView("login_register_timeout_p");
				String error = PelvilorUtils.getTranslatedString(passwordActivity, R.string.network_problem_error_code);
				this.showError(error);
				didSomething = true;
			}
			// Register succeeded but login did not. With no lastErrorMessage a network error is
			// shown, otherwise handleLoginError deals with it. Both are skipped while
			// activityReady is false.
			if (needsRegistration && !didSomething) {
				AccountManager am = AccountManager.instance;
				if (am.lastErrorMessage == null && this.passwordActivity.activityReady) {
					AnalyticsLogger.logPopupView("login_register_timeout_p");
					String error = PelvilorUtils.getTranslatedString(this.passwordActivity, R.string.network_problem_error_code);
					this.showError(error);  
				} 
				else if (this.passwordActivity.activityReady) {
					PelvilorUtils.handleLoginError(this.passwordActivity);  
				}
			}
			else if (!didSomething) {
				// Success path: log the event, apply colours, and select the logged-in user again
				// now that login has run.
				AnalyticsLogger.logEvent("login", null);
				AccountManager accountManager = AccountManager.instance;
				accountManager.applyColours(this.passwordActivity.getBaseContext());
				if (!this.passwordActivity.isRetry) {
					accountManager.notifyEnabled = Boolean.TRUE;
				}
				accountManager.selectUser(accountManager.findLoggedInUser());
				Intent intent;
				// Only a first attempt navigates, using the same choice as the second installer
				// menu. No rewind and no voice opens camera discovery with LAUNCH_FLAG, rewind
				// opens add DVR, and voice alone opens network-agnostic setup.
				if (!this.passwordActivity.isRetry) {
					if (accountManager.rewindAllowed == false && accountManager.voiceAllowed == false) {
						intent = new Intent(passwordActivity, ActivityIPCameraDiscovery.class);
						intent.putExtra("LAUNCH_FLAG", true);
						passwordActivity.startActivity(intent);
					} else {
						if (accountManager.rewindAllowed == true) {
							intent = new Intent(passwordActivity, ActivityAddDVR.class);
							passwordActivity.startActivity(intent);
						}
						else {
							intent = new Intent(passwordActivity, NetworkAgnosticActivity.class);
							passwordActivity.startActivity(intent);
						}
					}
				} else {
					// A successful retry only clears the flag and stays on this screen.
					passwordActivity.isRetry = false;
				}
			}
		}

		/**
		 * Every error dialog gets a PasswordLoginCallback, so closing it starts a retry. An
		 * exception while showing the dialog is caught, so onPostExecute still returns.
		 */
		public final void showError(String error) {
			try {
				passwordActivity.showDialog("", error, 0, new PasswordLoginCallback(this));
			} catch (Exception e) {
				e.toString();
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_subscriber_enter_password);

		HeaderBar hb = new HeaderBar((RelativeLayout) findViewById(R.id.header), this);
		hb.setCenterTextVisibility(View.VISIBLE);
		String centerText = PelvilorUtils.getTranslatedString(this, R.string.enter_password);
		hb.centerText.setText(centerText);
		TextView emailText = (TextView)findViewById(R.id.subscriberPasswordEmail);
		emailText.setTypeface(PelvilorUtils.getTypefaceByIndex(2));
		AccountManager accountManager = AccountManager.instance;
		// Shows the picked subscriber's name with the email in parentheses, as
		// SubscriberClickListener stored them in pendingTarget and pendingGroup.
		emailText.setText(accountManager.pendingTarget + "\n" + "(" + accountManager.pendingGroup + ")");
		this.passwordInput = (EditText)this.findViewById(R.id.subscriberPassword);

		PelvilorUtils.applyThemeTint((RelativeLayout) this.findViewById(R.id.subscriberPasswordContinueButton), defaultFlags);
		
		CryptoHelper cryptoHelper = new CryptoHelper(this);
		
		// Set last, so LoginTask reports registration errors only once the views exist.
		activityReady = true;
	}

	public void subscriberPasswordContinueButtonPressed(View view) {
		AnalyticsLogger.logButtonClick("installer_subscriber_login_b");
		AccountManager accountManager = AccountManager.instance;
		// The handler returns with no feedback in several cases: email or password is missing,
		// pending group or name is missing, both already equal the pending group and name, or a
		// retry is running.
		if (accountManager.email == null || accountManager.password == null) {
			return;
		}
		if (accountManager.pendingGroup == null || accountManager.pendingName == null) {
			return;
		}
		if (accountManager.email.contentEquals(accountManager.pendingGroup) && accountManager.password.contentEquals(accountManager.pendingName)) {
			return;
		}
		if (this.isRetry) {
			return;
		}
		// Saves the current credentials before they are replaced; PasswordLoginCallback restores
		// them from these two fields for the retry.
		accountManager.lastWarning = accountManager.email;
		accountManager.pendingAction = accountManager.password;
		// A connected active network is required, and having no active network counts as offline.
		ConnectivityManager connManager = (ConnectivityManager)this.getSystemService("connectivity");
		boolean haveNetwork = false;

		{
			NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

			if (activeNetwork != null && activeNetwork.isConnected()) {
				haveNetwork = true;
			}

		}
		if (haveNetwork) {
			// Fewer than 8 characters shows an error and starts no login; for example, a
			// 7-character entry stops here.
			if (passwordInput.getText().length() < 8) {
				AnalyticsLogger.logPopupView("installer_subscriber_login_too_short_password_p");
				String errorMessage = PelvilorUtils.getTranslatedString(this, R.string.password_8_characters_length);
				showErrorDialog(0, "", errorMessage);
			}
			else {
				CharSequence passwordEditText = passwordInput.getText();
				// Logs in as the picked subscriber with its email from pendingGroup. The entered
				// password is also stored in pendingName.
				this.email = accountManager.pendingGroup;
				this.password = accountManager.pendingName = passwordEditText.toString();
				new LoginTask().execute(new String[0]);
			}
		} else {
			AnalyticsLogger.logPopupView("installer_subscriber_login_network_problem_p");
			String errorMessage = PelvilorUtils.getTranslatedString(this, R.string.network_problem_error_code);
			showErrorDialog(0, "", errorMessage);
		}
	}
}
