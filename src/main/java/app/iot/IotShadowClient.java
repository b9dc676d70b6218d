/*
 * Keeps an MQTT connection to an AWS IoT thing's device shadow, along with a local model of that
 * shadow. connect starts the connection with session credentials; once it is up, onStatusChanged
 * subscribes to the shadow topics and notifies listeners. Incoming messages are parsed on a
 * dedicated handler thread, where they update the stored devices and discovery data before
 * presenters see them, and publish sends shadow updates. Because one thread runs message handling
 * and every task posted to handler, the shadow model changes in arrival order.
 */
package app.iot;

import android.os.Handler;
import android.os.HandlerThread;

import app.connection.ConnectionContext;
import app.connection.ConnectionListener;
import app.callback.IotCallback;
import app.device.tasks.SwitchTask;
import app.mvp.BasePresenter;
import app.shadow.ShadowHolder;
import app.sync.DeviceUpdateTask;
import app.tasks.DialogUpdateTask;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.google.gson.Gson;
import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;
import com.pelvilor.manythingviewer.Classes.iot.model.CaLink;
import com.pelvilor.manythingviewer.Classes.iot.model.DiscoveryResult;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public final class IotShadowClient<M extends AwsIotShadow> implements ConnectionContext, AWSIotMqttClientStatusCallback, AWSIotMqttNewMessageCallback
{
	public final ShadowHolder<M> shadowStore;
	/**
	 * Entries are cast to ConnectionListener on connect and to BasePresenter on each message, so
	 * each entry must be both.
	 */
	public final HashSet listeners;
	public final HandlerThread thread;
	public final Handler handler;
	public final Semaphore semaphore;
	public AWSIotMqttManager mqttClient;
	public DiscoveryResult discoveryResult;
	public CaLink link;
	public AWSIotMqttClientStatusCallback listener;
	/**
	 * Holds the key of the device with a pending disable action, or an empty string for none;
	 * connect resets it.
	 */
	public String disabledDevice;
	public volatile boolean connected;
	
	public IotShadowClient(final ShadowHolder shadowStore) {
		final String simpleName = IotShadowClient.class.getSimpleName();
		this.listeners = new HashSet();
		this.shadowStore = shadowStore;
		this.thread = new HandlerThread(simpleName);
		this.thread.start();
		this.handler = new Handler(this.thread.getLooper());
		this.semaphore = new Semaphore(0);
	}
	
	public final M getShadow() {
		return (M)((ShadowHolder)this.shadowStore).shadow;
	}
	
	public final void scheduleRefresh() {
		this.handler.post((Runnable)new DialogUpdateTask(12, this));
	}
	
	public final boolean connect(final CaLink link) {
		// Returns false when already connected, or when the link or its credentials are missing.
		// True only means the attempt has started, since connected is set later in
		// onStatusChanged.
		if (this.connected) {
			return false;
		}
		if (link == null) {
			return false;
		}
		if (link.getIotCredentials() == null) {
			return false;
		}
		this.link = link;
		final BasicSessionCredentials d_2 = new BasicSessionCredentials(link.getIotCredentials().getAccessKeyId(), link.getIotCredentials().getSecretAccessKey(), link.getIotCredentials().getSessionToken());
		(this.mqttClient = new AWSIotMqttManager(UUID.randomUUID().toString(), this.link.getEndpointAddress())).setKeepAlive(10);
		this.mqttClient.connect(new StaticCredentialsProvider(d_2), this);
		this.disabledDevice = "";
		return true;
	}
	
	public final void updateDevices(final JSONObject jsonObject) {
		final JSONObject optJSONObject = jsonObject.optJSONObject("state").optJSONObject("reported").optJSONObject("devices");
		if (optJSONObject == null) {
			return;
		}
		final Iterator keys = optJSONObject.keys();
		while (keys.hasNext()) {
			final String s = (String)keys.next();
			final JSONObject optJSONObject2 = optJSONObject.optJSONObject(s);
			final JSONObject optJSONObject3 = optJSONObject2.optJSONObject("actions");
			int i = 0;
			if (optJSONObject3 != null) {
				final Iterator keys2 = optJSONObject3.keys();
				while (keys2.hasNext()) {
					final String s2 = (String)keys2.next();
					// A non-null disable action marks this device as disabledDevice and skips its
					// update. A null action (org.json's optString gives the string null for JSON
					// null) skips the update only for the marked device, and clears the mark.
					// Example: disable_encryption set to x on cam1 sets disabledDevice to cam1; a
					// later message with it null clears the mark and cam1 is again skipped.
					if (s2.contentEquals("disable_encryption") || s2.contentEquals("disable_hikconnect")) {
						final String optString = optJSONObject3.optString(s2);
						if (optString != null && !optString.contentEquals("null")) {
							this.disabledDevice = s;
							i = 1;
						}
						else {
							if (!s.contentEquals(this.disabledDevice)) {
								continue;
							}
							this.disabledDevice = "";
							i = 1;
						}
					}
				}
			}
			if (i != 0) {
				continue;
			}
			// Devices not skipped go into the shadow model here. The update task is posted to
			// handler, so it runs only after the whole current message, listeners included, has
			// been handled.
			final AwsIotShadow.Device shadowDevice = (AwsIotShadow.Device)new Gson().fromJson(optJSONObject2.toString(), AwsIotShadow.Device.class);
			this.getShadow().updateDeviceShadow(s, shadowDevice);
			this.handler.post((Runnable)new DeviceUpdateTask(this, s, shadowDevice, 2));
		}
	}
	
	public final void handleDiscoveryUpdate(final JSONObject jsonObject) {
		// A document with a previous object is ignored. optString gives an empty string for a
		// missing key, and both values are stored only when discoveryData is non-empty. An empty
		// bucket can therefore be stored, which makes DiscoverController use its default bucket.
		if (jsonObject.optJSONObject("previous") != null) {
			return;
		}
		final String optString = jsonObject.optJSONObject("state").optJSONObject("reported").optString("discoveryData");
		final String optString2 = jsonObject.optJSONObject("state").optJSONObject("reported").optString("bucket");
		if (optString != null && !optString.isEmpty()) {
			this.getShadow().setDiscoveryData(optString);
			this.getShadow().setBucketUrl(optString2);
			this.handler.post((Runnable)new DialogUpdateTask(9, this));
		}
	}
	
	public final void publish(final String s, final IotCallback iotCallback) {
		try {
			final AWSIotMqttManager mqttClient = this.mqttClient;
			// Before the first connect there is no client, so the message is dropped and the
			// callback is never called.
			if (mqttClient == null) {
				return;
			}
			// Updates go to $aws/things/<thing>/shadow/update at QoS 0, and an
			// AmazonClientException is swallowed.
			mqttClient.publishString(s, ShadowUtils.topicFor(this.link.getThingName(), "/shadow/update"), AWSIotMqttQos.QOS0, new SwitchTask(15, iotCallback), new Object());
		}
		catch (AmazonClientException ex) {
			ex.toString();
		}
	}
	
	@Override
	public final void onStatusChanged(final AWSIotMqttClientStatus status, final Throwable t) {
		if (t == null) {
			Objects.toString(status);
		}
		// Only Connected is acted on here. All seven shadow topics are subscribed at QoS 0 with
		// this as the message callback, a refresh is posted, and the listeners are told.
		if (status == AWSIotMqttClientStatus.Connected) {
			this.connected = true;
			final String thingName = this.link.getThingName();
			final int defaultQos = ShadowUtils.defaultQos;
			final ArrayList<String> list = new ArrayList<String>();
			list.add(ShadowUtils.topicFor(thingName, "/shadow/get"));
			list.add(ShadowUtils.topicFor(thingName, "/shadow/get/accepted"));
			list.add(ShadowUtils.topicFor(thingName, "/shadow/get/rejected"));
			list.add(ShadowUtils.topicFor(thingName, "/shadow/update"));
			list.add(ShadowUtils.topicFor(thingName, "/shadow/update/documents"));
			list.add(ShadowUtils.topicFor(thingName, "/shadow/update/accepted"));
			list.add(ShadowUtils.topicFor(thingName, "/shadow/update/rejected"));
			for (final String s : list) {
				this.mqttClient.subscribeToTopic(s, AWSIotMqttQos.QOS0, this);
			}
			this.scheduleRefresh();
			for (final ConnectionListener connectionListener : (HashSet<ConnectionListener>)this.listeners) {
				connectionListener.onConnected();
			}
		}
		// Every status, Connected or not, is forwarded to the optional listener after the work
		// above.
		final AWSIotMqttClientStatusCallback listener = this.listener;
		if (listener != null) {
			listener.onStatusChanged(status, t);
		}
	}

	/**
	 * Every message is handled on the handler thread, in the order they arrive: the whole document
	 * (get/accepted) is kept as the shadow model; accepted shadow documents carrying state.reported
	 * also update the stored devices and the discovery data; then the listening presenters hear the
	 * message, before the device and discovery tasks this posted run.
	 */
	@Override
	public final void onMessageArrived(final String topic, final byte[] data) {
		// Decoded as UTF-8 before posting, so the handler task needs only the string.
		final String message = new String(data, StandardCharsets.UTF_8);
		this.handler.post(() -> {
			try {
				final JSONObject jsonObject = new JSONObject(message);
				final JSONObject state = jsonObject.optJSONObject("state");
				// the whole document (the answer to a get) becomes the shadow model
				if (topic.endsWith("/shadow/get/accepted")) {
					this.getShadow().setState(new Gson().fromJson(message, AwsIotShadow.class).getState());
				}
				// Applies to both get/accepted and update/accepted. updateDevices relies on this
				// check, because it reads state.reported without null checks of its own.
				if (topic.endsWith("/accepted") && state != null && state.optJSONObject("reported") != null) {
					this.updateDevices(jsonObject);
					this.handleDiscoveryUpdate(jsonObject);
				}
			}
			catch (JSONException ex) {
				ex.toString();
			}
			for (final Object listener : this.listeners) {
				((BasePresenter) listener).onShadowMessage(topic, message);
			}
		});
	}
}
