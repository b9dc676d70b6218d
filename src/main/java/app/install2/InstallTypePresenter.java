/*
 * Drives the installation-type screen from the cloud adapter's hello handshake. If a hello was
 * already received, the view shows the recorder buttons and scanning text and a shadow refresh is
 * scheduled at once. Otherwise it shows the checking text, publishes a hello report, and does the
 * same when the accepted shadow update carrying the hello action arrives. That update and detach
 * both set the ConnectState listener's active flag and release its semaphore.
 */
package app.install2;

import app.mvp.BasePresenter;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.tasks.SwitchCallback;

import app.iot.ConnectState;
import app.iot.IotShadowClient;
import app.iot.ShadowUtils;

import app.connection.ConnectionContext;

import app.mvp.PresenterHost;

public final class InstallTypePresenter extends BasePresenter<InstallTypeView> implements ConnectState.ConnectListener {

	public final ConnectState shadowUpdateListener = new ConnectState(this);

	public InstallTypePresenter(final InstallTypeView view, final PresenterHost presenterHost) {
		super(view, presenterHost);

		if (this.isHelloReceived()) {
			view.showRecorderButtons();
			view.showScanningNetwork();
			((IotShadowClient) this.getConnection()).scheduleRefresh();
		} else {
			view.showCheckingCloudAdapter();
			view.hideRecorderButtons();
			final ConnectionContext connection = this.getConnection();
			// Reports {"state":{"reported":{"actions":{"hello":true}}}} to the device shadow.
			final JSONObject message = new JSONObject();
			final JSONObject state = new JSONObject();
			final JSONObject reported = new JSONObject();
			try {
				final JSONObject actions = new JSONObject();
				actions.put("hello", true);
				// Nested objects are attached before being filled; org.json keeps the references,
				// so later puts still reach the published message. A JSONException is only printed
				// and the partial message is still published.
				message.put("state", state);
				state.put("reported", reported);
				reported.put("actions", actions);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			((IotShadowClient) connection).publish(message.toString(), new SwitchCallback(16, this));
		}
	}

	@Override
	public final void onShadowMessage(final String shadowTopic, final String shadowMessage) {
		if (!ShadowUtils.topicFor(((IotShadowClient) this.getConnection()).link.getThingName(), "/shadow/update/accepted").equals(shadowTopic) ||
				!ShadowUtils.hasAction(shadowMessage, "hello") || this.shadowUpdateListener.timedOut) return;

		this.shadowUpdateListener.active = true;
		this.shadowUpdateListener.semaphore.release();

		// Duplicate accepted updates still release the semaphore but skip the analytics event and
		// UI calls.
		if (this.isHelloReceived()) return;

		this.markHelloReceived();
		this.getAnalytics().logEvent("hello_action_success");

		final InstallTypeView installTypeView = this.view;
		installTypeView.showRecorderButtons();
		installTypeView.showScanningNetwork();
		((IotShadowClient) this.getConnection()).scheduleRefresh();
	}

	@Override
	public final void detach() {
		this.disposables.clear();
		((IotShadowClient) this.getConnection()).getShadow().clear();
		// Releasing here too unblocks anything waiting on the semaphore once the screen goes away.
		this.shadowUpdateListener.active = true;
		this.shadowUpdateListener.semaphore.release();
		this.shadowUpdateListener.disposables.dispose();
		super.detach();
	}
}
