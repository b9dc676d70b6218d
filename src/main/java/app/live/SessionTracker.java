/*
 * Decides when a session upload is due, based on the time since the last check and the
 * controller's free-byte count. It also provides two background tasks that notify servers: one
 * asks the logger to split the stream, the other posts the session id, timestamp and user to the
 * session endpoint. The timing fields are static, so every instance shares them.
 */
package app.live;

import android.os.AsyncTask;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

import app.camera.CameraController;

import app.core2.AccountManager;
import app.core2.HttpUtil;

public final class SessionTracker {

	public static final int logTag = 0;

	public static long referenceMillis;

	public static long lastSuccessMillis;
	public static long retryCount;

	public static long lastCheckMillis = System.currentTimeMillis();

	public boolean needsUpload = false;

	public boolean shouldUpload(CameraController controller) {
		boolean threeMinsPassed = (System.currentTimeMillis() - lastCheckMillis > 1000 * 60 * 3);
		boolean sixMinsPassed = (System.currentTimeMillis() - lastCheckMillis > 1000 * 60 * 6);
		// A null controller counts as 0 bytes free, which can still satisfy the three-minute
		// branch below.
		int bytesFree = controller != null ? controller.getBytesFree() : 0;

		// Six minutes since the last check, or more than 250 bytes free, marks an upload as needed
		// and resets the clock; e.g. 300 free after one minute returns true and also records a
		// success time and increments retryCount.
		if (sixMinsPassed || bytesFree > 250) {
			needsUpload = true;
			lastCheckMillis = System.currentTimeMillis();

			if (!sixMinsPassed) {
				lastSuccessMillis = System.currentTimeMillis();
				retryCount++;
			}

			return true;
		}

		// Otherwise, three minutes with fewer than 50 bytes free returns true and resets the clock
		// but leaves needsUpload and retryCount untouched.
		if (threeMinsPassed && bytesFree < 50) {
			lastCheckMillis = System.currentTimeMillis();

			return true;
		}

		return false;
	}

	public final class SplitStreamTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			try {
				final AppConfig config = AppConfig.INSTANCE;

				String splitStreamUrl = config.loggerUrl + "/splitstream?uid=" +
						config.uid + "&time=" + System.currentTimeMillis() +
						"&token=" + AccountManager.instance.authToken;

				HttpUtil.requestText(splitStreamUrl, "GET", "");
			} catch (Exception e) {
				e.getMessage();
			}

			return null;
		}
	}

	public final class SessionPostTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			try {
				String getRequest = "?SessionID=" + ActivityCamera.sessionId;
				// The timestamp is sent in seconds, converted by MetadataQueue.millisToSeconds.
				getRequest += "&Timestamp=" + MetadataQueue.millisToSeconds(System.currentTimeMillis());
				getRequest += "&Username=" + AppConfig.INSTANCE.uid;

				String url = "https://" + AppConfig.INSTANCE.wowzaAddress + "/session" + getRequest;

				HttpUtil.requestText(url, "POST", "");
			} catch (Exception e) {
				e.getMessage();
			}

			return null;
		}
	}
}
